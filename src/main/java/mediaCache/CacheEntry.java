/*
 * Pairs a loaded media object with a reference count that starts at one when the entry is made.
 */
package mediaCache;

import javafx.scene.media.Media;

public class CacheEntry
{
	private Media media;
	private int refCount;

	public CacheEntry(Media media)
	{
		this.media = media;
		refCount = 1;
	}

	public Media getMedia()
	{
		return media;
	}

	public int getRefCount()
	{
		return refCount;
	}

	public void setRefCount(int refCount)
	{
		this.refCount = refCount;
	}
}
