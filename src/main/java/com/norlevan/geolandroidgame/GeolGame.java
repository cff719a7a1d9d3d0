/*
 * Loads a fixed set of native libraries, then the one named by the caller, and forwards activity
 * lifecycle calls to the GL view found in the activity's layout. onCreate must run before the
 * pause, resume, stop and destroy calls because they use m_view, which onCreate sets.
 */
package com.norlevan.geolandroidgame;

import android.util.Log;

import com.norlevan.geolandroidactivity.GeolAndroidActivity;
import com.norlevan.wol.R;

public class GeolGame 
{
	public GeolView        m_view;

	public GeolGame(String lib_name)
	{
		System.loadLibrary("stlport_shared");
	    System.loadLibrary("myjpeg");
	    System.loadLibrary("grapple");
	    System.loadLibrary("openal");
	    System.loadLibrary("mpg123");
	    System.loadLibrary("freetype");
	    System.loadLibrary(lib_name);
	}
	
	public void onCreate(GeolAndroidActivity activity)
	{
		m_view = (GeolView) activity.findViewById(R.id.GeolGLView);
		// The activity is stored in a static field, so it is shared by every GeolView.
		GeolView.m_activity=activity;		
		Log.e("GEOL","VERIF PB  GeolGame OnCreate(): m_activity is initialized ");
	}
	public void onPause()
	{
		m_view.onPause();
	}

	public void onResume()
	{
		m_view.onResume();
	}

	public void onStop()
	{
		m_view.onStop();
	}

	public void onDestroy()
	{
		m_view.onDestroy();
	}

}
