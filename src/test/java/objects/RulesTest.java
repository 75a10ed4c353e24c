/*
 * Exercises tracks, clips, the time strip, AudioPlayer, MediaCache, HostCommunication and
 * DrawableManager straight from the test thread, with the FX toolkit running but no window.
 * DrawableManager, AudioPlayer and MediaCache are JVM-wide singletons, so drawables from earlier
 * tests remain, and a test that changes the BPM or the grid sets it back.
 */
package objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import audioPlayer.AudioPlayer;

import communication.HostCommunication;

import drawables.DrawableManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javafx.application.Platform;
import javafx.scene.canvas.Canvas;

import mediaCache.MediaCache;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules that the jobs rest on, without the window: grid snapping, hit tests, the player's
 * timing, the media cache, the clip fetch with no server, and the AWT paint path.
 */
class RulesTest {

	@BeforeAll
	static void startFx() {
		// Canvas, Media and media players need the FX toolkit running, even though nothing here is
		// shown.
		Platform.startup(() -> {
		});
	}

	static WavClip clip(int x, int y) {
		WavClip c = new WavClip("http://audio-host.example/serve?blob-key=none", "none", "c", "u", "i", "g", 120, "C", 5f);
		c.setX(x);
		c.setY(y);
		return c;
	}

	static void paint() {
		DrawableManager.get().paint(new Canvas(400, 300).getGraphicsContext2D());
	}

	@Test
	void aTrackSnapsItsClipsDownToTheGrid() {
		// A track at x 50, y 200: its clips go 5 px below its top, and their start time counts
		// from its x.
		Track t = new Track(50, 200, null, null);
		WavClip c = clip(135, 0);
		c.ready = true;
		t.addAudioClip(c);
		assertEquals(130, c.getX());
		assertEquals(205, c.getY());
		// 135 snaps to 130, which is 80 px past the track's x of 50; at 120 BPM a pixel is 50 ms,
		// giving 4000 ms.
		assertEquals(4000, c.getStartTime());
		assertSame(t, c.getCurrentTrack());
		// Left of the track: the box is clamped to its start, the start time is not.
		WavClip left = clip(20, 0);
		left.ready = true;
		t.addAudioClip(left);
		assertEquals(50, left.getX());
		// x 20 is 30 px before the track, and 30 × 50 ms puts the start 1500 ms before it.
		assertEquals(-1500, left.getStartTime());
		// A time in seconds: 1.26 s is 25 ticks, snapped to 20, which start at 1000 ms.
		WavClip timed = clip(0, 0);
		timed.ready = true;
		new Track(0, 230, null, null).addAudioClip(timed, 1.26);
		assertEquals(20, timed.getX());
		assertEquals(1000, timed.getStartTime());
	}

	@Test
	void theTimeStripSnapsThePlayheadDownToTheGrid() {
		TimeSelector ts = new TimeSelector();
		ts.onLeftClick(95, 10);
		assertEquals(90, DrawableManager.get().getTrackLine().getX());
		AudioPlayer.get().setQuantizedMesurment(40);
		ts.onLeftClick(95, 10);
		// With a 40 px grid 95 snaps to 80; the grid goes back to 10 before the assert, so a
		// failure cannot leave 40 behind for other tests.
		AudioPlayer.get().setQuantizedMesurment(10);
		assertEquals(80, DrawableManager.get().getTrackLine().getX());
	}

	@Test
	void hitTestsFindTheTopmostDrawableAndSkipADraggedClip() {
		Track t = new Track(0, 100, null, null);
		// Boxes are 20 px wide by default: a spans x 10 to 29 and b 20 to 39, so x 25 hits both
		// and the later-added b is on top.
		WavClip a = clip(10, 105);
		WavClip b = clip(20, 105);
		DrawableManager.get().add(a);
		DrawableManager.get().add(b);
		// Additions wait for the next paint.
		assertNull(DrawableManager.get().getDrawable(25, 110));
		paint();
		assertSame(b, DrawableManager.get().getDrawable(25, 110));
		assertSame(t, DrawableManager.get().getTrack(25, 110));
		assertNull(DrawableManager.get().getTrack(25, 10));
		// A clip marked as in hand is skipped by the hit test, so the one under it is found.
		b.inHand = true;
		assertSame(a, DrawableManager.get().getDrawable(25, 110));
		b.inHand = false;
		// Removed and added again before a paint, a drawable moves to the top.
		DrawableManager.get().remove(a);
		DrawableManager.get().add(a);
		paint();
		assertSame(a, DrawableManager.get().getDrawable(25, 110));
		DrawableManager.get().remove(b);
		paint();
		assertSame(t, DrawableManager.get().getDrawable(35, 110));
	}

	@Test
	void thePlayerTurnsTheBpmIntoBeatLengthAndTicks() {
		// At 120 BPM a beat is 60000 / 120 = 500 ms; 1.5 s is three beats, which at 10 px a beat
		// is 30 px.
		assertEquals(500, AudioPlayer.get().getQuantizedTime());
		assertEquals(30, AudioPlayer.get().timeToMesurment(1.5));
		AudioPlayer.get().setBPM(7);
		// 60000 / 7 is 8571.4 ms, kept as whole milliseconds; 1 s is then about 0.12 beats, 1.17
		// px, cut down to 1.
		assertEquals(8571, AudioPlayer.get().getQuantizedTime());
		assertEquals(1, AudioPlayer.get().timeToMesurment(1));
		AudioPlayer.get().setBPM(120);
	}

	@Test
	void clipsWithOneIdShareOneMedia() {
		String url = new File("stubs/clips/bassline.mp3").toURI().toString();
		Track t = new Track(0, 260, null, null);
		MP3Clip first = new MP3Clip(url, "shared", "c", "u", "i", "g", 120, "C", 5f);
		MP3Clip second = (MP3Clip) first.clone();
		t.addAudioClip(first);
		t.addAudioClip(second);
		// Two clips with the id shared get separate players over one Media, which MediaCache holds
		// under that id.
		assertNotSame(first.mediaPlayer, second.mediaPlayer);
		assertSame(first.mediaPlayer.getMedia(), second.mediaPlayer.getMedia());
		assertSame(first.mediaPlayer.getMedia(), MediaCache.get().getMedia("shared"));
	}

	@Test
	void noClipServerOrABrokenOffAnswerGivesNoClips() throws Exception {
		// The socket is bound only to learn a free port and closed at once, so the proxy points at
		// a port where nothing listens.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		}
		assertTrue(HostCommunication.get().getClips().isEmpty());
		// The answer breaks off after its first line.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
			new Thread(() -> {
				try (Socket c = s.accept()) {
					// Reads the request once, then answers with a Content-Length of 99 but a
					// shorter body and closes the socket.
					c.getInputStream().read(new byte[4096]);
					c.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 99\r\n\r\n[{\"id\":\"a\",\n".getBytes());
				} catch (IOException e) {
				}
			}).start();
			assertTrue(HostCommunication.get().getClips().isEmpty());
		}
	}

	@Test
	void paintsTheDrawablesAndThePlayheadOntoAwtGraphics() {
		// The track's top and bottom edges, y 260 and 290, are painted, and its middle row, 275,
		// stays clear.
		new Track(0, 260, null, null);
		DrawableManager.get().getTrackLine().setX(350);
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB);
		DrawableManager.get().paint(image.getGraphics());
		assertNotEquals(0, image.getRGB(200, 260));
		assertNotEquals(0, image.getRGB(200, 290));
		assertEquals(0, image.getRGB(200, 275));
		assertNotEquals(0, image.getRGB(350, 150));
		assertEquals(0, image.getRGB(352, 150));
		// A grabbed clip is removed and added again; it stays, on top.
		WavClip grabbed = clip(100, 265);
		DrawableManager.get().add(grabbed);
		DrawableManager.get().paint(image.getGraphics());
		DrawableManager.get().remove(grabbed);
		DrawableManager.get().add(grabbed);
		DrawableManager.get().paint(image.getGraphics());
		assertSame(grabbed, DrawableManager.get().getDrawable(105, 270));
	}
}
