/*
 * Plays live video from one device. On creation it initialises the SDK, takes the last IP and
 * login handle from the launching intent, queries that device's video channels and starts the
 * first one kept. A two-column grid lists the channels, and tapping one stops the current stream
 * and starts the chosen channel on a pooled worker thread. Once a stream is started, the worker
 * posts message 0, and the handler on the main thread marks only the chosen channel as playing,
 * updates the title, hides the spinner and refreshes the grid.
 */
package com.example.netsdk_demo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.sdk.MutableInteger;
import com.sdk.NETDEV_PREVIEWINFO_S;
import com.sdk.NETDEV_VIDEO_CHL_DETAIL_INFO_EX_S;
import com.sdk.NetDEVSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PlayLiveActivity extends Activity {

	/**
	 * Handle returned by the last NETDEV_RealPlay. It is written on a worker thread and passed to
	 * NETDEV_StopRealPlay before the next start and in onDestroy.
	 */
	private long mIpPlayId;
	
	private GridCameraAdapter mGridCameraAdapter;
	
	private TextView mTvTitle;
	
	private CPlayView			m_oPlayer;
	private NetDEVSDK 			m_oNetDEVSDK = new NetDEVSDK();
	
	/**
	 * Static, so it outlives this activity and keeps entries from earlier launches; each entry
	 * maps a device IP to the login handle read from the intent.
	 */
	static Map<String, Long> ipLpUserIDMap = new HashMap<String,Long>();
	private static String strDevIP = null;
	
	private ProgressDialog sProgressDialog;
	
	private ThreadPoolExecutor mThreadPoolExecutor;
	
	ArrayList<NETDEV_VIDEO_CHL_DETAIL_INFO_EX_S> stVideoChlList = new ArrayList<NETDEV_VIDEO_CHL_DETAIL_INFO_EX_S>();

	/**
	 * Index in stVideoChlList of the channel last chosen; it starts at 0 to match the first
	 * channel played in onCreate.
	 */
	private int currentPosition  = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_live);
		// play below uses the progress dialog and the player view that initView creates, so all
		// three setup calls must finish before it runs.
		init();
		initParams();
		initView();
		
		if(null != stVideoChlList && stVideoChlList.size() > 0){
			NETDEV_VIDEO_CHL_DETAIL_INFO_EX_S videoList = stVideoChlList.get(0);
			mTvTitle.setText(videoList.szChnName);
			play(videoList.dwChannelID);
		}
	}
	
	private void init() {
		// With no core threads, an unbounded maximum and a SynchronousQueue, each task reuses an
		// idle thread or gets a new one, and idle threads end after 60 ms.
		mThreadPoolExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>());
		
		NetDEVSDK netDevSdk = new NetDEVSDK();

		netDevSdk.NETDEV_Init();

		NetDEVSDK.NETDEV_SetT2UPayLoad(800);
		
		
	}
	
	private void initParams() {
		Intent intent = getIntent();
		ArrayList<String> devIp = intent.getStringArrayListExtra("szIP");
		ArrayList<Long> userID = (ArrayList<Long>) intent.getSerializableExtra("lpUserID");

		// Only the last entry of each list is used, so the two lists must line up; an empty or
		// missing extra makes this line throw.
		strDevIP = devIp.get(devIp.size() - 1);
		Long lpUserID = userID.get(userID.size() - 1);

		ipLpUserIDMap.put(strDevIP, lpUserID);
		
		MutableInteger dwValueNum = new MutableInteger(64);
		
		ArrayList<NETDEV_VIDEO_CHL_DETAIL_INFO_EX_S> stVideoChlListRet = new ArrayList<NETDEV_VIDEO_CHL_DETAIL_INFO_EX_S>();
		NetDEVSDK.NETDEV_QueryVideoChlDetailListEx(ipLpUserIDMap.get(strDevIP), dwValueNum, stVideoChlListRet);

		stVideoChlList.clear();

		// skip channels whose status is 2
		for(NETDEV_VIDEO_CHL_DETAIL_INFO_EX_S item : stVideoChlListRet) {
			if(2 != item.enStatus) {
				stVideoChlList.add(item);
			}
		}
	
	}
	
	private void initView() {
		
		m_oPlayer = this.findViewById(R.id.liveview_View);
		mTvTitle = this.findViewById(R.id.tv_title);
		// Height is width × 100 / 155 in integer math; for example, a 1080-pixel-wide display
		// gives 108000 / 155 = 696.
		m_oPlayer.getLayoutParams().height =  getDisplay(this).getWidth() * 100 / 155;
		
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		RecyclerView recyclerView = findViewById(R.id.recy_grid);
		recyclerView.setLayoutManager(new GridLayoutManager(this,2));
		
		mGridCameraAdapter = new GridCameraAdapter(this, stVideoChlList);
		
		recyclerView.setAdapter(mGridCameraAdapter);
		
		mGridCameraAdapter.setOnItemClickListener(new GridCameraAdapter.OnItemClickListener() {
			@Override
			public void itemClick(int position) {
				currentPosition = position;
				NETDEV_VIDEO_CHL_DETAIL_INFO_EX_S videoListItem = stVideoChlList.get(position);
				
				play(videoListItem.dwChannelID);
			}
		});
		
		sProgressDialog = new ProgressDialog(this);
		sProgressDialog.setMessage("请稍后...");
		sProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	
	public Display getDisplay(Activity context) {
        return context.getWindowManager().getDefaultDisplay();
    }
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only play sends message 0. Every other channel has its flag cleared, so at most one
			// cell shows the marker.
			if (msg.what == 0) {
				
				for (int i = 0; i < stVideoChlList.size(); i++) {
					NETDEV_VIDEO_CHL_DETAIL_INFO_EX_S info = stVideoChlList.get(i);

					if (i == currentPosition) {
						info.setPlaying(true);
						mTvTitle.setText(info.szChnName);
					}else{
						info.setPlaying(false);
					}
				}
				sProgressDialog.dismiss();
				mGridCameraAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Shows the spinner on the calling thread, then on a worker starts the given channel of the
	 * logged-in device with link mode 1 and stream index 0.
	 */
	private void play(final int dwChannelID) {
		sProgressDialog.show();
		
		mThreadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				NETDEV_PREVIEWINFO_S	stPreviewInfo = new NETDEV_PREVIEWINFO_S();
				stPreviewInfo.dwChannelID 		= dwChannelID;
				stPreviewInfo.dwLinkMode		= 1;
				stPreviewInfo.dwStreamIndex 	= 0;
				
				m_oPlayer.m_bCanDrawFrame = true;
				// Stops the previous stream on this window before starting the next; on the first
				// call mIpPlayId is still 0.
				NetDEVSDK.NETDEV_StopRealPlay(mIpPlayId, m_oPlayer.m_dwWinIndex);
				Long lpUserID = ipLpUserIDMap.get(strDevIP);
				Log.i("PlayLiveActivity",lpUserID + "");

				Log.i("PlayLiveActivity", stPreviewInfo.toString());
				Log.i("PlayLiveActivity", NetDEVSDK.gdwWinIndex+"");
				mIpPlayId = NetDEVSDK.NETDEV_RealPlay(lpUserID, stPreviewInfo, 1);
				// The screen was left while this stream started: stop it and post nothing.
				if (isDestroyed()) {
					NetDEVSDK.NETDEV_StopRealPlay(mIpPlayId, m_oPlayer.m_dwWinIndex);
					return;
				}
				
				// The worker may not touch views, so the UI update is handed to the main-thread
				// handler.
				mHandler.sendEmptyMessage(0);
			}
		});
	}

	
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so the handler does not touch the dialog or adapter after
        // teardown.
        mHandler.removeCallbacksAndMessages(null);
        sProgressDialog.dismiss();
        // shutdown lets a running play task finish; that task then sees isDestroyed and stops its
        // own stream.
        mThreadPoolExecutor.shutdown();
        long stopRealPlay = NetDEVSDK.NETDEV_StopRealPlay(mIpPlayId, 1);
		Log.i("onDestroy",stopRealPlay + "");
    }
	
}
