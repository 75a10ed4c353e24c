/*
 * Clip played through JavaFX media. Loading first looks up the Media by clip id in the shared
 * cache and builds one from the URL only if it is missing. It then makes the clip's player with
 * the current track's volume and balance, so a clip must be on a track before loading. Previews
 * use their own player on the raw URL.
 */
package objects;

import communication.ClipRecord;

import drawables.DrawableManager;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;

import mediaCache.MediaCache;

public class MP3Clip extends AudioClip
{
	double duration = 0;
	MediaPlayer mediaPlayer;
	MediaPlayer previewPlayer;
	
	public MP3Clip(String audioUrl, String id, String title, String uplaoder, String instrument, String genre, int bpm, String key, float rating)
	{
		super(audioUrl, id, title, uplaoder, instrument, genre, bpm, key, rating);
	}

	@Override
	public AudioClip clone()
	{
		AudioClip cloned = new MP3Clip(audioUrl, id, title, uplaoder, instrument, genre, bpm, key, rating);
		DrawableManager.get().add(cloned);
		return cloned;
	}

	@Override
	public void loadAudio(String url)
	{
		Media media = null;

		if (MediaCache.get().isMediaExists(id))
		{
			media = MediaCache.get().getMedia(id);
		} else
		{
			try
			{
				// Building the URL makes a malformed address fail here, before Media is built, and
				// the exception is logged below.
				new URL(url);

				media = new Media(url);
				MediaCache.get().addMedia(media, id);
			} catch (Exception ex)
			{
				Logger.getLogger(MP3Clip.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		mediaPlayer = new MediaPlayer(media);

		mediaPlayer.setOnReady(new Runnable()
		{
			@Override
			public void run() {
				if(loadingImage != null)
					loadingImage.setVisible(false);
			}
		});
		mediaPlayer.setVolume(currentTrack.getVolume());
		mediaPlayer.setBalance(currentTrack.getBalance());
		// Ready is set as soon as the player exists, before the media reports its length, and
		// getDuration copes with that.
		ready = true;
	}

	@Override
	public void play()
	{
		mediaPlayer.play();
	}

	@Override
	public void stop()
	{
		mediaPlayer.stop();
	}

	@Override
	public double getDuration()
	{
		double res = 0;

		if (ready)
		{
			// The length is cached once it is known; while the player reports NaN, the method
			// keeps returning 0.
			if (duration == 0)
			{
				res = mediaPlayer.getTotalDuration().toSeconds();
				if (!Double.isNaN(res))
				{
					duration = res;
				}
			}
		}

		return duration;
	}

	public static AudioClip createFromRecord(ClipRecord cl)
	{
		String newId  = cl.getId();
		// Strips a wrapper from the record id, so clipRecord("abc") becomes abc, which serves both
		// as the clip id and in the audio address.
		newId = newId.replace("clipRecord(\"", "");
		newId = newId.replace("\")", "");
		
		return new MP3Clip("http://audio-host.example/serve?blob-key=" + newId, newId, cl.getInfo(), cl.getUploader(), cl.getInstrument(), cl.getGenre(), Integer.valueOf(cl.getTempo()), cl.getKey(), 5f);
	}

	@Override
	public void previewPlay()
	{
		Media media = new Media(audioUrl);
		// Preview uses a fresh player on the raw URL, separate from the cache and from the clip's
		// own player. The clip's previous preview player is released first.
		if (previewPlayer != null)
		{
			previewPlayer.dispose();
		}
		previewPlayer = new MediaPlayer(media);
		previewPlayer.play();
	}

	@Override
	public void setVolume(double volume) {
		mediaPlayer.setVolume(volume);
	}

	@Override
	public void setPan(double balance) {
		mediaPlayer.setBalance(balance);
	}
}
