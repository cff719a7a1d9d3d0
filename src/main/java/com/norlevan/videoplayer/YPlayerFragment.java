/*
 * Embeds a YouTubePlayerFragment in a host layout at a given size and offset, and loads one video
 * into it. The constructor turns the reference into an id and stores the id and the place in the
 * arguments. onCreate reads them back, so a directly built instance and one re-created by the
 * system get the same values. onCreateView inflates the frame, sizes it, puts a new
 * YouTubePlayerFragment into R.id.fragment and starts initialization; onInitializationSuccess then
 * stores the player and sets m_ready. play checks m_ready, while pause and stop use the player
 * directly.
 */
package com.norlevan.videoplayer;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norlevan.wol.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

public class YPlayerFragment extends Fragment implements YouTubePlayer.OnInitializedListener
{
	private String m_video_id;
	private YouTubePlayerFragment playerFrag;
	private int m_width;
	private int m_height;
	private int m_offsetX;
	private int m_offsetY;
	private boolean m_ready = false;
	private YouTubePlayer m_player;
	
	/**
	 * Stores the sizes and offsets that onCreateView gives the player, and keeps them in the
	 * arguments that the system hands back when it re-creates the fragment.
	 */
	public YPlayerFragment(String video_ref, int w, int h, int ox, int oy)
	{
		m_video_id = YUtils.getYoutubeVideoID(video_ref);
		m_width = w;
		m_height = h;
		m_offsetX = ox;
		m_offsetY = oy;
		Bundle args = new Bundle();
		args.putString("video_id", m_video_id);
		// The order w, h, ox, oy matches the indexes read in onCreate; for example, 640 x 360 at
		// 10,20 is stored as {640, 360, 10, 20}.
		args.putIntArray("place", new int[] { w, h, ox, oy });
		setArguments(args);
	}
	
	/**
	 * Used by the system when it re-creates the fragment; onCreate takes the values back.
	 */
	public YPlayerFragment()
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// These values overwrite whatever the constructor set.
		m_video_id = getArguments().getString("video_id");
		int[] place = getArguments().getIntArray("place");
		m_width = place[0];
		m_height = place[1];
		m_offsetX = place[2];
		m_offsetY = place[3];
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = null;
		
		// With no container, null is returned and no player is created.
		if (container == null)
		{
			Log.w("YAPI_FRAG", "container doesn't exist");
		}
		else
		{
			Log.i("YAPI", "onCreateView");
			
			view = inflater.inflate(R.layout.yapi_fragment_layout, container, false);
			
			//initalize width and height of player
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
			params.width = m_width;
			params.height = m_height;
			params.setMargins(m_offsetX, m_offsetY, 0, 0);
			view.setLayoutParams(params);
			
			playerFrag = YouTubePlayerFragment.newInstance();
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			// The new player fragment takes the place of whatever is held in R.id.fragment, under
			// the tag "myfragment".
			fragmentTransaction.replace(R.id.fragment, playerFrag, "myfragment");
			fragmentTransaction.commit();
			// Initialization completes later, through onInitializationSuccess or
			// onInitializationFailure on this fragment.
			playerFrag.initialize(YUtils.API_KEY, this);
		}
		
		return view;
	}
	
	@Override 
	public void onPause()
	{
		super.onPause();
		
		Log.i("YAPI", "onPause");
	}
	
	@Override 
	public void onResume()
	{
		super.onResume();
		
		Log.i("YAPI", "onResume"+" - video is "+(m_ready?"ready":"not ready"));
	}
	
	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult err)
	{
		// A failure is only logged, so m_ready stays false and play does nothing.
		Log.i("YAPI", "Error when initializing YouTubePlayerFragment: "+err.toString());
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored)
	{
		m_player = player;
		m_ready = true;
		m_player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
		// A restored player keeps the video it had.
		if (!wasRestored)
		{
			m_player.loadVideo(m_video_id);
		}
	}
	
	public void pause()
	{
		// Pauses only if a video is playing.
		if (m_player.isPlaying())
		{
			m_player.pause();
		}
	}

	public void play()
	{
		// m_ready is set once initialization succeeded.
		if (m_ready)
		{
			m_player.play();
		}
	}
	
	public void stop()
	{
		m_player.release();
	}
}
