package com.norlevan.geolandroidgame;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.norlevan.geolandroidactivity.GeolAndroidActivity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's GL view, inflated from the main layout: its renderer hands surface creation, size
 * changes and each frame to the native engine, and onStop and onDestroy hand it stop and destroy.
 */
public class GeolView extends GLSurfaceView
{
	/**
	 * Static, so one activity is held for the whole process; StartTest expects the launched game's
	 * activity here.
	 */
	public static GeolAndroidActivity m_activity;

	public GeolView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// GLSurfaceView calls these renderer methods on its own render thread, while onStop and
		// onDestroy run on the caller's thread.
		setRenderer(new Renderer()
		{
			public void onSurfaceCreated(GL10 gl, EGLConfig config)
			{
				// GLSurfaceView calls this again whenever it recreates the EGL context, so
				// nativeInit can run more than once.
				nativeInit();
			}

			public void onSurfaceChanged(GL10 gl, int width, int height)
			{
				nativeResize(width, height);
			}

			public void onDrawFrame(GL10 gl)
			{
				nativeRender();
			}
		});
	}

	public void onStop()
	{
		nativeStop();
	}

	public void onDestroy()
	{
		nativeDestroy();
	}

	public static native String nativeGetGameName();

	private static native void nativeInit();

	private static native void nativeResize(int width, int height);

	private static native void nativeRender();

	private static native void nativeStop();

	private static native void nativeDestroy();
}
