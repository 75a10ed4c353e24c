package objects;

import static cont.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import cont.TestSupport;

import drawables.DrawableManager;

import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * A WAV clip on the track with id 0, loaded from the clip server stand-in through javax.sound and
 * played into the sound stand-in.
 */
class WavClipTest {

	@Test
	void aWavClipOnATrackLoadsPlaysStopsAndCopies() throws Exception {
		TestSupport.startClipServer();
		Track track = new Track(0, 30, null, null);
		assertEquals(0, track.getId());
		WavClip wav = new WavClip("http://audio-host.example/serve?blob-key=tone.wav", "tone.wav", "Tone", "dan",
				"square", "test", 60, "A", 5f);
		track.addAudioClip(wav, 0);
		waitFor(wav::isReady);
		assertEquals(3.0, wav.getDuration(), 0.01);

		File sound = new File("target/sound.raw");
		long before = sound.length();
		wav.play();
		waitFor(() -> sound.length() > before);
		// A clip that has not loaded yet is passed over, and the track stops the clip after it.
		WavClip unloaded = new WavClip("", "none", "c", "u", "i", "g", 120, "C", 5f);
		track.audioClips.add(0, unloaded);
		track.stop();
		track.audioClips.remove(unloaded);

		wav.onRightClick(33, 40);
		AudioClip copy = track.audioClips.get(1);
		assertEquals(30, copy.getX());
		waitFor(copy::isReady);
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB);
		DrawableManager.get().paint(image.getGraphics());
		// The copy's box, 60 px for 3 s, reaches past the original's.
		assertSame(copy, DrawableManager.get().getDrawable(80, 40));
		assertNotEquals(0, image.getRGB(80, 40));
	}
}
