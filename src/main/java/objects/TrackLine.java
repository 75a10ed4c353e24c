/*
 * The vertical play-position line, drawn 240 pixels down from y=30 at a movable x that reset
 * returns to 0.
 */
package objects;

import java.awt.Graphics;

import javafx.scene.canvas.GraphicsContext;

public class TrackLine
{
	int x=0;
	int y=30;
	public void paint(Graphics g)
	{
		int lineSize = 240;
		g.drawLine(x, y, x, y+lineSize);
	}
	public void paint(GraphicsContext g)
	{
		int lineSize = 240;
		g.strokeLine(x, y, x, y+lineSize);
	}
	
	public void setX(int x)
	{
		this.x=x;
	}
	
	public int getX()
	{
		return x;
	}
	
	public void reset()
	{
		x=0;
	}
}
