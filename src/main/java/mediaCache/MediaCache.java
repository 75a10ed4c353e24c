/*
 * One shared map from clip id to loaded media, so clips with the same id reuse one Media.
 */
package mediaCache;

import java.util.HashMap;

import javafx.scene.media.Media;

public class MediaCache
{
	private MediaCache() {}
	private
			static MediaCache mc = new MediaCache();
	private HashMap<String, CacheEntry> mediaCache;

	{
		mediaCache = new HashMap<String, CacheEntry>();
	}
	public static MediaCache get()
	{
		return mc;
	}

	public boolean isMediaExists(String id)
	{
		if (mediaCache.get(id) != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Media is compared by identity, so one already stored under any id is not stored again and
	 * the new id stays absent.
	 */
	public void addMedia(Media media, String id)
	{
		if (mediaCache.values().stream().noneMatch(entry -> entry.getMedia() == media))
		{
			mediaCache.put(id, new CacheEntry(media));
		}
	}

	/**
	 * Throws NullPointerException for an unknown id, so callers check isMediaExists first.
	 */
	public Media getMedia(String id)
	{
		return mediaCache.get(id).getMedia();
	}
}
