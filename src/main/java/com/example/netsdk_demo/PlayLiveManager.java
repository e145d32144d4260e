/*
 * Logs in to one device described by a JSON object and opens PlayLiveActivity on success.
 * Construction initialises the SDK and reads ip, userName, password and port; any parse failure
 * shows an alert instead of logging in. login shows a spinner and runs NETDEV_Login_V30 on a
 * pooled thread, then posts 1 on success or 2 on failure to a handler bound to the thread that
 * created this object. On success the handler records the IP and handle, launches the player and
 * dismisses the spinner two seconds later through message 0.
 */
package com.example.netsdk_demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.sdk.AlarmMessCallBackV30;
import com.sdk.ExceptionCallBack_PF;
import com.sdk.NETDEV_DEVICE_LOGIN_INFO_S;
import com.sdk.NETDEV_SELOG_INFO_S;
import com.sdk.NetDEVSDK;

import java.util.ArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PlayLiveManager {
	private NetDEVSDK         oNetDemo;
	private ProgressDialog sProgressDialog;
	/**
	 * Parallel lists: an IP and its login handle are appended together, and only when that IP is
	 * not already present.
	 */
	ArrayList<String> devIpList = new ArrayList<String>();
	ArrayList<Long> lpUserIDList = new ArrayList<Long> ();
	
	private Activity activity;

	public PlayLiveManager(Activity activity,JSONObject data) {
		this.activity = activity;

		init(data);
	}

	private void init(JSONObject data) {
		oNetDemo = new NetDEVSDK();
		oNetDemo.NETDEV_Init();
		NetDEVSDK.NETDEV_SetT2UPayLoad(800);


		try {
			String ip = data.getString("ip");
			String userName = data.getString("userName");
			String password = data.getString("password");
			int port = data.getInt("port");

			login(activity, ip, port, userName, password);
		} catch (Exception e) {
			// A missing key or a wrong value type lands here as well, so login is skipped
			// entirely.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
			alertDialog.setTitle("提示");
			alertDialog.setMessage("JSON解析失败");
			alertDialog.setPositiveButton("确定", null);
			alertDialog.show();
			
			e.printStackTrace();
		}
	}


	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// ui更新
			if (msg.what == 0) {
				if(null != sProgressDialog){
					sProgressDialog.dismiss();
				}
			}else if(msg.what == 1) {
				// A repeated login to an IP already listed keeps the handle stored the first time.
				if(!devIpList.contains(sStDevLoginInfo.szIPAddr)) {
					devIpList.add(sStDevLoginInfo.szIPAddr);
					// Reads the static handle that the worker set just before posting message 1.
					lpUserIDList.add(NetDEVSDK.lpUserID);
				}
				
				Intent intent = new Intent(activity,PlayLiveActivity.class);
				intent.putStringArrayListExtra("szIP", devIpList);
				intent.putExtra("lpUserID", lpUserIDList);
				intent.putExtra("bLocalDevFlag", true);
				activity.startActivity(intent);
				// The spinner stays up for 2000 ms after the activity starts, and then message 0
				// dismisses it.
				mHandler.sendEmptyMessageDelayed(0,2000);

			} else if(msg.what == 2) {
				if(null != sProgressDialog){
					sProgressDialog.dismiss();
				}
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
				alertDialog.setTitle("Fail");
				alertDialog.setMessage("Login failed, please check if the input is correct.");
				alertDialog.setPositiveButton("OK", null);
				alertDialog.show();
			}
		}
	};

	private void login(Activity activity, String szIPAddr,int dwPort,String szUserName,String szPassword) {

		// Built once and reused on later logins.
		if(null == sProgressDialog){
			sProgressDialog = new ProgressDialog(activity);
			sProgressDialog.setMessage("正在登录...");
			sProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		sProgressDialog.show();
		
		final ExceptionCallBack_PF pfExceptionCallBack  = new ExceptionCallBack_PF();
		final AlarmMessCallBackV30 pfAlarmCallBackV30   = new AlarmMessCallBackV30();

		// Kept in a field because the handler reads szIPAddr from it on success; each login
		// replaces it.
		sStDevLoginInfo = new NETDEV_DEVICE_LOGIN_INFO_S();
		final NETDEV_SELOG_INFO_S stSELogInfo = new NETDEV_SELOG_INFO_S();

		sStDevLoginInfo.szIPAddr = szIPAddr;
		sStDevLoginInfo.dwPort = dwPort;
		sStDevLoginInfo.szUserName = szUserName;
		sStDevLoginInfo.szPassword = szPassword;

		mThreadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				NetDEVSDK.lpUserID = NetDEVSDK.NETDEV_Login_V30(sStDevLoginInfo, stSELogInfo);
				// A zero handle is treated as failure, and callbacks are registered only for a
				// nonzero one.
				if (0 != NetDEVSDK.lpUserID) {
					oNetDemo.NETDEV_Android_SetAlarmCallBack_V30(NetDEVSDK.lpUserID, pfAlarmCallBackV30, 0);
					oNetDemo.NETDEV_Android_SetExceptionCallBack(pfExceptionCallBack, 0);
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			}
		});
	}


	private NETDEV_DEVICE_LOGIN_INFO_S sStDevLoginInfo;
	/**
	 * Field initialisers run before the constructor body, so this pool is ready when the
	 * constructor's login call uses it. Threads are created on demand and end after 60 ms idle.
	 */
	private final ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>());


}
