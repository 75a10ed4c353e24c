/*
 * Clip played through Java Sound. Loading runs on a new thread that opens a stream from the URL,
 * gets a Clip line in the stream's format and reads the samples into it. Ready turns true only
 * after all of that succeeds; any failure is printed and leaves the clip not ready. Each play
 * restarts the sound from the beginning.
 */
package objects;

import drawables.DrawableManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

public class WavClip extends AudioClip
{

	private Clip clip = null;
	private AudioInputStream audio;

	public WavClip(String audioUrl, String id, String title, String uplaoder, String instrument, String genre, int bpm, String key, float rating)
	{
		super(audioUrl, id, title, uplaoder, instrument, genre, bpm, key, rating);
	}

	@Override
	public void loadAudio(final String url)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Open an audio input stream.
					System.out.println("------URL " + url);
					URL aURL = new URL(url);
					// The stream is kept in a field because getDuration reads its format and frame
					// length.
					audio = AudioSystem.getAudioInputStream(aURL);
					// Get a clip resource.
					clip = (Clip) AudioSystem.getLine(new DataLine.Info(Clip.class,
							audio.getFormat()));

					// Open audio clip and load samples from the audio input stream.
					clip.open(audio);
					ready = true;

				}
				catch (MalformedURLException e)
				{
					e.printStackTrace();
				}
				catch (UnsupportedAudioFileException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (LineUnavailableException e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void play()
	{
		if (clip == null)
		{
			// Loading is asynchronous, so ready, read just after, is true only if an earlier load
			// has finished, and a call made before the line exists starts another load.
			loadAudio();
		}

		if (ready)
		{
			FloatControl gainControl =
					(FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);

			// Clips on the first track play quieter
			if (currentTrack != null)
			{
				if (currentTrack.getId() == 0)
				{
					// MASTER_GAIN is in decibels, so -10 sets the level below 0 dB.
					gainControl.setValue(-10);
				}
			}

			// Stopping and rewinding to 0 before start makes each play begin from the start, even
			// while the clip is still sounding.
			clip.stop();

			clip.setMicrosecondPosition(0);
			clip.start();
		}
	}

	@Override
	public void stop()
	{
		// clip is null until loading has got a line.
		if (clip != null)
		{
			clip.stop();
		}
	}

	@Override
	public AudioClip clone()
	{
		// As in MP3Clip.clone, the copy is registered for painting here.
		AudioClip cloned = new WavClip(audioUrl, id, title, uplaoder, instrument, genre, bpm, key, rating);
		DrawableManager.get().add(cloned);
		return cloned;
	}

	@Override
	public double getDuration()
	{
		// Frames divided by frame rate: 88200 frames at 44100 frames per second give 2.0 seconds.
		// This needs a finished load, because audio is null before one.
		AudioFormat format = audio.getFormat();
		long frames = audio.getFrameLength();
		double durationInSeconds = (frames + 0.0) / format.getFrameRate();
		return durationInSeconds;
	}

	@Override
	public void previewPlay()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setVolume(double volume)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setPan(double balance)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
