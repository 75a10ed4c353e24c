/*
 * Keeps the single list of everything drawn on the canvas, in paint order, plus the play-position
 * line drawn over it. Adds and removes from any thread go into pending lists under their own
 * locks. They reach the live list only at the start of a paint, so the paint loop and the hit
 * tests read a list that only paint changes.
 */
package drawables;

import java.awt.Graphics;
import java.util.ArrayList;

import javafx.scene.canvas.GraphicsContext;

import objects.Track;
import objects.TrackLine;

public class DrawableManager
{
	static DrawableManager dm = new DrawableManager();
	private ArrayList<Drawable> drawables;
	private ArrayList<Drawable> toAdd;
	private ArrayList<Drawable> toRemove;
	private TrackLine tl;

	private DrawableManager()
	{
		drawables = new ArrayList<Drawable>();
		toAdd = new ArrayList<Drawable>();
		toRemove = new ArrayList<Drawable>();
		tl = new TrackLine();
	}

	public static DrawableManager get()
	{
		return dm;
	}
	/**
	 * Paint takes aLock before rLock, so any other code that holds both must take them in the same
	 * order.
	 */
	private Object aLock = new Object();
	private Object rLock = new Object();
	public void add(Drawable d)
	{

		synchronized (aLock)
		{
			toAdd.add(d);
		}
	}

	public void remove(Drawable d)
	{
		synchronized (rLock)
		{
			toRemove.add(d);
		}
	}

	public void paint(Graphics g)
	{

		synchronized (aLock)
		{
			synchronized (rLock)
			{
				drawables.removeAll(toRemove);
				drawables.addAll(toAdd);
				toAdd.clear();
				toRemove.clear();
			}
		}

		for (Drawable d : drawables)
		{
			d.paint(g);
		}
		tl.paint(g);
	}

	/**
	 * Removals are applied before additions, so an object removed and re-added before a paint
	 * ends up last in the list and is drawn on top.
	 */
	public void paint(GraphicsContext g)
	{


		synchronized (aLock)
		{
			synchronized (rLock)
			{
				drawables.removeAll(toRemove);
				drawables.addAll(toAdd);

				toAdd.clear();
				toRemove.clear();
			}
		}

		for (Drawable d : drawables)
		{
			d.paint(g);
		}
		tl.paint(g);
	}

	/**
	 * Returns the last match, which is the one painted on top, or null when nothing contains the
	 * point.
	 */
	public Drawable getDrawable(int x, int y)
	{
		Drawable res = null;
		for (Drawable d : drawables)
		{
			if (d.contains(x, y))
			{
				res = d;
			}
		}
		return res;
	}

	public Track getTrack(int x, int y)
	{
		Drawable res = null;

		for (Drawable d : drawables)
		{
			if (d.contains(x, y))
			{
				if (d.getType() == Type.TRACK)
				{
					res = d;
				}
			}
		}

		return (Track) res;
	}

	public TrackLine getTrackLine()
	{
		return tl;
	}
}
