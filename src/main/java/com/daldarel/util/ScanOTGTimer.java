/*
 * Shows a rising percentage in a ProgressDialog: the constructor starts a Timer that every 520 ms
 * raises pro and posts message 1 to a Handler, which writes pro and % into the dialog. After 96
 * ticks, about 49920 ms, the task cancels itself.
 */
package com.daldarel.util;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class ScanOTGTimer {
	private ProgressDialog mPropress;
	private long delay=520;
	private int pro;
	private Timer mTimer ;
	private TimerTask mTimerTask;
	public ScanOTGTimer(ProgressDialog propress) {
		mPropress=propress;
		mTimer = new Timer () ;
		mTimerTask=new TimerTask() {
			@Override
			public void run() {
				if(pro==96){
					this.cancel();
					pro=0;
				}else{
					pro++;
					mHandler.sendEmptyMessage(1);
				}
				
			}
		};
		startTimer();
}
	/**
	 * Called by the constructor; calling it again throws IllegalStateException, since a TimerTask
	 * can be scheduled only once.
	 */
	public void startTimer() {
		mTimer.schedule(mTimerTask, 0,delay);
	}
	public void cancelTimer(){
		mTimer.cancel();
	}
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mPropress.setMessage(new StringBuilder(String.valueOf(pro)).append("%").toString());
                  break;
			default:
				break;
			}
		}
		
	};
	
}
