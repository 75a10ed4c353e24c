/*
 * The 3000 by 30 band at the top of the canvas. It adds itself to the drawables when it is created
 * and, when clicked, moves the play-position line.
 */
package objects;

import audioPlayer.AudioPlayer;

import drawables.Drawable;
import drawables.DrawableManager;
import drawables.Type;

import java.awt.Graphics;

import javafx.scene.canvas.GraphicsContext;

public class TimeSelector extends Drawable
{
	public TimeSelector() {
		DrawableManager.get().add(this);
	}

	@Override
	public void paint(Graphics g)
	{
		width=3000;
		height=30;
		x=0;
		y=0;
		g.fillRect(x, y, width, height);
	}

	@Override
	public void onLeftClick(int x, int y)
	{
		int q = AudioPlayer.get().getQuantizedMesurment();
		// Snaps down to the grid: with a grid of 20, x=47 gives 40.
		x=x/q;
		x*=q;
		DrawableManager.get().getTrackLine().setX(x);
	}

	@Override
	public void paint(GraphicsContext g)
	{
		width=3000;
		height=30;
		x=0;
		y=0;
		g.fillRect(x, y, width, height);
	}

	@Override
	public Type getType()
	{
		return Type.TIMESELECTOR;
	}
	
	
}
