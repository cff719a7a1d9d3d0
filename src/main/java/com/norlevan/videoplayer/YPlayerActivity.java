/*
 * Shows a YouTube video in a player fragment whose frame is sized and offset from the launching
 * intent's extras; the mode bit field picks the player style and how a touch behaves. onCreate
 * registers the activity in GeolAndroidActivity._yplayer and asks the fragment to initialize.
 * onInitializationSuccess stores the player, installs a listener that finishes the activity when
 * the video ends, and loads the video unless the player was restored. play, pause and stop all use
 * that stored player, so they need initialization to have succeeded. onDestroy clears
 * GeolAndroidActivity._yplaying.
 */
package com.norlevan.videoplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.norlevan.geolandroidactivity.GeolAndroidActivity;
import com.norlevan.wol.R;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

/**
 * Full-activity player sized and placed from intent extras given in pixels.
 */
public class YPlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener
{
	/**
	 * Request code passed to the recovery dialog and matched again in onActivityResult.
	 */
	private static final int RECOVERY_DIALOG_REQUEST = 1;
	
	private int m_mode;
	private String m_videoID;
	private YouTubePlayer m_player;
	private int m_width;
	private int m_height;
	private int m_offsetX;
	private int m_offsetY;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yapi_activity_layout);
		GeolAndroidActivity._yplayer = this;
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		
		if (extras != null)
		{
			// Without extras, the mode, sizes and offsets stay 0 and the video id stays null.
			m_mode = extras.getInt(YUtils.YAPI_MODE);
			// Reduces a full YouTube reference or a bare id to the 11-character id, or to null
			// when none is found.
			m_videoID = YUtils.getYoutubeVideoID(extras.getString(YUtils.YAPI_VIDEO_ID));
			m_width = extras.getInt(YUtils.YAPI_WIDTH);
			m_height = extras.getInt(YUtils.YAPI_HEIGHT);
			m_offsetX = extras.getInt(YUtils.YAPI_OFFSET_X);
			m_offsetY = extras.getInt(YUtils.YAPI_OFFSET_Y);
		}
		
		//initalize width and height of player
		FrameLayout view = (FrameLayout) findViewById(R.id.fragment);
		// The frame gets the width and height in pixels, and the offsets become its left and top
		// margins.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		params.width = m_width;
		params.height = m_height;
		params.setMargins(m_offsetX, m_offsetY, 0, 0);
		view.setLayoutParams(params);
		
		YouTubePlayerFragment ypf=(YouTubePlayerFragment)getFragmentManager().findFragmentById(R.id.youtube_fragment);
		ypf.initialize(YUtils.API_KEY, this);
		
		// event onTouch
		ypf.getView().setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// FI_ESC is bit 1 (value 2): mode 3 finishes on touch and mode 1 does not.
				// Returning false lets the player view handle the touch as well.
				if ((m_mode & Global.FI_ESC) == Global.FI_ESC)
				{
					finish();
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		GeolAndroidActivity._yplaying = false;
	}
	
	@Override
	protected void onActivityResult(int req, int res, Intent data)
	{
		// Any other request code is ignored.
		if (req == RECOVERY_DIALOG_REQUEST)
		{
			// Retry initialization if user performed a recovery action
			getYoutubePlayerProvider().initialize(YUtils.API_KEY, this);
		}
	}
	
	/**
	 * Touches outside the player view end the activity whatever the mode.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		finish();
		return true;
	}

@Override
public void onInitializationFailure(YouTubePlayer.Provider provider,
		YouTubeInitializationResult errorReason) {
	// A recoverable error shows a dialog, and its result comes back through onActivityResult,
	// which retries.
	if (errorReason.isUserRecoverableError())
	{
		errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
	}
	else
	{
		// The error_player resource is used as a format string with the reason filled in.
		String errorMessage = String.format(
				getString(R.string.error_player), errorReason.toString());
		Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
	}
}

	@Override
	public void onInitializationSuccess(
		YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored)
	{
		m_player = player;
		m_player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener()
		{
			@Override
			public void onAdStarted()
			{
			}

		@Override
		public void onError(YouTubePlayer.ErrorReason reason) {
		}

		@Override
		public void onLoaded(String videoId) {
		}

		@Override
		public void onLoading() {
		}

		@Override
			public void onVideoEnded()
			{
				finish();
			}

		@Override
		public void onVideoStarted() {
		}
		
		});
		
		// With FI_ESC the player has no controls, so touching is how playback is left; otherwise
		// the minimal controls are shown.
		if ((m_mode & Global.FI_ESC) == Global.FI_ESC)
		{
			m_player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
		}
		else
		{
			m_player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
		}
		
		// A restored player keeps its own video and position.
		if (!wasRestored)
		{
			m_player.loadVideo(m_videoID);
		}
	}
	
	protected YouTubePlayer.Provider getYoutubePlayerProvider()
	{
		return (YouTubePlayerFragment)getFragmentManager()
				.findFragmentById(R.id.youtube_fragment);
	}
	 
	public void play()
	{
		// m_player stays null until onInitializationSuccess runs.
		m_player.play();
	}
	 
	public void pause()
	{
		m_player.pause();
	}
	 
	protected void stop()
	{
		m_player.release();
	}
}
