/*
 * Shows elapsed call time as mm:ss in a TextView. start() runs a daemon Timer whose task sleeps a
 * second and then posts message 1 to the Handler, which counts one second and redraws the text.
 * Reset() stops the timer and shows 00:00. The Handler binds to the Looper of the thread that
 * builds this object, so build it on the UI thread.
 */
package com.synerex.phonecloudplatform.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CallTimer {

	private TextView show ;
	/**定时器**/
	private Timer timer=null;
	/**定时器运行结束后会被销毁，故需要重新定义**/
	private TimerTask task=null;
	/**秒数计数器**/
	private int Count=0;
	/**时间间隔**/
	private long TimerNuit=60;
	/**分钟*/
	private int minute =0;
	
	private Message msg = null;

	/** @param show 显示通话时长的控件 */
	public CallTimer(TextView show) {
		this.show = show;
	}

	@SuppressLint("HandlerLeak")
	public Handler handler= new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case 1:
				int sec;
				// Ticks still queued after Reset() find task null and do not advance the count.
				if(task!=null)
					Count++;
				if(Count > 0)
				{
					sec = Count % 60;
					// Adds a minute whenever the count hits a multiple of 60: count 59 shows
					// 00:59, and count 60 gives sec 0 and shows 01:00.
					if( sec % 60 <= 0)
						minute++;
					
					try{
						show.setText(String.format("%1$02d:%2$02d",minute,sec,Count));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				break;
				
				
			}
		}
		
		
	};
	
	
	/**
	 * 开启定时器，timer 为 null 时才创建 TimerTask 任务
	 * 通过 Timer 去调用
	 */
	public void start()
	{
		if(timer==null)
		{
			if(task==null)
			{
				task= new TimerTask() 
				{
					@Override
					public void run() 
					{
						try 
						{
							Thread.sleep(1000);
						} 
						catch (InterruptedException e) {
							e.printStackTrace();
						}

						if(msg == null)
							msg = new Message();
						else
							msg =Message.obtain();
						
						msg.what=1;
						handler.sendMessage(msg);
					}
				};
			}
			timer= new Timer(true);
			// Delay and period are both 60 ms, but each run sleeps 1000 ms first, so ticks come
			// about once a second.
			timer.schedule(task,TimerNuit,TimerNuit);
		}
	}
	
	
	public void  Reset()
	{
		try {
			// After this, timer and task are both null, so a later start() builds a fresh pair.
			if(task!=null)
			{
				task.cancel();
				task=null;
				timer.cancel();
				timer.purge();
				timer=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Count=0;
		minute=0;
		show.setText("00:00");
	}
	
	
	
	
	
	
	
}
