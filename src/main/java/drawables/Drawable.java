package drawables;

import java.awt.Graphics;

import javafx.scene.canvas.GraphicsContext;

/**
 * Base of everything painted on the canvas: a box at x, y that paints itself and takes the mouse
 * events that UIController passes on. A handler does nothing unless a subclass overrides it.
 */
public abstract class Drawable
{
	protected int x;
	protected int y;
	protected int width;
	protected int height;
	protected boolean selected;

	public Drawable()
	{
	}

	public Drawable(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public boolean contains(int x, int y)
	{
		return x >= this.x && x < this.x + width && y >= this.y && y < this.y + height;
	}

	public abstract Type getType();

	public abstract void paint(Graphics g);

	public abstract void paint(GraphicsContext g);

	public void onLeftClick(int x, int y)
	{
	}

	public void onRightClick(int x, int y)
	{
	}

	public void onDrag(int x, int y)
	{
	}

	public void onDrop(Drawable d)
	{
	}

	public void onDropReceived(Drawable d)
	{
	}

	public void onDelete()
	{
	}
}
