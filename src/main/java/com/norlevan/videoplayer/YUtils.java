/*
 * Holds the intent extra keys and the API key shared by the YouTube player classes. Extracts an
 * 11-character video id from a YouTube address or a bare id, and converts between pixels and dp
 * using the display density of GeolAndroidActivity's context.
 */
package com.norlevan.videoplayer;

import android.content.Context;

import com.norlevan.geolandroidactivity.GeolAndroidActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YUtils
{
	public static final String API_KEY = "YOUR_YOUTUBE_API_KEY";
	public static final String YAPI_MODE = "YAPI_MODE";
	public static final String YAPI_VIDEO_ID = "YAPI_VIDEO_ID";
	public static final String YAPI_HEIGHT = "YAPI_HEIGHT";
	public static final String YAPI_WIDTH = "YAPI_WIDTH";
	public static final String YAPI_OFFSET_X = "YAPI_OFFSET_X";
	public static final String YAPI_OFFSET_Y = "YAPI_OFFSET_Y";
	
	public static String getYoutubeVideoID(String video_ref)
	{
		if (video_ref.contains("youtube.com"))
		{
			// A reference containing youtube.com and v=abcdefghijk gives abcdefghijk; the id may
			// also follow videos/.
			String video_patt = "(?:videos\\/|v=)([a-zA-Z0-9-_]{11})";
			Pattern p = Pattern.compile(video_patt);
			Matcher matcher = p.matcher(video_ref);
			if (matcher.find())
			{
				// 11-character video id following "v=" or "videos/"
				return matcher.group(1);
			}
		}
		else if(video_ref.matches("^[a-zA-Z0-9-_]{11}$"))
		{
			return video_ref;
		}
		else
		{
			return null;
		}
		// A youtube.com reference with no id match also yields null.
		return null;
	}
	
	public static int pixelsToDp(int px)
	{
		Context c = GeolAndroidActivity.getContext();
		final float scale = c.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest value: at density 2.0, 300 px gives
		// 150 dp and 301 px gives 151.
		return (int) (px / scale + 0.5f);
	}
	
	public static int dpToPixels(int dp)
	{
		Context c = GeolAndroidActivity.getContext();
		final float scale = c.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
