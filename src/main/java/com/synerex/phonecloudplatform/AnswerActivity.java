/*
 * Drives the in-call screen for an incoming SIP call: it shows the caller from the company
 * directory, lets the user answer or hang up, and then offers mute, speaker, keypad and
 * pause/resume controls. The Linphone call-state callback registered in initLinphone updates mCall
 * and mCallState, switches the views and, when the call ends, writes a recent-call record and
 * closes the screen. After the user answers, start() runs a timer whose messages the handler turns
 * into the elapsed-time label; Reset() stops it. Pause and resume are also posted to a push
 * service on a background thread, and a JPush receiver shows the remote side's pause/resume
 * notices. A proximity sensor holds or releases a screen-off wake lock while the screen is open.
 */
package com.synerex.phonecloudplatform;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.synerex.phonecloudplatform.activity.BaseActivity;
import com.synerex.phonecloudplatform.bean.CompanyInfo;
import com.synerex.phonecloudplatform.db.RecentlyRecordsUtils;
import com.synerex.phonecloudplatform.net.HttpClientUtils;
import com.synerex.phonecloudplatform.utils.ImgLoaderU;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.LinphoneDeveloper;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCall.State;
import org.linphone.core.LinphoneCore;

@SuppressLint("SimpleDateFormat")
public class AnswerActivity extends BaseActivity implements SensorEventListener {
	private static AnswerActivity instance;
	private ImageView answer, hangUp, endCall, callAnimation, callAnimation1,
			mute, speaker, speaker1, displaykeyboard, hiddle_bl,iconPhoto;
	private FrameLayout keyboard;
	private Animation animation;
	private RelativeLayout callTop = null;
	private RelativeLayout callBottom = null;
	private RelativeLayout answerCall = null;
	private Timer timer = null;
	private TimerTask task = null;
	/**
	 * Seconds of talk time, raised once per timer message in the handler; it stays 0 until the
	 * call has been answered and one tick has run.
	 */
	private int Count = 0;
	/**
	 * Timer period in milliseconds. Because each task run first sleeps 1000 ms and schedule() is
	 * fixed-delay, one tick takes about 1060 ms.
	 */
	private long TimerNuit = 60;
	private Message msg = null;
	private TextView callName = null, callNumber = null,call_pause;
	/**
	 * Set only by the Linphone callback; the resume button and the JPush receiver act on this
	 * call.
	 */
	private LinphoneCall mCall = null;
	private LinphoneCall.State mCallState = LinphoneCall.State.Idle;
	private AudioManager audioManager;
	private SensorManager mManager;
	private PowerManager localPowerManager = null;
	/**
	 * Proximity wake lock that turns the screen off while something is close to the sensor; it is
	 * acquired and released in onSensorChanged.
	 */
	private PowerManager.WakeLock localWakeLock = null;
	private SharedPreferences mprePreferences;
	private String username,number,snumber,lnumber,loginuser,extension,piconName;
	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public static boolean isInstanciated() {
		return instance != null;
	}

	@SuppressLint("SdCardPath")
	private static String picpath;
	private MediaPlayer mediaPlayer;
	private LinearLayout ll_call_pause;
	private ImageView iv_call_resume;
	private ImageView iv_call_end;
	private MyJpushReceiver myJpushReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Turns the screen on and shows this screen over the lock screen, so an incoming call can
		// be seen without unlocking.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.activity_answer);
		mContext = AnswerActivity.this;
		picpath = mContext.getDir("iconimg", Context.MODE_PRIVATE).getPath();
		audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
		mManager = ((SensorManager) getSystemService(Context.SENSOR_SERVICE));
		localPowerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
		localWakeLock = this.localPowerManager.newWakeLock(
				PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
		mprePreferences = mContext.getSharedPreferences("mference",
				Context.MODE_APPEND);
		// Logged-in user id, stored with every call record written on CallEnd.
		loginuser = mprePreferences.getString("pid", "");
		imageLoader = ImgLoaderU.getImageLoader(mContext);
		options = ImgLoaderU.getOptionsCircle();
		// initView must run first: getDate writes into callName and iconPhoto, and
		// RotatingAnimation starts on callAnimation.
		initView();
		getDate();
		RotatingAnimation();
		initLinphone();
		// Listens for JPush messages and notifications in this app's category; it is unregistered
		// in onDestroy.
		myJpushReceiver = new MyJpushReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
		filter.addAction(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		filter.addCategory("com.synerex.phonecloudplatform");
		registerReceiver(myJpushReceiver, filter);
	}
	/**
	 * Resolves the caller from the "name" extra by matching it against the directory's extensions,
	 * then fills the name and photo views and the fields that are later saved in the call record.
	 */
	public void getDate(){
		Intent intent=getIntent();
		extension=intent.getStringExtra("name");
		List<List<CompanyInfo>> childDatas = MyApplication.getInstance().getChildData();
		Map<String, CompanyInfo> infos = new HashMap<String, CompanyInfo>();
		for (List<CompanyInfo> list : childDatas) {
			for (CompanyInfo info : list) {
				// Extensions are keyed by everything after their first 12 characters, so
				// "abcdefghijkl1001" is found under "1001"; extensions of 12 characters or fewer
				// are skipped.
				if (info.getEnterprise_staff_extension().length() > 12) {
					infos.put(info.getEnterprise_staff_extension().substring(12), info);
				}
			}
		}
		CompanyInfo info = infos.get(extension);
		// An unknown caller gets a placeholder whose name and mobile are the raw extension and
		// whose image is "null", so the default picture is shown.
		if (info == null) {// 来电不在企业通讯录中，显示来电号码
			info = new CompanyInfo();
			info.setEnterprise_staff_name(extension);
			info.setEnterprise_staff_mobile(extension);
			info.setEnterprise_staff_img("null");
		}
		username = info.getEnterprise_staff_name();
		number = info.getEnterprise_staff_mobile();
		snumber = info.getEnterprise_staff_subext();
		lnumber = info.getEnterprise_staff_extension();
		callName.setText(username);
		String picon = info.getEnterprise_staff_img();
		// The photo file name is derived from the stored image name and looked up in the private
		// "iconimg" directory; if the file is not there, the default drawable is shown.
		if (!"null".equals(picon)) {
			piconName = StringIntercept(picon) + ".JPG";
			File file = new File(mContext.getDir("iconimg", Context.MODE_PRIVATE).getPath()+"/"+ piconName);
			if (file.exists()) {
			imageLoader.displayImage("file://"
							+ mContext.getDir("iconimg", Context.MODE_PRIVATE)
									.getPath() + "/" + piconName, iconPhoto,
							options);
				} else {
					imageLoader.displayImage("drawable://" + R.drawable.peo, iconPhoto, options);
				}
			} else {
				imageLoader.displayImage("drawable://" + R.drawable.peo, iconPhoto, options);
			}
	}
	/**
	 * Spins the ring image around its centre, one turn per second, with no end, until the call
	 * connects or is ended.
	 */
	private void RotatingAnimation() {
		// 建立动画
		animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// 匀速旋转
		animation.setInterpolator(new LinearInterpolator());
		// 动画重复
		animation.setRepeatCount(Animation.INFINITE);// 设置重复次数
		// 动画执行时间
		animation.setDuration(1000);
		// 动画开始时间
		animation.setStartOffset(0);
		// 开始动画
		callAnimation.startAnimation(animation);

	}

	/**
	 * Returns the text between the first "_" and the first "."; for example "img_42.jpg" gives
	 * "42", which getDate turns into "42.JPG".
	 */
	private String StringIntercept(String picon) {
		int start;
		int end;
		String piconName;
		if (!"null".equals(picon)) {
			start=picon.indexOf("_") + 1;
			end=picon.indexOf(".");
			piconName = picon.substring(start, end);
		} else {
			piconName = picon;
		}
		return piconName;

	}
	/**
	 * Registers the single SIP event handler; only call-state changes are handled, and
	 * registration and init events are ignored.
	 */
	private void initLinphone() {
		LinphoneDeveloper.instance().SetEventEntrance(
				new LinphoneDeveloper.ISipEvent() {
					@Override
					public void OnUAStatusChanged(LinphoneCore.RegistrationState state,
							String message) {
					}
					@Override
					public void OnInintialSuccess() {
					}
					@Override
					public void OnCallStatusChanged(LinphoneCall call,
							final State state, String message) {
						// On end, a call record is always written before vibrating and closing the
						// screen.
						if (state == State.CallEnd) {
							mCallState = state;
							mCall = call;
							// A positive Count means the call was answered and timed, so the
							// record stores the duration in seconds with type "1"; Reset then
							// stops the timer.
							if (Count > 0) {
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								RecentlyRecordsUtils.insertRecord(
										loginuser,username, number, snumber, lnumber,
										sdf.format(new Date()), null,
										Count + "", piconName,"1", mContext);
								Reset();
							}else{
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								// A call that never ticked is stored with no duration and type
								// "2".
								RecentlyRecordsUtils.insertRecord(
										loginuser,username, number, snumber, lnumber,
										sdf.format(new Date()), null,
										null, piconName,"2", mContext);
								
							}
							SetVibration();
							finish();
						} else if (state == State.Connected) {
							// On connect the spinning ring is stopped and hidden, and a short
							// vibration marks the change.
							mCallState = state;
							mCall = call;
							SetVibration();
							callAnimation.clearAnimation();
							callAnimation.setVisibility(View.GONE);
						} else if (state == State.Error
								|| state == State.CallReleased) {
							// Only the state is recorded here; the screen is closed by the CallEnd
							// branch.
							mCallState = state;
							mCall = call;
						}else if(state==State.Paused){
							// On a local pause the call controls are hidden and the pause panel
							// with its resume and end buttons is shown.
							mCallState = state;
							mCall = call;
							call_pause.setText("通话暂停,对方等待中");
							call_pause.setVisibility(View.VISIBLE);
							ll_call_pause.setVisibility(View.VISIBLE);
							callBottom.setVisibility(View.GONE);
							callTop.setVisibility(View.GONE);
							// The "pause" notice is posted to the push service, addressed by the
							// caller's number, off the UI thread because it is a network call;
							// failures are only printed.
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									String serviceUrl=getResources().getString(R.string.service_path)+"/cloudClient/push/pushMessage.do";
									String token=mprePreferences.getString("accessToken", "");
									String tokens = "token="+token;      
									Map<String,String> Parameter=new HashMap<String,String>();
									Parameter.put("alias", number);
									Parameter.put("message", "pause");
									try {
										HttpClientUtils.postToken(serviceUrl,Parameter,tokens);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
						}else if(state==State.PausedByRemote){
							// A remote pause only shows a notice; the controls stay visible.
							mCallState = state;
							mCall = call;
							call_pause.setText("对方进入普通通话");
							call_pause.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back or Home ends the call and closes the screen whenever the Linphone manager exists;
		// other keys keep their default handling.
		if (LinphoneManager.isInstanciated()
				&& (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
			LinphoneDeveloper.instance().TerminateCall();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initView() {
		endCall = (ImageView) findViewById(R.id.im_call_end);
		mute = (ImageView) findViewById(R.id.im_call_mute);
		displaykeyboard = (ImageView) findViewById(R.id.im_call_dial);
		speaker = (ImageView) findViewById(R.id.im_call_speaker);
		callAnimation = (ImageView) findViewById(R.id.img_icon_quan);
		callAnimation1 = (ImageView) findViewById(R.id.answer_icon_quan_c);
		hiddle_bl = (ImageView) findViewById(R.id.im_call_hiddle_bl);
		speaker1 = (ImageView) findViewById(R.id.im_call_speaker1);
		keyboard = (FrameLayout) findViewById(R.id.Keyboard_answer);
		callTop = (RelativeLayout) findViewById(R.id.rl_call_top);
		callBottom = (RelativeLayout) findViewById(R.id.rl_call_bottom);
		answerCall = (RelativeLayout) findViewById(R.id.answer_call);

		answer = (ImageView) findViewById(R.id.im_answer);

		hangUp = (ImageView) findViewById(R.id.im_hang_up);
		iconPhoto=(ImageView) findViewById(R.id.img_icon_photo);
		callName = (TextView) findViewById(R.id.call_name);
		callNumber = (TextView) findViewById(R.id.call_number);
		call_pause=(TextView)findViewById(R.id.call_pause);
		ll_call_pause=(LinearLayout)findViewById(R.id.ll_call_pause);
		iv_call_resume=(ImageView)findViewById(R.id.iv_call_resume);
		iv_call_end=(ImageView)findViewById(R.id.iv_call_end);
		// The keypad stays disabled until the answer button is pressed.
		keyboard.setEnabled(false);
		displaykeyboard.setEnabled(false);
		endCall.setOnClickListener(callListener);
		mute.setOnClickListener(callListener);
		displaykeyboard.setOnClickListener(callListener);
		speaker.setOnClickListener(callListener);
		hiddle_bl.setOnClickListener(callListener);
		speaker1.setOnClickListener(callListener);
		answer.setOnClickListener(callListener);
		hangUp.setOnClickListener(callListener);
		iv_call_resume.setOnClickListener(callListener);
		iv_call_end.setOnClickListener(callListener);
	}

	/**
	 * Creates the timer only once: the null checks let repeated calls leave a running timer alone.
	 */
	public void start() {
		if (timer == null) {
			if (task == null) {
				task = new TimerTask() {
					public void run() {
						try {
							// This sleep runs on the timer thread, before each message is sent,
							// and sets the tick rate.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (msg == null) {
							msg = new Message();
						} else {
							msg = Message.obtain();
						} // end if
						msg.what = 1;
						handler.sendMessage(msg);
					}// end run()
				};// end task
			}// end if
			// Daemon timer, so its thread does not keep the process alive.
			timer = new Timer(true);
			timer.schedule(task, TimerNuit, TimerNuit);
		}
	}

	/**
	 * Stops the timer and clears the task so any message still queued is ignored by the handler;
	 * then it zeroes Count and blanks the duration label.
	 */
	public void Reset() {
		try {
			if (task != null) {
				task.cancel();
				task = null;
				timer.cancel();

				timer.purge();
				timer = null;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Count = 0;
		callNumber.setText("");
	}
	public void SetVibration() {
		Vibrator mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		// Waits 150 ms and then vibrates for 100 ms; a repeat index of -1 plays the pattern once.
		long[] pattern = { 150, 100};
		mVibrator.vibrate(pattern, -1);
	}
	public void MediaplaySound(){
		mediaPlayer = MediaPlayer.create(this, R.raw.voip);
		mediaPlayer.start();
	}
	/**
	 * Ends the SIP call and closes the screen; the CallEnd callback then writes the record.
	 */
	private void UpPhone(){
		LinphoneDeveloper.instance().TerminateCall();
		finish();
	}
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		private int hour = 0;
		private int minute = 0;
		private int second = 0;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Ticks that arrive after Reset cleared the task are dropped, so Count does not
				// move again.
				if (task != null) {
					Count++;
					hour = Count / 3600;
					minute = (Count % 3600) / 60;
					second = Count % 60;

					// Example: Count 3725 gives 1 h 2 min 5 s and shows "1:02:05"; Count 125 shows
					// "02:05".
					if (hour > 0) {
						callNumber.setText(String.format("%1$d:%2$02d:%3$02d",
								hour, minute, second, Count));

					} else {
						callNumber.setText(String.format("%1$02d:%2$02d",
								minute, second, Count));

					}

				}
				break;
			}
		}
	};
	/**
	 * Shows the other side's pause or resume notice, sent as a JPush custom message body.
	 */
	private class MyJpushReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())){
				if(intent.getExtras().getString(JPushInterface.EXTRA_MESSAGE).equals("pause")){
					// The notice is shown only during a connected call; the same text arrives from
					// the push path and from the PausedByRemote callback.
					if (mCall!=null&&mCallState==State.Connected) {
						call_pause.setText("对方进入普通通话");
						call_pause.setVisibility(View.VISIBLE);
					}
				}else{
					if(intent.getExtras().getString(JPushInterface.EXTRA_MESSAGE).equals("resume")){
						if (mCall!=null&&mCallState==State.Connected) {
							call_pause.setText("通话已继续");
							call_pause.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
		
	}
	/**
	 * One listener serves every button on the screen, switching on the view id.
	 */
	public View.OnClickListener callListener = new View.OnClickListener() {

		// 按钮点击监听器
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.im_call_end:
				callAnimation.clearAnimation();
				UpPhone();
				break;
			case R.id.iv_call_end:
				UpPhone();
				break;
			case R.id.iv_call_resume:
				call_pause.setVisibility(View.GONE);
				ll_call_pause.setVisibility(View.GONE);
				callBottom.setVisibility(View.VISIBLE);
				callTop.setVisibility(View.VISIBLE);
				// The call held in mCall is resumed directly through the Linphone core, and the
				// other side is then told "resume" through the push service.
				LinphoneManager.getLcIfManagerNotDestroyedOrNull().resumeCall(mCall);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						String serviceUrl=getResources().getString(R.string.service_path)+"/cloudClient/push/pushMessage.do";
						String token=mprePreferences.getString("accessToken", "");
						String tokens = "token="+token;      
						Map<String,String> Parameter=new HashMap<String,String>();
						Parameter.put("alias", number);
						Parameter.put("message", "resume");
						try {
							HttpClientUtils.postToken(serviceUrl,Parameter,tokens);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;
			case R.id.im_call_mute:
				// The icon is set from the state before the toggle, then the microphone mute is
				// flipped.
				if (!audioManager.isMicrophoneMute()) {
					mute.setImageResource(R.drawable.mute_bl);

				} else {
					mute.setImageResource(R.drawable.mute);
				}

				audioManager.setMicrophoneMute(!audioManager
						.isMicrophoneMute());
				break;
			case R.id.im_call_dial:
				keyboard.setVisibility(View.VISIBLE);
				hiddle_bl.setVisibility(View.VISIBLE);
				speaker1.setVisibility(View.VISIBLE);
				callTop.setVisibility(View.GONE);
				break;
			case R.id.im_call_speaker:

				// Both speaker buttons are given the same icon, so they stay in step whichever one
				// is pressed.
				if (!audioManager.isSpeakerphoneOn()) {
					speaker.setImageResource(R.drawable.speaker_bl);
					speaker1.setImageResource(R.drawable.speaker_bl);
				} else {
					speaker.setImageResource(R.drawable.speaker);
					speaker1.setImageResource(R.drawable.speaker);

				}
				audioManager.setSpeakerphoneOn(!audioManager
						.isSpeakerphoneOn());
				break;
			case R.id.im_call_hiddle_bl:

				keyboard.setVisibility(View.GONE);
				hiddle_bl.setVisibility(View.GONE);
				speaker1.setVisibility(View.GONE);
				callTop.setVisibility(View.VISIBLE);
				break;
			case R.id.im_call_speaker1:

				if (!audioManager.isSpeakerphoneOn()) {
					speaker.setImageResource(R.drawable.speaker_bl);
					speaker1.setImageResource(R.drawable.speaker_bl);
				} else {
					speaker.setImageResource(R.drawable.speaker);
					speaker1.setImageResource(R.drawable.speaker);

				}
				audioManager.setSpeakerphoneOn(!audioManager
						.isSpeakerphoneOn());
				break;
			// Answering starts the duration timer and swaps the answer panel for the in-call
			// controls; the keypad buttons stay hidden until the dial button is pressed.
			case R.id.im_answer:
				LinphoneDeveloper.instance().PickupCall();
				start();
				keyboard.setEnabled(true);
				displaykeyboard.setEnabled(true);
				answerCall.setVisibility(View.GONE);
				callBottom.setVisibility(View.VISIBLE);
				hiddle_bl.setVisibility(View.GONE);
				speaker1.setVisibility(View.GONE);
				break;
			case R.id.im_hang_up:
				UpPhone();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AnswerActivity"); //统计页面
		MobclickAgent.onResume(this);
		// The proximity listener is registered on every resume but only unregistered in onDestroy.
		mManager.registerListener(this,
				mManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
				SensorManager.SENSOR_DELAY_NORMAL);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AnswerActivity"); //保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
	}

	@SuppressLint("Wakelock")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance != null) {
			instance = null;
		}
		if (mManager != null) {
			// The wake lock is released before the sensor listener is removed so the screen is not
			// left off after the screen closes.
			if (localWakeLock.isHeld()) {
				this.localWakeLock.release();

			}
			mManager.unregisterListener(this);
		}
		unregisterReceiver(myJpushReceiver);
		// Tells receivers of this action that the call records have changed, since a record was
		// written when the call ended.
		sendBroadcast(new Intent("com.synerex.phonecloudplatform.recordschanged"));
	}

	@SuppressLint("Wakelock")
	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] params = event.values;
		if (params == null) {
			return;
		}
		// Only proximity readings are used; any other sensor event is ignored.
		if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
			return;
		}
		float distance = params[0];
		Sensor proximitySensor = mManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		float maxRange = proximitySensor.getMaximumRange();
		// A reading beyond the sensor's maximum range means nothing is near, so the screen-off
		// lock is dropped; setting it non-reference-counted lets one release free it whatever the
		// number of acquires.
		if (distance > maxRange) {
			if (this.localWakeLock.isHeld()) {
				localWakeLock.setReferenceCounted(false);
				this.localWakeLock.release();
			}
		} else {
			// Something is near, such as the ear, so the lock is taken once, which turns the
			// screen off.
			if (!this.localWakeLock.isHeld()) {
				this.localWakeLock.acquire();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}
