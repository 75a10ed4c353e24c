package audioPlayer;

import drawables.DrawableManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import objects.Track;
import objects.TrackLine;

public class AudioPlayer {
	static AudioPlayer ap = new AudioPlayer();

	private AudioPlayer() {
	}

	public static AudioPlayer get() {
		return ap;
	}
	
	public static final int QUANT_MIN = 1;
	public static final int QUANT_MAX = 100;
	public static final int QUANT_INIT = 20;
	private int bpm = 120;
	private Timer timer = null;
	private int quantizedMesurment = 10;

	public int getBPM() {
		return bpm;
	}

	public void setBPM(int bpm) {
		// A BPM below 1 is ignored: the beat length divides by it.
		if (bpm > 0)
			this.bpm = bpm;
	}

	/**
	 * Length of one beat in milliseconds, by integer division: 120 BPM gives 500, 7 BPM gives
	 * 8571.
	 */
	public long getQuantizedTime() {
		return 60000 / getBPM();
	}
	
	public double getQuantizedTime2() {
		return (long)((getBPM()/120f)*1000);
	}

	public int getQuantizedMesurment() {
		return quantizedMesurment;
	}

	public void setQuantizedMesurment(int quantizedMesurment) {
		this.quantizedMesurment = quantizedMesurment;
	}

	public int timeToMesurment(double time){
		// Converts seconds to track-line ticks. At 120 BPM with 10 ticks per beat, 1.5 s is 1500 /
		// 500 * 10 = 30.
		return (int) (((time*1000)/getQuantizedTime())*getQuantizedMesurment());
	}
	
	public void play(ArrayList<Track> tracks) {
		DrawableManager.get().getTrackLine().reset();
		// Cancels any previous timer first, so two timers never advance the line together.
		stop(tracks);
		timer = new Timer(true);
		for (Track t : tracks) {
			t.play();
		}
		// One pixel per tick: 500 ms / 10 = a 50 ms period. At least 1 ms, as scheduleAtFixedRate
		// takes no period of 0.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				TrackLine tl = DrawableManager.get().getTrackLine();
				tl.setX(tl.getX()+1);
			}
		}, 0, Math.max(1, getQuantizedTime() / getQuantizedMesurment()));
	}

	public void stop(ArrayList<Track> tracks) {
		for (Track t : tracks) {
			t.stop();
		}
		if(timer!=null)
			timer.cancel();
		DrawableManager.get().getTrackLine().reset();
	}
}
