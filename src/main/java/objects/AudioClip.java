/*
 * Base of the draggable clip boxes placed on tracks. Subclasses supply loading and playback, and
 * this class draws a box whose width follows the clip's duration once it is ready. It also handles
 * the mouse: a left click lifts the clip off its track and moves it to the top of the paint order,
 * drags move it by the grab offset, and a right click places a copy on the same track. A clip
 * becomes ready through loadAudio, which Track.addAudioClip calls when a clip lands on a track.
 */
package objects;

import audioPlayer.AudioPlayer;

import drawables.Drawable;
import drawables.DrawableManager;
import drawables.Type;

import java.awt.Graphics;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;

public abstract class AudioClip extends Drawable
{
	protected String id;
	protected Track currentTrack = null;
	protected boolean ready = false;
	/**
	 * Grab point inside the clip: with the clip at x=100 and a click at x=130 the offset is 30, so
	 * a drag to 200 puts the clip at 170.
	 */
	protected int xOffset;
	protected int yOffset;
	/**
	 * While this is true, contains reports no hit, so a point under the dragged clip finds the
	 * drawable beneath it, such as the track to drop on.
	 */
	protected boolean inHand = false;
	protected long startTime = 0;
	protected String title;
	protected String audioUrl;
	protected String uplaoder;
	protected String instrument;
	protected String genre;
	protected int bpm;
	protected String key;
	protected float rating;
	protected ImageView loadingImage = null;

	public void setLoadingImage(ImageView loadingImage)
	{
		this.loadingImage = loadingImage;
	}

	public String getTitle()
	{
		return title;
	}

	public String getUplaoder()
	{
		return uplaoder;
	}

	public String getGenre()
	{
		return genre;
	}

	public String getInstrument()
	{
		return instrument;
	}

	public float getRating()
	{
		return rating;
	}

	public int getBpm()
	{
		return bpm;
	}

	public String getKey()
	{
		return key;
	}

	public abstract AudioClip clone();

	public Track getCurrentTrack()
	{
		return currentTrack;
	}

	public void setCurrentTrack(Track currentTrack)
	{
		this.currentTrack = currentTrack;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public abstract void loadAudio(String url);

	public void loadAudio()
	{
		loadAudio(audioUrl);
	}

	public abstract void play();

	public abstract void previewPlay();

	public abstract void stop();

	public abstract double getDuration();

	public AudioClip(String audioUrl, String id, String title, String uplaoder, String instrument, String genre, int bpm, String key, float rating)
	{	
		super();
		this.height = 20;
		this.width = 20;
		this.id = id;
		this.title = title;
		this.audioUrl = audioUrl.replace(" ", "%20");
		System.out.println("------URL " + this.audioUrl);
		this.uplaoder = uplaoder;
		this.instrument = instrument;
		this.genre = genre;

		this.rating = rating;
		this.bpm = bpm;
		this.key = key;

	}

	@Override
	public void paint(Graphics g)
	{
		if(ready)
		{
			// Width is recomputed from the duration on every paint, so it follows a duration that
			// becomes known only after loading.
			this.width = AudioPlayer.get().timeToMesurment(getDuration());
			g.fillRoundRect(x, y, width, height, 5, 5);
			g.drawRoundRect(x, y, width, height, 5, 5);
			g.drawString(title, x + 3, y + 15);
		}
	}

	@Override
	public void paint(GraphicsContext g)
	{
		if(ready)
		{
			this.width = AudioPlayer.get().timeToMesurment(getDuration());
			g.setFill(Color.web("#8fff00"));
			g.setStroke(Color.web("#080066"));
			g.fillRoundRect(x, y, width, height, 5, 5);
			if (selected)
			{
				g.setLineWidth(2);
			}
			else
			{
				g.setLineWidth(0.7);
			}
			g.strokeRoundRect(x, y, width, height, 5, 5);
			g.setStroke(Color.web("#000000"));
			g.setFill(Color.web("#000000"));
			g.setLineWidth(0.7);
			g.strokeText(title, x + 3, y + 15);
		}
	}

	/**
	 * Removals are applied before additions at the next paint, so this moves the clip to the end
	 * of the list, where it is drawn on top.
	 */
	private void putInFront()
	{
		DrawableManager.get().remove(this);
		DrawableManager.get().add(this);
	}

	@Override
	public void onRightClick(int x, int y)
	{
		AudioClip cloned = clone();
		cloned.setX(x);
		cloned.setY(y);
		// The track snaps the copy's position to its grid and loads its audio.
		currentTrack.addAudioClip(cloned);
	}

	@Override
	public void onLeftClick(int x, int y)
	{
		xOffset = x - this.x;
		yOffset = y - this.y;
		inHand = true;
		// Needs a current track; after this the clip belongs to none until a track receives it
		// again.
		currentTrack.removeAudioClip(this);
		currentTrack = null;
		putInFront();
	}

	@Override
	public void onDrag(int x, int y)
	{
		this.x = x - xOffset;
		this.y = y - yOffset;
	}

	@Override
	public void onDrop(Drawable d)
	{
		inHand = false;
	}

	@Override
	public void onDelete()
	{
		currentTrack.removeAudioClip(this);
		DrawableManager.get().remove(this);
	}

	@Override
	public boolean contains(int x, int y)
	{
		if (inHand)
		{
			return false;
		}
		return super.contains(x, y);
	}

	public boolean isReady()
	{
		return ready;
	}

	@Override
	public Type getType()
	{
		return Type.CLIP;
	}

	public abstract void setVolume(double volume);
	public abstract void setPan(double balance);
}
