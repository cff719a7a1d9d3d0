/*
 * Wraps one MediaPlayer owned by a GeolAndroidActivity. Calls go in order: setParams stores the
 * file name and layout values, then init plays that file from the activity's external files dir on
 * the given surface holder.
 */
package com.norlevan.videoplayer;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import com.norlevan.geolandroidactivity.GeolAndroidActivity;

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
		
		// Resetting returns the player to idle, so init can be called again with a new file or
		// surface.
		_playerAnd.reset();
		try
		{
			// Plays the file given to setParams from the external files dir.
			_playerAnd.setDataSource (_activity.getExternalFilesDir(null).getAbsolutePath()+"/"+_file);
			_playerAnd.setDisplay(surfaceholder);
			_playerAnd.prepare();
			// Only a prepared player is started.
			_playerAnd.start();
		}
		catch (Exception e)
		{
			// Errors are only printed, and the player is left unstarted.
			e.printStackTrace();
		}
	}
}
