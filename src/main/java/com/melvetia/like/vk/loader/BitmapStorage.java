package com.melvetia.like.vk.loader;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide bitmap cache that holds at most MAX_SIZE entries and evicts in insertion order.
 */
public class BitmapStorage
{
	public static final int MAX_SIZE = 100;

	private static BitmapStorage bitmapStorage = new BitmapStorage();

	private HashMap hashMap = new HashMap();
	private List keys = new ArrayList();

	private BitmapStorage()
	{
	}

	public static synchronized BitmapStorage getInstance()
	{
		return bitmapStorage;
	}

	public Object sync = new Object();

	public Bitmap getBitmap(String key)
	{
		synchronized (sync)
		{
			return (Bitmap) hashMap.get(key);
		}

	}

	public void saveBitmap(String key, Bitmap bitmap)
	{
		synchronized (sync)
		{
			// At capacity the oldest inserted key is dropped first, so the 101st save removes the
			// first one saved. A key saved again moves to the newest place and evicts nothing.
			if (hashMap.containsKey(key))
			{
				keys.remove(key);
			}
			else if (hashMap.size() == MAX_SIZE)
			{
				Log.d("remove", (String) keys.get(0));
				hashMap.remove(keys.get(0));
				keys.remove(0);
			}
			hashMap.put(key, bitmap);
			keys.add(key);
		}
	}
}
