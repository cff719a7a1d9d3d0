/*
 * Reads a file name, offsets and an escape flag from the launching intent, puts a GLSurfaceView in
 * a LinearLayout, and plays that file through a MediaPlayer shown on the view's holder. The holder
 * callbacks drive the work: surfaceCreated starts playback, and surfaceChanged records the size
 * that the renderer's onDrawFrame uses to read each frame back into the bitmap field. When
 * playback completes, or on a touch with the escape flag set, the player is released and the
 * activity finishes. A play error only finishes the activity, and onDestroy then releases the
 * player.
 */
package com.norlevan.videoplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.LinearLayout;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plays a file from the app's external files dir onto a GL surface and finishes when playback
 * completes, when the file cannot play, or on touch.
 */
public class GLSurfaceViewActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener
{
	/**
	 * Its holder is both the MediaPlayer's display and the GL renderer's surface.
	 */
	public GLSurfaceView _surface;
	public MediaPlayer _player;
	public String _filename;
	/**
	 * _width and _height are set by surfaceChanged and stay 0 until then; a zero size makes
	 * createBitmap throw, and onDrawFrame's catch prints that exception.
	 */
	public int _width=0;
	public int _height=0;
	public int _offx=0;
	public int _offy=0;
	/**
	 * When true, a touch stops playback and ends the activity.
	 */
	public boolean _fi_esc=false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The extras _filename, _offx, _offy and _fi_esc are read from the launching intent.
		Bundle b = getIntent().getExtras();

		// recuperation des params
		_filename=b.getString("_filename");
		_offx=b.getInt("_offx");
		_offy=b.getInt("_offy");
		_fi_esc=b.getBoolean("_fi_esc");
		
		LinearLayout linlay = new LinearLayout(this);

		_surface = new GLSurfaceView(this);
		// Registering this activity as holder callback is what starts playback, in surfaceCreated.
		_surface.getHolder().addCallback(this);
		linlay.addView(_surface);
		setContentView(linlay);

		_player = new MediaPlayer();
		_player.setOnCompletionListener(this);
		
		_surface.setRenderer(new GLSurfaceView.Renderer()
		{
			@Override
			public void onDrawFrame(GL10 gl)
			{
				Log.w("GEOL GLSurfaceViewActivity", "onDrawFrame");
				
				try
				{
					int width = _width;
					int height = _height;
					Log.i("GEOL GLSurfaceViewActivity", "width x height :"+width+" x "+height);

					// Each RGBA pixel takes 4 bytes, so a 1280 x 720 surface gives 921600 pixels
					// and a 3686400-byte buffer.
					int screenshotSize = width*height;
					ByteBuffer bb = ByteBuffer.allocateDirect(screenshotSize*4);
					bb.order(ByteOrder.nativeOrder());
					gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb);

					int[] pixelsBuffer = new int[screenshotSize];
					// The buffer is in native order, so each group of 4 bytes is read as one int.
					bb.asIntBuffer().get(pixelsBuffer);

					// OpenGL pixel order differs from Android bitmaps: swap red and blue
					for(int i=0; i<screenshotSize; i++)
					{
						// Keeps the bits outside 0xff00ff and swaps the low byte with bits 16 to
						// 23; for example, 0xFF112233 becomes 0xFF002200 | 0x330000 | 0x11 =
						// 0xFF332211.
						pixelsBuffer[i] = pixelsBuffer[i] & ~0xff00ff | (pixelsBuffer[i] & 0xff) << 16
								| (pixelsBuffer[i] & 0xff0000) >> 16;
					}

					// A new bitmap replaces the field on each frame. glReadPixels starts at the
					// bottom-left, so setPixels begins at offset screenshotSize-width, which is
					// the last row read.
					bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					// negative stride flips the image vertically
					bitmap.setPixels(pixelsBuffer, screenshotSize-width, -width, 0, 0, width, height);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height)
			{
				Log.w("GEOL GLSurfaceViewActivity", "onSurfaceChanged");
			}

			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config)
			{
				Log.w("GEOL GLSurfaceViewActivity", "onSurfaceCreated");
			}
		});
	}
	
	/**
	 * Holds the latest frame read back by onDrawFrame on the GL thread; it stays null until a
	 * frame succeeds.
	 */
	public Bitmap bitmap;
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		Log.w("GEOL GLSurfaceViewActivity", "onTouchEvent");
		
		// Without the flag the touch is consumed and ignored.
		if(_fi_esc)
		{
			// on arrete la vidéo
			_player.release();
			
			finish();
		}
		
		return true;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Frees the player when the activity goes, including when surfaceCreated failed and called
		// finish.
		_player.release();
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaPlayer)
	{
		Log.w("GEOL GLSurfaceViewActivity", "onCompletion");
		
		// on libere
		mediaPlayer.release();
		
		finish();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
	{
		Log.w("GEOL GLSurfaceViewActivity", "surfaceChanged");
		
		// The renderer reads these on its next onDrawFrame to size the read-back.
		_width=width;
		_height=height;
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder)
	{
		Log.w("GEOL GLSurfaceViewActivity", "surfaceCreated");
		
		try
		{
			Log.w("GEOL GLSurfaceViewActivity", "Playing (OpenGL ES) : "+getExternalFilesDir(null).getAbsolutePath()+"/"+_filename);
			// Path is the external files dir plus the passed name. Reset lets a re-created surface
			// play the film again; a film that cannot play ends the activity.
			_player.reset();
			_player.setDataSource(getExternalFilesDir(null).getAbsolutePath()+"/"+_filename);
			_player.setDisplay(_surface.getHolder());
			_player.prepare();
			_player.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// If the file cannot be set, prepared or started, the activity ends instead of showing
			// an empty surface.
			finish();
		}
	}

	/**
	 * Only logs; the player is left as it is.
	 */
	public void surfaceDestroyed(SurfaceHolder surfaceholder)
	{
		Log.w("GEOL GLSurfaceViewActivity", "surfaceDestroyed");
	}
}
