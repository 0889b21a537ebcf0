/*
 * Runs the outgoing call screen for a two-leg call. It reads the target from the launching intent
 * and plays a prompt chosen from network and SIP registration state. The Linphone callback
 * registered in initLinphone then switches views, starts timers and writes recent-call records as
 * the call moves through its states. Two Timer tasks post ticks to the main-thread handler. One
 * counts connected seconds. The other counts waiting seconds and, at fixed ticks, hangs up,
 * redials through DoubleCallBase or shows a failure dialog, depending on the "isRoute" preference.
 * onDestroy writes a record if none was written, then tears down timers, sound, sensor, wake lock,
 * phone listener and the push receiver.
 */
package com.synerex.phonecloudplatform;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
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
import com.synerex.phonecloudplatform.bean.CallBean;
import com.synerex.phonecloudplatform.data.transfer.CallDialog;
import com.synerex.phonecloudplatform.data.transfer.CallDialog.LeaveMyDialogListener;
import com.synerex.phonecloudplatform.data.transfer.UtilsDialog;
import com.synerex.phonecloudplatform.data.transfer.UtilsDialog.LeaveUtilsDialogListener;
import com.synerex.phonecloudplatform.db.RecentlyRecordsUtils;
import com.synerex.phonecloudplatform.net.HttpClientUtils;
import com.synerex.phonecloudplatform.utils.DoubleCallBase;
import com.synerex.phonecloudplatform.utils.ImgLoaderU;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.linphone.LinphoneDeveloper;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCall.State;
import org.linphone.core.LinphoneCore.RegistrationState;

public class CallInterfaceActivity extends BaseActivity implements
		SensorEventListener,LeaveMyDialogListener {

	/**
	 * Set to this activity in onCreate; used for resources, preferences and media creation
	 * throughout.
	 */
	private Context mContext;
	/**
	 * Preference store "mference". This class reads accessToken, iconName, isRoute, islocal, pid,
	 * name, callId and erpext from it, and writes isRoute back as 0 when the far end starts
	 * ringing.
	 */
	private SharedPreferences mPreferences;

	private ImageView endCall;
	private ImageView speaker;
	private ImageView speaker1;
	private ImageView showKeyboard;
	private ImageView hideKeyboard;
	private FrameLayout  keyboard;
	private RelativeLayout callTop;
	private RelativeLayout callMid;
	private ImageView mute;
	private ImageView callAnimation;
	private ImageView callAnimation1;

	private ImageView iconPhoto;
	private TextView callName;
	private TextView callTime;
	private TextView callExtension;

	private LinearLayout ll_init;
	private LinearLayout ll_ring;
	private ImageView iv_calling;

	private ImageView iv_call_resume;
	private ImageView iv_call_end;
	private LinearLayout ll_call_pause;
	private TextView tv_pause;

	private ImageView iv_myicon;
	private ImageView iv_hisicon;

	private TelephonyManager manager;
	private SensorManager sensorManager;
	private PowerManager powerManager;
	private WakeLock wakeLock;

	private Animation animation;
	private LinphoneCall mCall = null;// 保存当前通话LinphoneCall对象
	/**
	 * Static, so it outlives this instance. Each prompt or ring replaces it, and onDestroy and
	 * UpPhone stop and release whatever it holds at that moment.
	 */
	private static MediaPlayer mediaPlayer;
	/**
	 * Last Linphone state stored by the callback. It starts at Idle. DTMF is sent only in
	 * Connected, the dial timer's 20 s rule checks for Idle or CallReleased, and onDestroy
	 * terminates the call unless this is CallEnd.
	 */
	private LinphoneCall.State mCallState = LinphoneCall.State.Idle;
	private AnimationDrawable call_loading_drawable;
	private String loginuser;
	private String name;
	private String number;
	private String snumber;
	private String lnumber;
	private String token;

	/**
	 * Set in onStart from DoubleCallBase.isNetWork. The value -1 selects the no-network prompt and
	 * blanks the status text; 1 is compared in initData and getRegistrationState.
	 */
	private int netWork;
	/**
	 * SIP registration state read in getRegistrationState; it falls back to RegistrationNone if
	 * the read throws.
	 */
	private RegistrationState reState;

	private MyCallListener calllistener;

	private String piconName;
	private DisplayImageOptions options;
	private static String picpath;
	/**
	 * Route mode, reread from the "isRoute" preference at each dial tick, in onDestroy, on ringing
	 * of the system phone and on the first Linphone callback. Values 1, 2 and 3 each select
	 * different branches.
	 */
	private int isRoute;
	private int islocal;
	

	/**
	 * For route 2, set to 1 when the far end rings and back to 0 when connected. A CallEnd while
	 * it is 1 records the call and plays the busy tone.
	 */
	private int allRingingstate=0;
	/**
	 * For route 1 this goes 1 at OutgoingInit, 2 at ringing and 0 at Connected. onDestroy treats 1
	 * or 2 as never connected and writes a record.
	 */
	private int halfRingingstate=1;
	private TextView doubleTitle;
	private TextView doubleContents;
	/**
	 * While true, the next Linphone callback rereads route and islocal from preferences and then
	 * clears the flag. It is set true again before the route-2 redial, so the new leg picks up a
	 * fresh route.
	 */
	private boolean isGetRoute = true;
	/**
	 * True from OutgoingInit, or from the route-2 redial, until ringing or Connected. While it is
	 * true a CallEnd does not vibrate or close the screen, so dropping the first leg for a redial
	 * keeps this activity open.
	 */
	private Boolean isDialing = false;
	/**
	 * Intent extra. When true, onResume shows a dialog whose OK closes the screen, and skips the
	 * DTMF setup and the registration prompt.
	 */
	private Boolean nState = false;
	
	private boolean isDoubleRecord = false;
	/**
	 * Set whenever a record is inserted, so the fallback insert in onDestroy does not add a second
	 * one for the same call.
	 */
	private boolean isrecorded = false;
	/**
	 * Keeps getRegistrationState, and so the prompt sound, to the first onResume only.
	 */
	private boolean isRepeatedLoading = false;

	private MyJpushReceiver myJpushReceiver;
	private ImageLoader imageLoader;
	private AudioManager audioManager;
	private UtilsDialog utilsDialog;

	private CallDialog dialog;
	// 通话定时器
	private Timer callTimer = null;
	private TimerTask callTask = null;
	/**
	 * Message code for the connected-call second tick.
	 */
	private final int CALLTIMER = 1;
	private static String loadpath;
	private static String iconName;
	/**
	 * Keypad characters by index: 0 to 9 are the digits, 10 is '*' and 11 is '#'.
	 */
	private static final char[] numbers = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', '*', '#' };

	// 未接通定时器
	private Timer dialTimer = null;
	private TimerTask dialTask = null;
	/**
	 * Message code for the waiting (not yet answered) second tick.
	 */
	private final int DIALTIMER = 2;
	/**
	 * Seconds since the dial timer started; DialTimerReset sets it back to 0, so each restart
	 * counts from zero again.
	 */
	private int dialTime = 0;
	/**
	 * Connected seconds. A value above 0 means the call was answered, which decides whether
	 * CallEnd writes a record with a duration and whether onDestroy resets the call timer.
	 */
	private int countTime = 0;
	// 时分秒
	private int hour = 0;
	private int minute = 0;
	private int second = 0;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CALLTIMER:
				// Ticks already queued after CallTimerReset find callTask null and are ignored.
				if (callTask != null) {
					countTime++;
					// Example: countTime 3725 gives hour 1, minute 2, second 5 and shows
					// "1:02:05"; countTime 65 gives "01:05". The trailing countTime argument is
					// not used by either format.
					hour = countTime / 3600;
					minute = countTime % 3600 / 60;
					second = countTime % 60;
					if (hour > 0) {
						callTime.setText(String.format("%1$d:%2$02d:%3$02d", hour,
								minute, second, countTime));
					} else {
						callTime.setText(String.format("%1$02d:%2$02d", minute,
								second, countTime));
					}
				}
				break;
			case DIALTIMER:
				isRoute=mPreferences.getInt("isRoute", 0);
				// Same guard as above: a tick queued before DialTimerReset does nothing once
				// dialTask is null.
				if (dialTask != null) {
					dialTime++;
					// 如果20秒还没接通，提示暂时无法接通
					if (dialTime == 20 && isRoute==3) {
						getUtilsDialog("您拨的电话暂时无法接通，请稍后再拨");
						// 关闭定时器
						DialTimerReset();
						// 上报API拨打失败并告知通知邮件
							monitorbyMial();
						
					} else if (dialTime == 20
							&& (mCallState == LinphoneCall.State.Idle ||mCallState == LinphoneCall.State.CallReleased)) {
						// Routes other than 3 give up at 20 s only if the call never got past Idle
						// or was already released.
						getUtilsDialog("您拨的电话暂时无法接通，请稍后再拨");
						// 关闭定时器
						DialTimerReset();
					}
				}
				// At 8 s on route 2, if the far end is neither ringing nor sending early media,
				// the SIP leg is dropped and the number is redialed through DoubleCallBase with an
				// empty extension. isDialing true stops the resulting CallEnd from closing the
				// screen. isGetRoute true with isRoute 0 makes the next callback reread the route.
				if (dialTime == 8 && isRoute == 2&&(mCallState != LinphoneCall.State.OutgoingRinging && mCallState != LinphoneCall.State.OutgoingEarlyMedia)) {
					isDialing = true;
					DialTimerReset();
					LinphoneDeveloper.instance().TerminateCall();
					//电话失败，通过API重新拨打
					DoubleCallBase doubleCallBase = new DoubleCallBase();
					String fErpext = "";
					isGetRoute = true;
					isRoute = 0;
					doubleCallBase.SetCallBase(number, fErpext);
				} else if (dialTime == 22 && isRoute == 2) {
					// At 22 s on route 2 a no-answer tone plays with a status text. When the tone
					// finishes, the call is terminated and the player released.
					MyApplication.getMediaPlayer();
					mediaPlayer = MediaPlayer.create(mContext,
							R.raw.jiujiaobuying);
					// 关闭定时器
					DialTimerReset();
					callTime.setText("无人接听，请稍候再拨...");
					mediaPlayer.start();
					mediaPlayer
							.setOnCompletionListener(new OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
									// 通话结束
									LinphoneDeveloper.instance().TerminateCall();
									mediaPlayer.release();
								}
							});
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_call_interface);
		mContext = this;
		// Token, avatar directory and own icon name are read once here and used by the push
		// requests and showheadicon.
		mPreferences = mContext.getSharedPreferences("mference",
				Context.MODE_APPEND);
		token = mPreferences.getString("accessToken", "");
		loadpath = mContext.getDir("usersiconimg", Context.MODE_PRIVATE).getPath();
		iconName = mPreferences.getString("iconName", "");
		// 获取系统传感器服务
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Proximity wake lock. onSensorChanged acquires it when something is near, to blank the
		// screen, and releases it when clear.
		wakeLock = powerManager.newWakeLock(
				PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		imageLoader = ImgLoaderU.getImageLoader(mContext);
		options = ImgLoaderU.getOptionsCircle();
		
		// Tells onResume whether to show the blocking dialog instead of starting the call prompt.
		nState = getIntent().getBooleanExtra("nState", false);
		calllistener = new MyCallListener();
		manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Watches the system phone for incoming rings, for auto-answer and route-3 exit; it is
		// detached in onDestroy with LISTEN_NONE.
		manager.listen(calllistener, PhoneStateListener.LISTEN_CALL_STATE);

		myJpushReceiver = new MyJpushReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
		intentFilter
				.addAction(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		intentFilter.addCategory("com.synerex.phonecloudplatform");
		// Receives push messages carrying "pause" or "resume" from the other side; it is
		// unregistered in onDestroy.
		registerReceiver(myJpushReceiver, intentFilter);
		// Views must be bound before the animation and the dial timer start, because both touch
		// views (callAnimation, callTime).
		initView();
		// 旋转动画
		RotatingAnimation();
		DialTimerStart();// 开启未接通计时器

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Read on every start, so getRegistrationState and initData in the following onResume see
		// the current network state.
		picpath = mContext.getDir("iconimg", Context.MODE_PRIVATE).getPath();
		netWork = DoubleCallBase.isNetWork(mContext);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CallInterfaceActivity");// 统计页面
		MobclickAgent.onResume(this);
		// The proximity listener is registered here and unregistered in onDestroy.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
				SensorManager.SENSOR_DELAY_NORMAL);
		// The drawable comes from iv_calling in initView and is stopped when the far end starts
		// ringing.
		call_loading_drawable.start();// 初始化页面播放图片动画
		//nState为true时弹出提示框
		if(nState){
			// This dialog's own listener handles bt_ok by dismissing and finishing; the activity's
			// onClick is not used for it.
			dialog = new CallDialog(mContext, R.layout.dialog,
				R.style.Theme_dialog, new LeaveMyDialogListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.bt_ok:
						if(dialog!=null){
							dialog.dismiss();
						}
						finish();
						break;
					}
				}
			});
			dialog.show();
		}else{
			// 设置DTMF发送方式
			LinphoneManager.getLcIfManagerNotDestroyedOrNull().setUseRfc2833ForDtmfs(true);
			LinphoneManager.getLcIfManagerNotDestroyedOrNull().setUseSipInfoForDtmfs(true);
			// The prompt in getRegistrationState would replay on every return to the foreground
			// without this one-time flag.
			if (!isRepeatedLoading) {
				isRepeatedLoading = true;
				getRegistrationState();// 获取线路状态
			}
		}
		// Runs on every resume. It rereads the intent's CallBean and rebinds the same listeners,
		// so repeating it has the same result.
		initData();// 初始化数据
		initListtener();	
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CallInterfaceActivity");//统计页面
		MobclickAgent.onPause(this);
	}
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onStop() {
		super.onStop();
	}

	@SuppressLint({ "Wakelock", "SimpleDateFormat" })
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("hdd", "通话页面 onDestroy");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// The route may have been changed by a redial or reset to 0 at ringing, so the stored
			// value is read again before deciding about the record.
			isRoute = mPreferences.getInt("isRoute", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//判断双呼未接通记录
		if(isRoute==1 && (halfRingingstate==1 || halfRingingstate==2) ){
			if (name != null) {
				if (snumber!=null) {
					RecentlyRecordsUtils.insertRecord(loginuser, name, number,
							snumber, lnumber, sdf.format(new Date()), null, null,piconName,"0", mContext);
					isrecorded = true;
				}else{
					RecentlyRecordsUtils.insertRecord(loginuser, name, number,
							null, null, sdf.format(new Date()), null, null,piconName,"0", mContext);
					isrecorded = true;
				}
			} else {
				RecentlyRecordsUtils.insertRecord(loginuser, number, number,
						null, null, sdf.format(new Date()), null, null,piconName,"0", mContext);
				isrecorded = true;
			}
		}
		
		// Fallback for any other exit where nothing was recorded yet; route 3 exits are left out
		// here.
		if (!isrecorded && isRoute != 3) {
			if (name != null) {
				if (snumber!=null) {
					RecentlyRecordsUtils.insertRecord(loginuser, name, number,
							snumber, lnumber, sdf.format(new Date()), null, null,
							piconName,"0", mContext);
				}else{
					RecentlyRecordsUtils.insertRecord(loginuser, name, number,
							null, null, sdf.format(new Date()), null, null,
							piconName,"0", mContext);
					}
			} else {
				RecentlyRecordsUtils.insertRecord(loginuser, number, number,
						null, null, sdf.format(new Date()), null, null,piconName,"0",
						mContext);
			}
		}
		// Tells other screens that the recent-call records may have changed.
		sendBroadcast(new Intent("com.synerex.phonecloudplatform.recordschanged"));
		boolean isMute = audioManager.isMicrophoneMute();
		// Turns the microphone back on if the mute button left it off, since the mute is set on
		// the shared AudioManager.
		if (isMute)
			audioManager.setMicrophoneMute(false);

		if (dialTask != null) {
			DialTimerReset();
		}
		// countTime above 0 means the call timer ran and must be cancelled.
		if (countTime > 0) {
			CallTimerReset();
		}

		if (animation != null) {
			callAnimation.clearAnimation();
			animation.cancel();
			animation = null;
		}
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mCallState != LinphoneCall.State.CallEnd) {// 如果当前通话未结束，则挂断当前通话
			LinphoneDeveloper.instance().TerminateCall();
		}
		if (sensorManager != null) {
			// Releases the proximity lock so the screen is not left dark after this screen closes.
			if (wakeLock.isHeld()) {
				wakeLock.release(); // 锁屏后重新恢复屏幕功能
			}
			sensorManager.unregisterListener(this);// 注销传感器监听
		}

		manager.listen(calllistener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(myJpushReceiver);// 注销广播
	}

	/**
	 * Common hang-up path used by the CallEnd, Error and CallReleased branches and by the end
	 * button on the pause panel: stop the sound, terminate the SIP call, close the screen.
	 */
	private void UpPhone() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		LinphoneDeveloper.instance().TerminateCall();
		this.finish();
	}

	private void initView() {	
		callAnimation = (ImageView) findViewById(R.id.img_icon_quan);
		callAnimation1 = (ImageView) findViewById(R.id.img_icon_quan_c);

		endCall = (ImageView) findViewById(R.id.im_call_end);
		mute = (ImageView) findViewById(R.id.im_call_mute);
		showKeyboard = (ImageView) findViewById(R.id.im_call_dial);
		speaker = (ImageView) findViewById(R.id.im_call_speaker);
		hideKeyboard = (ImageView) findViewById(R.id.im_call_hiddle_bl);
		speaker1 = (ImageView) findViewById(R.id.im_call_speaker1);

		keyboard = (FrameLayout) findViewById(R.id.Keyboard_call);

		callTop = (RelativeLayout) findViewById(R.id.rl_call_top);
		callMid = (RelativeLayout) findViewById(R.id.rl_call_bottom);

		iconPhoto = (ImageView) findViewById(R.id.img_icon_photo);
		callName = (TextView) findViewById(R.id.call_name);
		callTime = (TextView) findViewById(R.id.call_number);
		callExtension = (TextView) findViewById(R.id.call_extension);
		iv_calling = (ImageView) findViewById(R.id.iv_calling);

		tv_pause = (TextView) findViewById(R.id.tv_pause);
		iv_myicon = (ImageView) findViewById(R.id.iv_myicon);
		iv_hisicon = (ImageView) findViewById(R.id.iv_hisicon);
		ll_init = (LinearLayout) findViewById(R.id.ll_init);
		ll_ring = (LinearLayout) findViewById(R.id.ll_ring);
		call_loading_drawable = (AnimationDrawable) iv_calling
				.getDrawable();
		//拨打状态title,contens
		doubleTitle=(TextView) findViewById(R.id.double_title);
		doubleContents=(TextView) findViewById(R.id.double_contents);
		
		ll_call_pause = (LinearLayout) findViewById(R.id.ll_call_pause);
		iv_call_resume = (ImageView) findViewById(R.id.iv_call_resume);
		iv_call_end = (ImageView) findViewById(R.id.iv_call_end);
	}

	// 获取线路状态
	private void getRegistrationState() {
		// The user id loaded here is the owner passed to every record written later.
		loginuser = mPreferences.getString("pid", "");
		try {
			// A throwing read is treated as not registered.
			reState = LinphoneDeveloper.instance().getUAState();
		} catch (Exception e) {
			e.printStackTrace();
			reState = RegistrationState.RegistrationNone;
		}
		//播放提示音,没网络
		if (netWork == -1) {
			MyApplication.getMediaPlayer();
			mediaPlayer = MediaPlayer.create(mContext, R.raw.neterror);
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					// 通话结束
					LinphoneDeveloper.instance().TerminateCall();
					CallInterfaceActivity.this.finish();
				}
			});
		} else {
			//线路没登录
			if (reState != RegistrationState.RegistrationOk) {
				MyApplication.getMediaPlayer();
				mediaPlayer = MediaPlayer.create(this, R.raw.doublecall);
				mediaPlayer.start();
			} else {
				//电话网络
				if (netWork != 1) {
					MyApplication.getMediaPlayer();
					mediaPlayer = MediaPlayer.create(this, R.raw.doublecall);
					mediaPlayer.start();		
				} else {
					MyApplication.getMediaPlayer();
					mediaPlayer = MediaPlayer.create(this,R.raw.doublecall);
					mediaPlayer.start();					
				}
			}
		}
	}

	// 通话计时器开始
	private void CallTimerStart() {
		// Guarded by callTimer, so a second Connected callback does not start a second timer. The
		// first tick comes after 1 s and then every 1 s, on a daemon Timer thread.
		if (callTimer == null) {
			if (callTask == null) {
				callTask = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = CALLTIMER;
						// The Timer runs on its own thread, so the tick is handed to the handler
						// rather than touching callTime here.
						handler.sendMessage(message);
					}
				};
			}
			callTimer = new Timer(true);
			callTimer.schedule(callTask, 1000, 1000);
		}
	}

	// 通话计时器重置
	public void CallTimerReset() {
		// callTimer is created together with callTask, so it is non-null whenever callTask is. The
		// count and the displayed time are cleared even if no timer was running.
		try {
			if (callTask != null) {
				callTask.cancel();
				callTask = null;
				callTimer.cancel();
				callTimer.purge();
				callTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		countTime = 0;
		callTime.setText("");
	}

	// 未接通计时器开启
	private void DialTimerStart() {
		// Same pattern as CallTimerStart: at most one dial timer, ticking once per second after a
		// 1 s delay.
		if (dialTimer == null) {
			if (dialTask == null) {
				dialTask = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = DIALTIMER;
						handler.sendMessage(message);
					}
				};
			}
			dialTimer = new Timer(true);
			dialTimer.schedule(dialTask, 1000, 1000);
		}
	}

	// 未接通计时器重置
	private void DialTimerReset() {
		// Besides cancelling the timer, queued DIALTIMER messages are removed so no stale tick
		// reaches the handler after a reset or restart.
		try {
			if (dialTask != null) {
				dialTask.cancel();
				dialTask = null;
				dialTimer.cancel();
				dialTimer.purge();
				dialTimer = null;
				if (handler != null) {
					synchronized (handler) {
						handler.notifyAll();
					}
					handler.removeMessages(DIALTIMER);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Restarting after a reset therefore counts the 8, 20 and 22 s thresholds from zero again.
		dialTime = 0;
		callTime.setText("正在等待对方接听");
	}

	private void monitorbyMial() {
		// The report time is the epoch milliseconds as a decimal string.
		Date now = new Date();
		final long time = now.getTime();
		final String dateStr = String.valueOf(time);
		// The HTTP post runs on a new thread because network calls are not allowed on the main
		// thread; failures are only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = getResources().getString(R.string.service_path)+"/cloudClient/monitor/monitorbymail.do";
				Map<String, String> map = new HashMap<String, String>();
				map.put("serviceType", "双呼");
				map.put("serviceRes", "未接通");
				map.put("calling", mPreferences.getString("name", ""));
				map.put("called", number);
				map.put("dateStr", dateStr);
				map.put("callOrder", "");
				map.put("noResMobil", "");
				try {
					HttpClientUtils.post(path, map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	//拨打提示
	private void getUtilsDialog(final String content){
		// Shows a one-button dialog with the given text; pressing OK dismisses it and closes the
		// call screen.
		utilsDialog = new UtilsDialog(CallInterfaceActivity.this, R.style.Theme_dialog,
				content, new LeaveUtilsDialogListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.bt_uitls_ok:
							if (utilsDialog != null) {
								utilsDialog.dismiss();
								CallInterfaceActivity.this.finish();
								
							}
							break;
						}
					}
				});
		utilsDialog.show();
	}

	// 旋转动画
	private void RotatingAnimation() {
		// One full turn per second around the view's centre, repeated until it is cleared at
		// Connected or in onDestroy.
		animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		// 动画重复次数
		animation.setRepeatCount(Animation.INFINITE);
		// 动画播放所用时间
		animation.setDuration(1000);
		// 延迟开始
		animation.setStartOffset(0);
		callAnimation.startAnimation(animation);
		callAnimation.setVisibility(View.VISIBLE);
	}

	// 初始化Linphone相关信息
	private void initLinphone() {
		// Registers the single Linphone call-state callback that drives the rest of the screen;
		// all view changes below happen inside it.
		LinphoneDeveloper.instance().SetEventEntrance(
				new LinphoneDeveloper.ISipEvent() {

					@Override
					public void OnInintialSuccess() {
					}

					@Override
					public void OnUAStatusChanged(
							RegistrationState enumStatus, String strStatus) {
					}

					@SuppressLint("SimpleDateFormat")
					@Override
					public void OnCallStatusChanged(LinphoneCall call,
							State enumCallState, String strMessage) {
						// Only the first callback after start or after a redial rereads route and
						// islocal. On route 2 the dial timer is restarted from zero at that point.
						if (isGetRoute) {
							isRoute = mPreferences.getInt("isRoute", 0);
							islocal=mPreferences.getInt("islocal", 0);
							// 电话网全程
							if (isRoute == 2) {
								DialTimerReset();// 关闭拨打定时器
								DialTimerStart();
							}
							isGetRoute = false;
						}
						// 通话初始化
						if (enumCallState == LinphoneCall.State.OutgoingInit) {
							if(!isDialing){
								isDialing = true;
							}
							//半双路由
							if(isRoute==1){
								halfRingingstate=1;
							}
							
							mCallState = enumCallState;
							mCall = call;
							// 通话正在振铃
						} else if (enumCallState == LinphoneCall.State.OutgoingRinging
								|| enumCallState == LinphoneCall.State.OutgoingEarlyMedia) {
							// 振铃时重置保存的路由
							if (isDialing) {
								isDialing = false;
								Editor editor = mPreferences.edit();
								editor.putInt("isRoute", 0);
								editor.commit();
							}
							// The switch from the loading view to the ringing view happens only
							// once, while ll_init is still showing.
							if (ll_init.isShown()) {
								call_loading_drawable.stop();// 停止加载动画
								callTime.setText("正在等待对方接听");
								ll_init.setVisibility(View.GONE);
								callTop.setVisibility(View.VISIBLE);
							}
							if (!ll_ring.isShown()) {
								ll_ring.setVisibility(View.VISIBLE);
							}
							// Stopping the dial timer at ringing keeps the 8, 20 and 22 s rules
							// from firing on a call that is already ringing.
							if (dialTime > 0) {
								DialTimerReset();
							}
							
							if(isRoute==1){
								//本地线路时播放铃声
								if(islocal==1){
									Player();
								}
								halfRingingstate=2;
								
								
							}else if(isRoute==2){
								allRingingstate=1;
							}
							mCallState = enumCallState;
							mCall = call;
							// 通话结束
						} else if (enumCallState == LinphoneCall.State.CallEnd) {
							mCallState = enumCallState;
							mCall = call;
							// 通话完成后记录通话记录
							SimpleDateFormat sdf;
							// An answered call is recorded with its duration in seconds; for
							// example countTime 95 is stored as "95".
							if (countTime > 0) {
								sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								if (name != null) {
									if (snumber != null) {
										RecentlyRecordsUtils.insertRecord(
												loginuser, name, number,
												snumber, lnumber, sdf
														.format(new Date()),
												null, countTime + "",piconName,"0",
												mContext);
										isrecorded = true;
									}else{
										RecentlyRecordsUtils.insertRecord(
												loginuser, name, number,
												null, null, sdf
														.format(new Date()),
												null, countTime + "",piconName,"0",
												mContext);
										isrecorded = true;
									}
								} else {
									RecentlyRecordsUtils.insertRecord(
											loginuser, number, number, null,
											null, sdf.format(new Date()), null,
											countTime + "",piconName,"0", mContext);
									isrecorded = true;
								}
								CallTimerReset();
							}
							// Skipped while a redial is in progress. Otherwise the phone vibrates
							// and the screen closes, either at once or after the busy tone on a
							// route-2 call that rang.
							if (!isDialing) {
								// 震动
								SetVibration();
								// 全程路由振铃后未接通时记录未接通记录并播放提示音
								if (isRoute == 2&&allRingingstate==1) {
									sdf = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									RecentlyRecordsUtils.insertRecord(
											loginuser, name, number, snumber,
											lnumber, sdf.format(new Date()),
											null, null,piconName,"0", mContext);
									isrecorded = true;
									MyApplication.getMediaPlayer();
									mediaPlayer = MediaPlayer.create(mContext,
											R.raw.tonghuazhong);
									mediaPlayer.start();
									mediaPlayer
											.setOnCompletionListener(new OnCompletionListener() {
												@Override
												public void onCompletion(
														MediaPlayer mp) {
													// 通话完成
													mediaPlayer.release();
													UpPhone();
												}
											});
								} else {
									UpPhone();
								}
							}
							// 通话错误
						} else if (enumCallState == LinphoneCall.State.Error) {
							// Only route 1 after ringing closes on an error; other routes just
							// stop the dial timer and wait for CallReleased.
							if(isRoute==1 && halfRingingstate==2){
								mCallState = enumCallState;
								mCall = call;
								UpPhone();
							}
							
							if (dialTime > 0) {
								DialTimerReset();
							}
							// 通话释放
						} else if (enumCallState == LinphoneCall.State.CallReleased) {
							// mCallState is Error only if the route-1 branch above stored it, so
							// only that case terminates and closes here.
							if (mCallState == LinphoneCall.State.Error) {
								LinphoneDeveloper.instance().TerminateCall();
								UpPhone();
							}
							mCallState = enumCallState;
							mCall = call;
							// 正常通话状态
						} else if (enumCallState == LinphoneCall.State.Connected) {
							mCallState = enumCallState;
							mCall = call;
							// 震动
							SetVibration();
							// 通话计时器开启
							CallTimerStart();
							// 开始通话后通知UI取消振铃显示的内容
							if (ll_init.isShown()) {
								ll_init.setVisibility(View.GONE);
							}
							if (!keyboard.isShown()) {
								callTop.setVisibility(View.VISIBLE);
							}
							if (!ll_ring.isShown()) {
								ll_ring.setVisibility(View.VISIBLE);
							}
							//通话状态，取消振铃状态
							if(isRoute==2){
								allRingingstate=0;
							}else if(isRoute==1){
								halfRingingstate=0;
							}
							if (isDialing) {
								isDialing = false;
							}
							
							try {
								// isPlaying throws IllegalStateException on a player in a released
								// or error state, which is caught so Connected handling continues.
								if (mediaPlayer.isPlaying()) {
									mediaPlayer.stop();
								}
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}

							callAnimation.clearAnimation();
							callAnimation.setVisibility(View.GONE);

							// 关闭定时器
							if (dialTime > 0) {
								DialTimerReset();
							}
							// 暂停通话
						} else if (enumCallState == LinphoneCall.State.Paused) {
							// A local pause shows the pause panel, hides the call views, and
							// pushes "pause" to the other party, using the called number as alias,
							// on a background thread.
							tv_pause.setText("通话暂停,对方等待中");
							tv_pause.setVisibility(View.VISIBLE);
							ll_call_pause.setVisibility(View.VISIBLE);

							callTop.setVisibility(View.GONE);
							callMid.setVisibility(View.GONE);
							mCall = call;
							new Thread(
									new Runnable() {
										@Override
										public void run() {
											String path = getResources()
													.getString(
															R.string.service_path)
													+ "/cloudClient/push/pushMessage.do";
											Map<String, String> params = new HashMap<String, String>();
											params.put("alias", number);
											params.put("message", "pause");
											try {
												HttpClientUtils.postToken(path,
														params, "token="
																+ token);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).start();
							// 切换普通通话
						} else if (enumCallState == LinphoneCall.State.PausedByRemote) {

							// A remote pause only changes the label; the panel and views stay as
							// they are.
							tv_pause.setText("对方进入普通通话");
							tv_pause.setVisibility(View.VISIBLE);

						}
					}
				});
	}
	/**
	 * Looping ring tone for route 1 on a local line. It keeps playing until Connected stops it or
	 * UpPhone or onDestroy releases it.
	 */
	private void Player(){
		//铃声播放
		if(mediaPlayer!=null){
			mediaPlayer=null;
		}
		MyApplication.getMediaPlayer();
		mediaPlayer=MediaPlayer.create(mContext, R.raw.lingsheng);
		mediaPlayer.setLooping(true);
		try {
			mediaPlayer.start();
			mediaPlayer
					.setOnCompletionListener(new OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化界面数据
	private void initData() {
		// The call target arrives as a CallBean under the "CompanyFragment" extra; if it is absent
		// the screen shows a placeholder name and default avatars.
		CallBean mBean = (CallBean) getIntent().getSerializableExtra(
				"CompanyFragment");
		// Every branch except no network sets the same title and text.
		if (netWork == -1) {
			callTime.setText("");
		} else if (netWork == 1 && reState != null
				&& reState == RegistrationState.RegistrationOk) {
			doubleTitle.setText("正在回拨");
			doubleContents.setTextSize(35);
			doubleContents.setText("请接听来电");
		} else {
			doubleTitle.setText("正在回拨");
			doubleContents.setTextSize(35);
			doubleContents.setText("请接听来电");
		}
		if (mBean != null) {
			//如果姓名为空，显示号码
			name = mBean.getName();
			number = mBean.getNumber();
			snumber = mBean.getSnumber();
			lnumber = mBean.getLnumber();
			if (name != null) {
				callName.setText(name);
			} else {
				callName.setText(number);
			}
			piconName = mBean.getPicon();
			// The contact picture is used only if its name is longer than 5 characters and the
			// file exists in the iconimg directory. A null name, or one like "a.png" with 5
			// characters, falls back to the default drawable.
			if (piconName != null && piconName.length() > 5) {
				File f = new File(mContext.getDir("iconimg", MODE_PRIVATE)
						.getPath() + "/" + piconName);
				if (f.exists()) {
					imageLoader.displayImage("file://"
							+ mContext.getDir("iconimg", MODE_PRIVATE)
									.getPath() + "/" + piconName, iconPhoto,
							options);
					imageLoader.displayImage("file://"
							+ mContext.getDir("iconimg", MODE_PRIVATE)
									.getPath() + "/" + piconName, iv_hisicon,
							options);
				} else {
					// 默认头像
					imageLoader.displayImage(
							"drawable://" + R.drawable.peo,
							iconPhoto, options);
					imageLoader.displayImage(
							"drawable://" + R.drawable.peo,
							iv_hisicon, options);
				}
			} else {
				imageLoader.displayImage(
						"drawable://" + R.drawable.peo, iconPhoto,
						options);
				imageLoader.displayImage(
						"drawable://" + R.drawable.peo, iv_hisicon,
						options);
			}
		} else {
			callName.setText("未知号码");
			imageLoader.displayImage(
					"drawable://" + R.drawable.peo, iconPhoto,
					options);
			imageLoader.displayImage(
					"drawable://" + R.drawable.peo, iv_hisicon,
					options);
		}
		showheadicon();
	}
	/**
	 * Shows the user's own avatar from the iconimg directory; the literal string "null" selects
	 * the default drawable instead.
	 */
	private void showheadicon() {
		if (!"null".equals(iconName)) {
			imageLoader.displayImage("file://"
					+ getDir("iconimg", MODE_PRIVATE).getPath() + "/"
					+ iconName, iv_myicon, options);
		} else {
			imageLoader.displayImage(
					"drawable://" + R.drawable.peo, iv_myicon,
					options);
		}
	}
	// 界面控件监听
	private void initListtener() {
		// All call buttons and the twelve keypad keys share the single callListener below, which
		// switches on view id.
		endCall.setOnClickListener(callListener);
		mute.setOnClickListener(callListener);
		showKeyboard.setOnClickListener(callListener);
		speaker.setOnClickListener(callListener);
		hideKeyboard.setOnClickListener(callListener);
		speaker1.setOnClickListener(callListener);

		iv_call_resume.setOnClickListener(callListener);
		iv_call_end.setOnClickListener(callListener);
		
		findViewById(R.id.keyboard1).setOnClickListener(callListener);
		findViewById(R.id.keyboard2).setOnClickListener(callListener);
		findViewById(R.id.keyboard3).setOnClickListener(callListener);
		findViewById(R.id.keyboard4).setOnClickListener(callListener);
		findViewById(R.id.keyboard5).setOnClickListener(callListener);
		findViewById(R.id.keyboard6).setOnClickListener(callListener);
		findViewById(R.id.keyboard7).setOnClickListener(callListener);
		findViewById(R.id.keyboard8).setOnClickListener(callListener);
		findViewById(R.id.keyboard9).setOnClickListener(callListener);
		findViewById(R.id.keyboardx).setOnClickListener(callListener);
		findViewById(R.id.keyboard0).setOnClickListener(callListener);
		findViewById(R.id.keyboardj).setOnClickListener(callListener);
	}

	// 界面控件监听事件
	public View.OnClickListener callListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			// The cancel request is sent on a background thread while the screen closes at once;
			// onDestroy then terminates the SIP call, because the state is not CallEnd.
			case R.id.im_call_end:// 取消双呼
				CancelCall();
				finish();
				break;
			case R.id.im_call_speaker:// 是否使用扬声器
				// The icon is chosen from the state before the toggle: if the speaker is off, the
				// highlighted icon is set and then the speaker is turned on. Both speaker buttons
				// are kept in step.
				if (!audioManager.isSpeakerphoneOn()) {
					speaker.setImageResource(R.drawable.speaker_bl);
					speaker1.setImageResource(R.drawable.speaker_bl);
				} else {
					speaker.setImageResource(R.drawable.speaker);
					speaker1.setImageResource(R.drawable.speaker);
				}
				audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
				break;
			case R.id.im_call_mute:// 是否静音
				// Same toggle rule as the speaker: the icon reflects the state after the flip.
				if (!audioManager.isMicrophoneMute()) {
					mute.setImageResource(R.drawable.mute_bl);
				} else {
					mute.setImageResource(R.drawable.mute);
				}
				audioManager
						.setMicrophoneMute(!audioManager.isMicrophoneMute());
				break;
			// 显示DTMF键盘
			case R.id.im_call_dial:
				// The keypad replaces the top area; the second speaker button and the hide button
				// appear with it.
				keyboard.setVisibility(View.VISIBLE);
				callTop.setVisibility(View.GONE);
				if (callTop.isShown()) {
					callTop.setVisibility(View.GONE);
				}
				hideKeyboard.setVisibility(View.VISIBLE);
				speaker1.setVisibility(View.VISIBLE);
				break;
			case R.id.im_call_speaker1:// 是否使用扬声器
				if (!audioManager.isSpeakerphoneOn()) {
					speaker.setImageResource(R.drawable.speaker_bl);
					speaker1.setImageResource(R.drawable.speaker_bl);
				} else {
					speaker.setImageResource(R.drawable.speaker);
					speaker1.setImageResource(R.drawable.speaker);
				}
				audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
				break;
			case R.id.im_call_hiddle_bl:// 关闭DTMF键盘
				keyboard.setVisibility(View.GONE);
				callTop.setVisibility(View.VISIBLE);
				hideKeyboard.setVisibility(View.GONE);
				speaker1.setVisibility(View.GONE);
				break;
			case R.id.keyboard1:
				sendnumbers(numbers[1]);
				break;
			case R.id.keyboard2:
				sendnumbers(numbers[2]);
				break;
			case R.id.keyboard3:
				sendnumbers(numbers[3]);
				break;
			case R.id.keyboard4:
				sendnumbers(numbers[4]);
				break;
			case R.id.keyboard5:
				sendnumbers(numbers[5]);
				break;
			case R.id.keyboard6:
				sendnumbers(numbers[6]);
				break;
			case R.id.keyboard7:
				sendnumbers(numbers[7]);
				break;
			case R.id.keyboard8:
				sendnumbers(numbers[8]);
				break;
			case R.id.keyboard9:
				sendnumbers(numbers[9]);
				break;
			// keyboardx sends '*' (index 10) and keyboardj below sends '#' (index 11).
			case R.id.keyboardx:
				sendnumbers(numbers[10]);
				break;
			case R.id.keyboard0:
				sendnumbers(numbers[0]);
				break;
			case R.id.keyboardj:
				sendnumbers(numbers[11]);
				break;
			// Resume hides the pause panel, resumes the stored call through LinphoneManager, and
			// pushes "resume" to the other party on a background thread.
			case R.id.iv_call_resume:

				tv_pause.setVisibility(View.GONE);
				ll_call_pause.setVisibility(View.GONE);
				callMid.setVisibility(View.VISIBLE);
				callTop.setVisibility(View.VISIBLE);
				// 恢复联网通话
				LinphoneManager.getLcIfManagerNotDestroyedOrNull().resumeCall(
						mCall);
				new Thread(new Runnable() {
					@Override
					public void run() {
						String path = getResources().getString(
								R.string.service_path)
								+ "/cloudClient/push/pushMessage.do";
						Map<String, String> params = new HashMap<String, String>();
						params.put("alias", number);
						params.put("message", "resume");
						try {
							HttpClientUtils.postToken(path, params, "token="
									+ token);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;
			case R.id.iv_call_end:
				tv_pause.setVisibility(View.GONE);
				ll_call_pause.setVisibility(View.GONE);
				UpPhone();
				break;

			default:
				break;
			}
		}
	};

	// 取消双呼
	@SuppressLint("SimpleDateFormat")
	private void CancelCall() {
		try {
			new Thread(new Runnable() {

				@Override
				public void run() {
					String path = getResources().getString(
							R.string.service_path)
							+ "/cloudClient/enterpriseCall/cancelCallService.do";
					String callId = mPreferences.getString("callId", "");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					sdf.format(new Date(System.currentTimeMillis()));
					String time = new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date(System.currentTimeMillis()));
					Map<String, String> params = new HashMap<String, String>();
					params.put("callId", callId);
					params.put("timeStamp", time);
		
					// 发送请求
					try {
						String result = HttpClientUtils.postToken(path, params,
								"token=" + token);
						JSONObject jo = new JSONObject(result);
						String status = jo.getString("status");
						Log.i("hdd", "取消双呼返回" + result);
						if ("0".equals(status)) {

						} else if ("-1".equals(status)) {
					
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// DTMF键盘的号码
	private String curnumbers = "";

	/**
	 * The tone is sent and played only while connected, but the key is always appended to the
	 * extension line; for example, pressing 1 then # shows "1#".
	 */
	private void sendnumbers(char number) {
		if (mCallState == LinphoneCall.State.Connected) {
			LinphoneDeveloper.instance().SendDtmf(number);
			LinphoneDeveloper.instance().PlayDtmf(number);
		}
		if (curnumbers == null) {
			curnumbers = "";
		}
		curnumbers += number;
		callExtension.setText(curnumbers);
		callExtension.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@SuppressLint("Wakelock")
	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] valus = event.values;
		if (valus != null) {
			if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				// A reading above the sensor's maximum range is treated as clear and releases the
				// lock; any other reading acquires it, which turns the screen off.
				if (valus[0] > sensorManager.getDefaultSensor(
						Sensor.TYPE_PROXIMITY).getMaximumRange()) {
					if (wakeLock.isHeld()) {
						// With reference counting off, one release frees the lock however many
						// times it was acquired.
						wakeLock.setReferenceCounted(false);
						wakeLock.release();
					}
				} else {
					if (!wakeLock.isHeld()) {
						wakeLock.acquire();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		
	}
	


	// 震动
	public void SetVibration() {
		Vibrator mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		// The first value is the delay before vibrating (150 ms), the second the vibration length
		// (100 ms); -1 means no repeat.
		long[] pattern = { 150, 100 };
		mVibrator.vibrate(pattern, -1);
	}
	
	/**
	 * Simulates a headset-hook key release through an ordered media-button broadcast that requires
	 * CALL_PRIVILEGED. If sending throws, it is sent again with no permission.
	 */
	private void autoAnswercall() {
		try {
			Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_HEADSETHOOK);
			intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
			sendOrderedBroadcast(intent,
					"android.permission.CALL_PRIVILEGED");
		} catch (Exception e) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_HEADSETHOOK);
			intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
			sendOrderedBroadcast(intent, null);
		}
	}
	// 来电监测
	private class MyCallListener extends PhoneStateListener {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			if (state == TelephonyManager.CALL_STATE_RINGING) {// 铃声响起
				// Whitespace is stripped so a number shown as "021 8001" compares equal to "021"
				// plus an erpext of "8001".
				String callerNumber = incomingNumber.replaceAll("\\s", "");

				if(mPreferences==null){
					mPreferences = mContext.getSharedPreferences("mference",	Context.MODE_APPEND);
				}
				// The route is reread here because the system phone can ring at any time during
				// this screen.
				isRoute = mPreferences.getInt("isRoute", 0);
				String erpext = mPreferences.getString("erpext", "");
				
				if ( callerNumber.equals("021"+erpext) && erpext != null && !"null".equals(erpext)
						&& state == TelephonyManager.CALL_STATE_RINGING) {
					autoAnswercall();
				}
				// On route 3, any incoming ring on the system phone closes this screen.
				if(isRoute==3){
					finish();
				}
			}
		}
	}
	private class MyJpushReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only custom messages are handled. "pause" and "resume" change the label, and only
			// during a connected call.
			if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
					.getAction())) {
				if (intent.getExtras().getString(JPushInterface.EXTRA_MESSAGE)
						.equals("pause")) {
					if (mCall != null && mCallState == State.Connected) {
						tv_pause.setText("对方进入普通通话");
						tv_pause.setVisibility(View.VISIBLE);// 挂起状态
					}
				} else if (intent.getExtras()
						.getString(JPushInterface.EXTRA_MESSAGE)
						.equals("resume")) {
					if (mCall != null && mCallState == State.Connected) {
						tv_pause.setText("通话已继续");
						tv_pause.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns false without calling the superclass, so the activity's default key handling is
		// not run for any key.
		return false;
	}
}
