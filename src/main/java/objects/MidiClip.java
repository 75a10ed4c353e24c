/*
 * An empty class with only a no-argument constructor.
 */
package objects;

public class MidiClip
{
	public MidiClip()
	{
	}
}
