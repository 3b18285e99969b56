/*
 * WebView that polls its own current URL and tells a listener when it changes; it also logs each
 * load, post and stop call before passing it to WebView. Polling runs on a Handler created with
 * the view. It restarts on attach and is cleared on detach. lastUrl holds the last URL reported,
 * so the listener is called once per change, not once per poll.
 */
package com.melvetia.like.vk.fragments;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

public class MyWebView extends WebView
{
	private OnUrlChangedListener onUrlChangedListener = null;
	String lastUrl = null;

	/**
	 * Bound to the thread that constructs the view, so polls and listener calls run on that
	 * thread.
	 */
	final private Handler handler = new Handler();

	public MyWebView(Context context)
	{
		this(context, null);
	}

	public MyWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Polling starts even before the view is attached; onAttachedToWindow clears this first
		// chain and starts a new one.
		startRefreshingUrl();
	}

	/**
	 * Checks every 500 ms and posts itself again after each run, until the view leaves its window;
	 * it starts again when the view is attached. The listener fires only when the URL is non-null
	 * and differs from the last one seen.
	 */
	final void startRefreshingUrl()
	{
		final int DELAY = 500;
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				String url = getUrl();
				if ((url != null) && (!url.equals(lastUrl)))
				{
					lastUrl = url;
					updateUrl(url);
				}
				startRefreshingUrl();
			}
		}, DELAY);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Clearing first keeps a single polling chain, since the constructor has already posted
		// one.
		handler.removeCallbacksAndMessages(null);
		startRefreshingUrl();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	public void setOnUrlChangedListener(
			OnUrlChangedListener onUrlChangedListener)
	{
		this.onUrlChangedListener = onUrlChangedListener;
	}

	public void loadUrl(String url)
	{
		Log.d("loadUrl", url);
		super.loadUrl(url);
	}

	public void loadDataWithBaseURL(String baseUrl, String data,
			String mimeType, String encoding, String historyUrl)
	{
		// String.valueOf logs a null base or history URL as "null".
		Log.d("loadDataWithBaseURL baseUrl", String.valueOf(baseUrl));
		Log.d("loadDataWithBaseURL historyUrl", String.valueOf(historyUrl));
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	public void postUrl(String url, byte[] postData)
	{
		Log.d("postUrl", url);
		super.postUrl(url, postData);
	}

	public void stopLoading()
	{
		Log.d("stopLoading", String.valueOf(getUrl()));
		super.stopLoading();
	}

	final void updateUrl(String url)
	{
		// With no listener set, the change is still recorded in lastUrl, so a listener set later
		// is not told about it.
		if (onUrlChangedListener != null)
		{
			onUrlChangedListener.onUrlChangedListener(url);
		}
	}
}
