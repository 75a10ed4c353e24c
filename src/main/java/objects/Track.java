/*
 * One horizontal lane of the arrangement, registered for painting when it is built. It owns the
 * clips placed on it: adding a clip snaps it to the time grid, sets its start time and loads its
 * audio. Play schedules each clip on a fresh daemon timer, and stop cancels that timer and stops
 * every clip. Volume and balance are kept per track and pushed to its clips, and to the UI
 * selectors when the track is clicked.
 */
package objects;

import audioPlayer.AudioPlayer;

import cont.UIController;

import drawables.Drawable;
import drawables.DrawableManager;
import drawables.Type;

import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public class Track extends Drawable
{
	Image background;
	Timer t;
	/**
	 * Assigned from a static counter in creation order, so the first track built gets id 0.
	 */
	int id;
	UIController uic = null;
	double volume = 0.8;
	double balance = 0;
	private static int idCounter = 0;

	public boolean isTrackSelected() {
		return trackSelected;
	}

	public void setTrackSelected(boolean trackSelected) {
		this.trackSelected = trackSelected;
	}

	public void play()
	{
		// Each call makes a new daemon timer; start times serve as millisecond delays, and a
		// negative one is clamped to 0.
		t = new Timer(true);
		for (final AudioClip ac : audioClips)
		{
			t.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					ac.play();
				}
			}, Math.max(0, ac.getStartTime()));
		}
	}

	public void stop()
	{
		if (t != null)
		{
			t.cancel();
		}
		for (AudioClip ac : audioClips)
		{
			ac.stop();
		}
	}
	public static final int TRACK_HEIGHT = 30;
	public static final int TRACK_NUM = 8;
	ArrayList<AudioClip> audioClips;
	private boolean trackSelected;

	public Track(int x, int y, Image background, UIController uic)
	{
		super(x, y);
		width = 3000;
		height = TRACK_HEIGHT;
		this.background = background;
		audioClips = new ArrayList<AudioClip>();
		id = idCounter;
		idCounter++;
		DrawableManager.get().add(this);
		this.uic = uic;
	}

	public void removeAudioClip(AudioClip ac)
	{
		audioClips.remove(ac);
	}

	public void addAudioClip(AudioClip ac)
	{
		int xDiff = this.getX();
		int calcedX = ac.getX() - xDiff;
		int q = AudioPlayer.get().getQuantizedMesurment();
		// Trace for track x=100, clip x=257 and grid 20: the offset 157 divides to cell 7, giving
		// start time 7 times the quantized time and x=140+100=240. Integer division truncates
		// toward zero, so a clip less than one cell left of the track lands in cell 0. A clip
		// farther left gets a negative cell, and its x is clamped to the track's left edge below.
		calcedX = calcedX / q;
		int time = calcedX;
		calcedX *= q;
		calcedX += xDiff;
		// A clip stands on a track once: the release of a right-click drops the clicked clip on
		// its own track again.
		if (!audioClips.contains(ac))
		{
			audioClips.add(ac);
		}
		if (calcedX < getX())
		{
			ac.setX(getX());
		} else
		{
			ac.setX(calcedX);
		}
		ac.setY(this.getY() + 5);
		ac.setCurrentTrack(this);
		ac.setStartTime(time * AudioPlayer.get().getQuantizedTime());

		if (!ac.isReady())
		{
			ac.loadAudio();
		}

	}

	public void addAudioClip(AudioClip ac, double time)
	{
		ac.setX(AudioPlayer.get().timeToMesurment(time));
		addAudioClip(ac);
	}

	@Override
	public void paint(Graphics g)
	{
		g.drawImage(background, x, y, null);
		g.drawRect(x, y, width, height);
	}

	@Override
	public void onDropReceived(Drawable d)
	{
		// The clip is added first because setting volume and pan needs its loaded player. Any
		// exception, such as a ClassCastException for a dropped item that is not a clip, ends the
		// drop silently.
		try
		{
			addAudioClip((AudioClip) d);
			((AudioClip) d).setVolume(volume);
			((AudioClip) d).setPan(balance);

		}
		catch (Exception e)
		{
		}
	}

	public int getId()
	{
		return id;
	}

	@Override
	public void paint(GraphicsContext g)
	{
		g.setFill(Color.AQUA);
		if (isTrackSelected()) {
			g.setLineWidth(2);
			g.setFill(Color.web("#DFDFDF"));
			g.fillRect(x, y, width, height);
		} else {
			g.setLineWidth(0.7);
		}
		g.setFill(Color.BLACK);
		g.strokeRect(x, y, width, height);
		g.setLineWidth(0.7);
	}

	@Override
	public void onLeftClick(int x, int y)
	{
		if (UIController.getCurrentTrack() != null) {
			UIController.getCurrentTrack().setTrackSelected(false);
		}
		UIController.setCurrentTrack(this);
		setTrackSelected(true);
		uic.setTrackVolumeSelector(volume);
		uic.setTrackPanSelector(balance);
	}

	@Override
	public Type getType()
	{
		return Type.TRACK;
	}

	public void setVolume(double volume)
	{
		this.volume = volume;

		for (AudioClip ac : audioClips)
		{	
			ac.setVolume(volume);
		}
	}

	public double getVolume()
	{
		return volume;
	}

	public double getBalance()
	{
		return balance;
	}

	public void setBalance(double balance)
	{
		this.balance = balance;
		for (AudioClip ac : audioClips)
		{
			ac.setPan(balance);
		}
	}

}
