package com.norlevan.videoplayer;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import com.norlevan.geolandroidactivity.GeolAndroidActivity;

/**
 * Wraps one MediaPlayer that is created in the constructor and reused by resetting it in init.
 */
public class MediaPlayerAnd
{
	public MediaPlayer _playerAnd=null;
	private GeolAndroidActivity _activity=null;
	
	private int _mode;
	private String _file;
	private int _larg;
	private int _haut;
	private int _offx;
	private int _offy;
	
	// ctor
	public MediaPlayerAnd(GeolAndroidActivity activity)
	{
		Log.w("GEOL MPAnd", "VideoPlayerAnd ctor");
		
		_activity=activity;
		_playerAnd = new MediaPlayer();
	}
	
	public void setParams(String file, int mode, int larg, int haut, int offx, int offy)
	{
		Log.w("GEOL MPAnd", "MediaPlayerAnd::setParams");
				
		_file=file; _mode=mode; _larg=larg; _haut=haut; _offx=offx; _offy=offy;
	}
	
	public void init(SurfaceHolder surfaceholder)
	{
		Log.w("GEOL MPAnd", "MediaPlayerAnd::init");
		
		// Reset returns the player to idle so a data source can be set again on repeated init
		// calls.
		_playerAnd.reset();
		try
		{
			// Always plays the fixed file name; the values stored by setParams are not used here.
			_playerAnd.setDataSource (_activity.getExternalFilesDir(null).getAbsolutePath()+"/"+"AndroidCommercial.3gp");
			_playerAnd.setDisplay(surfaceholder);
			_playerAnd.prepare();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Called even when preparation threw, so start can fail on an unprepared player.
		_playerAnd.start();
	}
}
