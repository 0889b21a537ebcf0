/*
 * Starts a conference call right away, books one for later, or edits or re-sends a saved booking.
 * Two pager pages share one member list, one grid adapter and one theme string. A radio group, the
 * pager and the meetingstatus flag are kept in step, so the page shown decides which request is
 * sent. Member picks come back from another activity through lists held on MyApplication, which
 * this screen fills, reads and clears. A confirm tap checks the members and the time and posts the
 * request on a worker thread. The Handler then saves the meeting and its members to the local
 * database on the main thread and closes the screen.
 */
package com.synerex.phonecloudplatform.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.phonecloudplatform.MyApplication;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.adapter.NewMeetingMemberAdapter;
import com.synerex.phonecloudplatform.adapter.NewMeetingViewPagerAdapter;
import com.synerex.phonecloudplatform.bean.MeetingListBean;
import com.synerex.phonecloudplatform.bean.MeetingMember;
import com.synerex.phonecloudplatform.db.MeetingDbUtils;
import com.synerex.phonecloudplatform.net.HttpClientUtils;
import com.synerex.phonecloudplatform.view.picktime.view.DataAndTimePickerView;
import com.synerex.phonecloudplatform.view.picktime.view.DataAndTimePickerView.OnDateAndTimeChangeListrner;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 立即或者预约会议
 */
public class NewMeetingActivity extends FragmentActivity implements OnCheckedChangeListener, OnDateAndTimeChangeListrner, OnPageChangeListener {

    protected static final String TAG = "NewMeetingActivity";
    /**
     * Message codes that the worker threads post to handler. FAIL_NOSOUCE is sent for server
     * status "3" in the immediate-meeting reply.
     */
    private static final int SUCCESS = 0;
    private static final int FAIL = 1;
    private static final int FAIL_NOSOUCE = 3;
    /**
     * Both pager pages are inflated from the same layout, so each holds its own grid, theme field
     * and count label. Only page 1's start-time row and SMS switch are looked up and used.
     */
    private View v_paper, v_paper1;
    private PopupWindow pop_dial;
    private View pop_dial_view;
    private DataAndTimePickerView date_pick;
    private LinearLayout ll_begin_time;
    private RadioGroup rg_main;
    private Button bt_launch_ok;
    private ImageView iconBack;
    private TextView tv_picktime;
    /**
     * True while the immediate option is selected. On confirm it chooses between
     * createnewmeetingnow and createnewmeetinglater, and in handler it picks the save branch. Only
     * onCheckedChanged changes it.
     */
    private boolean meetingstatus = true;// 是否是立即会议
    /**
     * The single list behind both grids and both count labels. onActivityResult rebuilds it from
     * the MyApplication selections, and it can only be sent with 1 to 8 entries.
     */
    private List<MeetingMember> meetingMembers;
    private NewMeetingViewPagerAdapter meetingViewPagerAdapter;
    private NewMeetingMemberAdapter newMeetingMemberAdapter;
    private Context mContext;
    private ViewPager viewPager;
    private List<View> views;
    private SharedPreferences mprePreference;
    private EditText et_theme, et_theme1;
    private GridView gv_members, gv_members1;
    /**
     * Theme text shared by both pages. Whichever field was edited last wins, and onPageSelected
     * copies it into the field of the page being shown.
     */
    private String send_content = "";
    private Dialog progressDialog;
    /**
     * Mode read from the launching intent. "revise" edits an existing booking, "renew" preloads a
     * saved meeting but sends it as a new booking, and any other value starts empty.
     */
    private String neworrevise;
    private CheckBox bt_swicht;
    private RelativeLayout isSendSMS;
    private View v_line, ve_line, ve_line1;
    /**
     * Indicator geometry set by initLine and reused by onPageScrolled to slide v_line. params is
     * the same LayoutParams object each time.
     */
    private int height, width, left_px;
    private LayoutParams params;
    private int top_px;
    private TextView tv_title, tv_count, tv_count1;
    private MeetingListBean meetingListBean;
    private String meetingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView for the no-title window feature to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_meeting_activity);
        mContext = this;
        // Every account value read later comes from this preferences file: the own number, user
        // name, token, extension, icon and pid.
        mprePreference = getSharedPreferences("mference", Context.MODE_PRIVATE);
        // The order matters. initLine and initData use views found in initView, and initData
        // starts with initDataTime, which writes tv_picktime.
        initView();
        initLine();
        initData();
    }

    private void initView() {
        // The popup and both pages are inflated detached, so their children must be looked up on
        // these views rather than through the activity's findViewById.
        pop_dial_view = LayoutInflater.from(mContext).inflate(R.layout.select_data_and_time, null);
        v_paper = LayoutInflater.from(mContext).inflate(R.layout.viewpaper_newmeeting, null);
        v_paper1 = LayoutInflater.from(mContext).inflate(R.layout.viewpaper_newmeeting, null);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        pop_dial = makePopupWindow(pop_dial_view);
        iconBack = (ImageView) findViewById(R.id.iocn_arrow_new);
        rg_main = (RadioGroup) findViewById(R.id.rg_main);
        bt_launch_ok = (Button) findViewById(R.id.bt_launch_ok);
        gv_members = (GridView) v_paper.findViewById(R.id.gv_members);
        et_theme = (EditText) v_paper.findViewById(R.id.et_theme);
        tv_count = (TextView) v_paper.findViewById(R.id.tv_count);

        ll_begin_time = (LinearLayout) v_paper1.findViewById(R.id.ll_begin_time);
        isSendSMS = (RelativeLayout) v_paper1.findViewById(R.id.rl_isend_sms);
        tv_picktime = (TextView) v_paper1.findViewById(R.id.tv_picktime);
        gv_members1 = (GridView) v_paper1.findViewById(R.id.gv_members);
        et_theme1 = (EditText) v_paper1.findViewById(R.id.et_theme);
        tv_count1 = (TextView) v_paper1.findViewById(R.id.tv_count);
        bt_swicht = (CheckBox) v_paper1.findViewById(R.id.bt_swicht);
        ve_line = v_paper1.findViewById(R.id.ve_line);
        // Only page 1's copies of these separators are made visible; page 0 keeps the layout's
        // default.
        ve_line.setVisibility(View.VISIBLE);
        ve_line1 = v_paper1.findViewById(R.id.ve_line1);
        ve_line1.setVisibility(View.VISIBLE);

        tv_title = (TextView) findViewById(R.id.tv_title);

        date_pick = (DataAndTimePickerView) pop_dial_view.findViewById(R.id.date_pick);

    }

    //强制修改分割线宽度
    private void initLine() {
        v_line = findViewById(R.id.v_line);
        // Converts dp to px with rounding. At density 2.0 the bar is (int)(3*2+0.5)=6 px high,
        // (int)(112*2+0.5)=224 px wide, and its top margin is (int)(37*2+0.5)=74 px.
        float scale = getResources().getDisplayMetrics().density;
        height = (int) (3 * scale + 0.5f);
        width = (int) (112 * scale + 0.5f);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        params = new LayoutParams(width, height);
        // Puts the bar's right edge at the screen centre. On a 1080 px wide screen left_px = 540 -
        // 224 = 316, and one full page of scroll moves it to 540, just right of centre.
        left_px = metric.widthPixels / 2 - width;
        top_px = (int) (37 * scale + 0.5f);
        params.setMargins(left_px, top_px, 0, 0);
        v_line.setLayoutParams(params);
    }

    private void initData() {

        initDataTime();
        // Extras are read with no null check, so the screen has to be started with an extras
        // bundle.
        Bundle bundle = getIntent().getExtras();
        neworrevise = bundle.getString("neworrevise");
        iconBack.setOnClickListener(nListener);
        bt_launch_ok.setOnClickListener(nListener);
        tv_picktime.setOnClickListener(nListener);
        rg_main.setOnCheckedChangeListener(this);
        date_pick.setOnDateAndTimeChangeListrner(this);

        // Created before both branches, so the revise and renew loaders fill the same instance
        // that the adapter below wraps.
        meetingMembers = new ArrayList<MeetingMember>();
        // Both edit modes load the stored meeting and its members, select the reservation option
        // and disable the first radio child. They differ here only in the title, and later in
        // whether the request is sent as an update.
        if ("revise".equals(neworrevise)) {
            meetingId = getIntent().getExtras().getString("meetingId");
            meetingListBean = MeetingDbUtils.getMeetingById(this, meetingId);
            meetingMembers.addAll(MeetingDbUtils.selectMeetingMembers(this, meetingId));
            et_theme.setText(meetingListBean.getTheme());
            et_theme1.setText(meetingListBean.getTheme());
            tv_picktime.setText(meetingListBean.getStartTime());
            // The stored flag uses "0" for sending SMS, matching the "0"/"1" that handler writes
            // from the same switch.
            bt_swicht.setChecked(meetingListBean.getIsSendEms().equals("0"));
            rg_main.check(R.id.rbt_reservation_meeting);
            rg_main.getChildAt(0).setEnabled(false);
            tv_title.setText("修改会议");
            tv_count.setText("(" + meetingMembers.size() + "/8)");
            tv_count1.setText("(" + meetingMembers.size() + "/8)");
            // Seeds the shared MyApplication selections from the loaded members, so the chooser
            // and the later save step start from them.
            sortmembers(meetingMembers);
        } else if ("renew".equals(neworrevise)) {
            meetingId = getIntent().getExtras().getString("meetingId");
            meetingListBean = MeetingDbUtils.getMeetingById(this, meetingId);
            meetingMembers.addAll(MeetingDbUtils.selectMeetingMembers(this, meetingId));
            et_theme.setText(meetingListBean.getTheme());
            et_theme1.setText(meetingListBean.getTheme());
            tv_picktime.setText(meetingListBean.getStartTime());
            bt_swicht.setChecked(meetingListBean.getIsSendEms().equals("0"));
            rg_main.check(R.id.rbt_reservation_meeting);
            rg_main.getChildAt(0).setEnabled(false);
            tv_title.setText("重新发起会议");
            tv_count.setText("(" + meetingMembers.size() + "/8)");
            tv_count1.setText("(" + meetingMembers.size() + "/8)");
            sortmembers(meetingMembers);
        }
        // One adapter serves both grids, so a single notifyDataSetChanged refreshes both pages.
        newMeetingMemberAdapter = new NewMeetingMemberAdapter(getBaseContext(), meetingMembers);
        gv_members.setAdapter(newMeetingMemberAdapter);
        gv_members.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the cell whose index equals the member count, one past the last member,
                // opens the chooser; taps on member cells do nothing. The chooser's result code 1
                // is handled in onActivityResult.
                if (position == meetingMembers.size()) {
                    Intent intent = new Intent(mContext, ChoiceMeegtingActivity.class);
                    intent.putExtra("choicetype", "new");
                    startActivityForResult(intent, 0);
                }
            }
        });
        gv_members1.setAdapter(newMeetingMemberAdapter);
        gv_members1.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == meetingMembers.size()) {
                    Intent intent = new Intent(mContext, ChoiceMeegtingActivity.class);
                    intent.putExtra("choicetype", "new");
                    startActivityForResult(intent, 0);
                }
            }
        });

        et_theme.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps send_content current. setText in onPageSelected also fires this watcher,
                // which rewrites the same value.
                send_content = et_theme.getText().toString();

            }
        });
        et_theme1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                send_content = et_theme1.getText().toString();

            }
        });
        views = new ArrayList<View>();
        views.add(v_paper);
        views.add(v_paper1);
        // Page 0 is the immediate form and page 1 the reservation form. These indices match the
        // radio mapping in onCheckedChanged and onPageSelected.
        meetingViewPagerAdapter = new NewMeetingViewPagerAdapter(views);
        viewPager.setAdapter(meetingViewPagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
    }

    /**
     * Splits members by type into the three shared MyApplication selections. Type "0" are company
     * contacts other than the user's own number (preference "name"), type "1" are local contacts
     * keyed by subext, and type "2" are other numbers; any other type is dropped. The setters run
     * on every pass with the same list objects, so what remains is the full split.
     */
    private void sortmembers(List<MeetingMember> meetingMembers) {
        List<MeetingMember> companychecked = new ArrayList<MeetingMember>();
        List<MeetingMember> othernumbers = new ArrayList<MeetingMember>();
        Map<String, MeetingMember> localcheckedlist = new HashMap<String, MeetingMember>();
        for (MeetingMember member : meetingMembers) {
            if (member.getType().equals("0") && !member.getNumber().equals(mprePreference.getString("name", ""))) {
                companychecked.add(member);
            } else if (member.getType().equals("1")) {
                localcheckedlist.put(member.getSubext(), member);
            } else if (member.getType().equals("2")) {
                othernumbers.add(member);
            }
            MyApplication.getInstance().setCompanychecked(companychecked);
            MyApplication.getInstance().setOthernumbers(othernumbers);
            MyApplication.getInstance().setLocalcheckedlist(localcheckedlist);
        }
    }

    public OnClickListener nListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.iocn_arrow_new:
                    // Clears the shared selections before leaving, so a later visit does not start
                    // with this screen's picks. onKeyDown does the same for the hardware back key.
                    MyApplication.getInstance().getCompanychecked().clear();
                    MyApplication.getInstance().getLocalcheckedlist().clear();
                    MyApplication.getInstance().getOthernumbers().clear();
                    finish();
                    break;
                case R.id.bt_launch_ok:
                    // Accepts 1 to 8 members. Nine or more shows the limit toast, and zero shows
                    // the empty-list toast.
                    if (meetingMembers.size() > 0 && meetingMembers.size() < 9) {
                        String userNumber = "";
                        String type = "";
                        // Joins numbers with "-" and marks every member as type "0" whatever its
                        // own type. For example, members A, B, C give userNumber "A-B-C" and type
                        // "0-0-0".
                        for (MeetingMember member : meetingMembers) {
                            if (userNumber.equals("")) {
                                userNumber = userNumber + member.getNumber();
                                type = type + "0";
                            } else {
                                userNumber = userNumber + "-" + member.getNumber();
                                type = type + "-" + "0";
                            }
                        }

                        if (meetingstatus) {
                            String theme = send_content.length() > 0 ? send_content : "";
                            createnewmeetingnow(userNumber, type, theme);
                        } else {
                            // The picked text has the form "yyyy-MM-dd HH:mm", so ":00" is
                            // appended to fit the seconds pattern below. The same value is sent as
                            // starttime.
                            String starttime = tv_picktime.getText().toString() + ":00";
                            SimpleDateFormat format = new SimpleDateFormat(

                                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            Date startDate = null;
                            try {
                                startDate = format.parse(starttime);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            long difference = startDate.getTime() - new Date().getTime();
                            // The start must be strictly between 540,000 ms (9 minutes) and
                            // 604,800,000 ms (7 days) from now. A time 30 minutes ahead gives
                            // about 1,800,000 and is accepted.
                            if (difference > 9 * 60 * 1000 && difference < 7 * 24 * 60 * 60 * 1000) {
                                // The user name is sent only when the SMS switch is on; otherwise
                                // an empty string goes out.
                                String username = bt_swicht.isChecked() ? mprePreference.getString("username", "") : "";
                                String theme = send_content.length() > 0 ? send_content : "";
                                createnewmeetinglater(mprePreference.getString("name", ""), starttime, username, theme, meetingMembers);
                            } else {
                                Toast.makeText(getBaseContext(), "只能发起当前时间10分钟后至一周内的预约会议", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else if (meetingMembers.size() > 8) {
                        Toast.makeText(getBaseContext(), "易总机电话会议最多支持8方会议，请修改参会人数，谢谢！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getBaseContext(), "与会人员不能为空！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.tv_picktime:
                    // Opens the date picker sheet at the bottom of the window. A second tap while
                    // it is showing does nothing.
                    if (!pop_dial.isShowing()) {
                        pop_dial.showAtLocation(bt_launch_ok, Gravity.BOTTOM, 0, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page tracking: onPageStart in onResume pairs with onPageEnd here, both under
        // TAG.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rbt_immediate_meeting:

                viewPager.setCurrentItem(0);
                if (ll_begin_time.isShown()) {
                    ll_begin_time.setVisibility(View.GONE);
                    isSendSMS.setVisibility(View.GONE);
                }
                meetingstatus = true;
                break;
            case R.id.rbt_reservation_meeting:
                viewPager.setCurrentItem(1);
                if (!ll_begin_time.isShown()) {
                    ll_begin_time.setVisibility(View.VISIBLE);
                    isSendSMS.setVisibility(View.VISIBLE);
                }
                meetingstatus = false;
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (resultCode) {
            case 1:
                int companychecked = data.getExtras().getInt("companychecked");
                int otherchecked = data.getExtras().getInt("otherchecked");
                int localchecked = data.getExtras().getInt("localchecked");
                boolean unchecked = data.getExtras().getBoolean("unchecked");
                if (meetingMembers.size() > 0) {
                    meetingMembers.clear();
                }
                if (!unchecked) {
                    // The user's own entry is built from preferences each time rather than taken
                    // from the shared lists, which sortmembers keeps it out of.
                    MeetingMember myself = new MeetingMember();
                    myself.setName(mprePreference.getString("username", ""));
                    myself.setNumber(mprePreference.getString("name", ""));
                    myself.setType("0");
                    myself.setHeadicon(mprePreference.getString("iconName", ""));
                    myself.setSubext(mprePreference.getString("subext", ""));
                    meetingMembers.add(myself);
                    if (companychecked > 0) {
                        meetingMembers.addAll(MyApplication.getInstance().getCompanychecked());
                    }
                    if (localchecked > 0) {
                        showchecked();
                    }
                    if (otherchecked > 0) {
                        meetingMembers.addAll(MyApplication.getInstance().getOthernumbers());
                    }
                }
                tv_count.setText("(" + meetingMembers.size() + "/8)");
                tv_count1.setText("(" + meetingMembers.size() + "/8)");
                newMeetingMemberAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    /**
     * Appends the local picks in the map's iteration order, which a HashMap does not tie to the
     * order of selection.
     */
    private void showchecked() {
        Map<String, MeetingMember> checkedlist = MyApplication.getInstance().getLocalcheckedlist();
        for (String key : checkedlist.keySet()) {
            meetingMembers.add(checkedlist.get(key));
        }
    }

    /**
     * Shows the app-wide meeting dialog and starts its animation on the main thread, then sends
     * the request on a new thread. The reply reaches the UI only through handler messages.
     */
    private void createnewmeetingnow(final String userNumber, final String type, final String theme) {
        MyApplication.getInstance().ShowMeetingDialog();
        MyApplication.getInstance().new_loading_drawable.start();
        new Thread(new Runnable() {

            @Override
            public void run() {
                String token = mprePreference.getString("accessToken", "");
                // The endpoint is built from the service_path string resource, and the token goes
                // in postToken's third argument as "token=...".
                final String path = getResources().getString(R.string.service_path) + "/cloudClient/conference/outsideConference.do";
                Map<String, String> params = new HashMap<String, String>();
                // Sends operateType "2" with an empty bcId; the reservation request uses "0" or
                // "1" for the same key.
                params.put("operateType", "2");
                params.put("userNumber", userNumber);
                params.put("type", type);
                params.put("bcId", "");
                params.put("theme", theme);
                params.put("enterprise_phone", mprePreference.getString("erpext", ""));
                String result;
                try {
                    result = HttpClientUtils.postToken(path, params, "token=" + token);
                    Log.i("hdd", "即时会议参数" + params.toString() + "**结果" + result);
                    JSONObject jobject = new JSONObject(result);
                    String status = jobject.getString("status");
                    // On status "0" the data field is a JSON array encoded as a string. Its first
                    // element supplies the meeting id and room id, which go to handler in the
                    // message bundle. Status "1" maps to FAIL and "3" to FAIL_NOSOUCE.
                    if (status.equals("0")) {
                        JSONObject object = new JSONArray(jobject.getString("data")).getJSONObject(0);
                        String meetingId = object.getString("meeting_identifying");
                        String meetingroomId = object.getString("meeting_boardroomid");
                        Message message = new Message();
                        message.what = SUCCESS;
                        Bundle bundle = new Bundle();
                        bundle.putString("meetingId", meetingId);
                        bundle.putString("meetingroomId", meetingroomId);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else if (status.equals("1")) {
                        handler.sendEmptyMessage(FAIL);
                    } else if (status.equals("3")) {
                        handler.sendEmptyMessage(FAIL_NOSOUCE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(FAIL);
                }

            }

        }).start();

    }

    /**
     * Books or updates a reservation. The request lists the initiator in mumberphone1 and the
     * other members in mumberphone2 to mumberphone8.
     */
    private void createnewmeetinglater(final String initiatorphonenumber, final String starttime, final String userName, final String theme, final List<MeetingMember> meetingMembers) {
        // Working on a copy lets the worker thread drop the user's own entry without changing the
        // list the grids show.
        final List<MeetingMember> cmeetingMembers = new ArrayList<MeetingMember>(meetingMembers);// 副本：线程里去掉自己，不动界面上的列表
        // Counted before the user is removed, so it includes the initiator: [self, A, B] gives
        // "3".
        final String cmumbernum = cmeetingMembers.size() + "";
        progressDialog = ProgressDialog.show(mContext, "提示", "预约会议发起中，请稍候...");
        new Thread(new Runnable() {

            @Override
            public void run() {
                String token = mprePreference.getString("accessToken", "");
                final String path = getResources().getString(R.string.service_path) + "/cloudClient/conference/reservationmeeting.do";
                Map<String, String> params = new HashMap<String, String>();
                params.put("initiatorphonenumber", initiatorphonenumber);
                params.put("starttime", starttime);
                params.put("userName", userName);
                params.put("theme", theme);
                params.put("mumbernum", cmumbernum);
                params.put("mumberphone1", initiatorphonenumber);
                params.put("enterprise_phone", mprePreference.getString("erpext", ""));
                // Only revise sends meetingId, with operateType "1". Renew and new bookings both
                // send "0" and get a fresh id back.
                if ("revise".equals(neworrevise)) {
                    params.put("meetingId", meetingId);
                    params.put("operateType", "1");
                } else {
                    params.put("operateType", "0");
                }


                MeetingMember myself = new MeetingMember();
                myself.setName(mprePreference.getString("username", ""));
                myself.setNumber(mprePreference.getString("name", ""));
                myself.setType("0");
                myself.setHeadicon(mprePreference.getString("iconName", ""));
                myself.setSubext(mprePreference.getString("subext", ""));
                // Removal relies on MeetingMember.equals matching this freshly built entry against
                // the one already in the list. If nothing matches, the copy is left unchanged.
                cmeetingMembers.remove(myself);
                // Fills the slots in list order and sends empty strings for the rest. After
                // removal, [A, B] gives mumberphone2 A, mumberphone3 B and empty mumberphone4 to
                // mumberphone8; only the first seven entries are used.
                if (cmeetingMembers.size() > 0) {
                    params.put("mumberphone2", cmeetingMembers.get(0).getNumber());
                } else {
                    params.put("mumberphone2", "");
                }
                if (cmeetingMembers.size() > 1) {
                    params.put("mumberphone3", cmeetingMembers.get(1).getNumber());
                } else {
                    params.put("mumberphone3", "");
                }
                if (cmeetingMembers.size() > 2) {
                    params.put("mumberphone4", cmeetingMembers.get(2).getNumber());
                } else {
                    params.put("mumberphone4", "");
                }
                if (cmeetingMembers.size() > 3) {
                    params.put("mumberphone5", cmeetingMembers.get(3).getNumber());
                } else {
                    params.put("mumberphone5", "");
                }
                if (cmeetingMembers.size() > 4) {
                    params.put("mumberphone6", cmeetingMembers.get(4).getNumber());
                } else {
                    params.put("mumberphone6", "");
                }
                if (cmeetingMembers.size() > 5) {
                    params.put("mumberphone7", cmeetingMembers.get(5).getNumber());
                } else {
                    params.put("mumberphone7", "");
                }
                if (cmeetingMembers.size() > 6) {
                    params.put("mumberphone8", cmeetingMembers.get(6).getNumber());
                } else {
                    params.put("mumberphone8", "");
                }
                String result;
                try {
                    result = HttpClientUtils.postToken(path, params, "token=" + token);
                    Log.i("hdd", "预约会议参数" + params.toString() + "**结果" + result);
                    JSONObject jobject = new JSONObject(result);
                    // data is read before status, so a reply without it falls into the catch and
                    // becomes FAIL. For a new booking the id is the data string itself, and the
                    // literal text "null" counts as failure. An update ignores it and keeps the
                    // stored meetingId.
                    String meetingId = jobject.getString("data");
                    String status = jobject.getString("status");
                    if (status.equals("0")) {
                        if ("revise".equals(neworrevise)) {
                            handler.sendEmptyMessage(SUCCESS);
                        } else {
                            if ("null".equals(meetingId)) {
                                handler.sendEmptyMessage(FAIL);
                            } else {
                                Message message = new Message();
                                message.what = SUCCESS;
                                Bundle bundle = new Bundle();
                                bundle.putString("meetingId", meetingId);
                                // Reservations have no room id here, so an empty string is passed
                                // on and stored.
                                bundle.putString("meetingroomId", "");
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }
                        }

                    } else {
                        handler.sendEmptyMessage(FAIL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("hdd", "预约会议返回" + e);
                    handler.sendEmptyMessage(FAIL);
                }
            }

        }).start();
    }

    /**
     * Created on the main thread while the activity is constructed, so its messages run on the UI
     * thread. The worker threads use it for every dialog, toast, database and navigation step.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    // progressDialog is set only by createnewmeetinglater; the null check covers
                    // the immediate path.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String meetingId = "";
                    String meetingroomId = "";
                    // In revise mode the stored member rows are deleted first, so the inserts
                    // below replace them rather than add to them.
                    if ("revise".equals(neworrevise)) {
                        Toast.makeText(mContext, "会议修改成功", Toast.LENGTH_SHORT).show();
                        meetingId = NewMeetingActivity.this.meetingId;
                        MeetingDbUtils.deleteAllMeetingMemberById(mContext, meetingId);
                    } else {
                        Toast.makeText(mContext, "会议发起成功", Toast.LENGTH_SHORT).show();
                        Bundle bundle = msg.getData();
                        meetingId = bundle.getString("meetingId");
                        meetingroomId = bundle.getString("meetingroomId");

                    }

                    // 存数据库
                    String theme = (send_content.length() > 0 ? send_content : "");
                    // Members are saved from the MyApplication selections rather than from
                    // meetingMembers, with the user's own entry put at the front of the company
                    // list.
                    List<MeetingMember> companychecked = MyApplication.getInstance().getCompanychecked();
                    Map<String, MeetingMember> localchecked = MyApplication.getInstance().getLocalcheckedlist();
                    List<MeetingMember> othernumbers = MyApplication.getInstance().getOthernumbers();
                    MeetingMember myself = new MeetingMember();
                    myself.setName(mprePreference.getString("username", ""));
                    myself.setNumber(mprePreference.getString("name", ""));
                    myself.setType("0");
                    myself.setHeadicon(mprePreference.getString("iconName", ""));
                    myself.setSubext(mprePreference.getString("subext", ""));
                    companychecked.add(0, myself);
                    if (companychecked.size() > 0) {
                        MeetingDbUtils.insertMeetingMembers(mContext, meetingId, companychecked);
                    }
                    if (othernumbers.size() > 0) {
                        MeetingDbUtils.insertMeetingMembers(mContext, meetingId, othernumbers);
                    }
                    if (localchecked.size() > 0) {
                        List<MeetingMember> localmembers = new ArrayList<MeetingMember>();
                        for (String key : localchecked.keySet()) {
                            localmembers.add(localchecked.get(key));
                        }
                        MeetingDbUtils.insertMeetingMembers(mContext, meetingId, localmembers);
                    }
                    // Clears the shared selections after the save, as the back paths do.
                    MyApplication.getInstance().getCompanychecked().clear();
                    MyApplication.getInstance().getLocalcheckedlist().clear();
                    MyApplication.getInstance().getOthernumbers().clear();
                    if (meetingstatus) {// 当前会议
                        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                        // Immediate meetings are stored with the current time in "yyyy-MM-dd
                        // HH:mm" form and then open the ongoing-meeting screen with both ids.
                        MeetingDbUtils.insertMeetings(mContext, meetingId, meetingroomId, theme, mprePreference.getString("username", ""), sp.format(new Date()), "0", "0", mprePreference.getString("pid", ""), "1");
                        Intent immediate = new Intent(mContext, MeetingOnGoingActivity.class);
                        immediate.putExtra("meetingId", meetingId);
                        immediate.putExtra("meetingroomId", meetingroomId);
                        startActivity(immediate);
                    } else {// 预约会议
                        if ("revise".equals(neworrevise)) {
                            // Revise replaces the meeting row by a delete and an insert under the
                            // same id. The SMS column gets "0" when the switch is on and "1" when
                            // it is off, which is the form initData reads back.
                            MeetingDbUtils.deletMeeting(mContext, meetingId);
                        }
                        MeetingDbUtils.insertMeetings(mContext, meetingId, meetingroomId, theme, mprePreference.getString("username", ""), tv_picktime.getText().toString(), bt_swicht.isChecked() ? "0" : "1", "1", mprePreference.getString("pid", ""), "0");
                    }
                    NewMeetingActivity.this.finish();
                    break;
                case FAIL:
                    // Both failure paths stop the shared loading animation if it is running, close
                    // the app dialog and the reservation progress dialog, and differ in the toast
                    // text. Only FAIL checks the drawable for null first.
                    if (MyApplication.getInstance().new_loading_drawable != null && MyApplication.getInstance().new_loading_drawable.isRunning()) {
                        MyApplication.getInstance().new_loading_drawable.stop();
                    }
                    MyApplication.getInstance().DialogDismiss();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(mContext, "会议发起失败", Toast.LENGTH_SHORT).show();
                    break;
                case FAIL_NOSOUCE:
                    if (MyApplication.getInstance().new_loading_drawable.isRunning()) {
                        MyApplication.getInstance().new_loading_drawable.stop();
                    }
                    MyApplication.getInstance().DialogDismiss();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(mContext, "会议室忙,请稍候重试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
    };

    private PopupWindow makePopupWindow(View view) {
        // Created non-focusable, then made focusable below. With a background drawable set,
        // touches outside close the popup.
        PopupWindow pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
        pop.setAnimationStyle(android.R.style.Animation_Dialog);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        return pop;
    }

    @Override
    public void onDateAndTimeChange(String[] changeDate) {
        tv_picktime.setText(changeDate[0] + "-" + changeDate[1] + "-" + changeDate[2] + " " + changeDate[3] + ":"
                + changeDate[4]);
    }

    private void initDataTime() {
        // Defaults the start to 600,000 ms (ten minutes) ahead, inside the window the confirm step
        // accepts. Calendar months start at 0, hence the +1, and %02d pads so 9:05 shows as
        // "09:05".
        Long curMils = new Date().getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(curMils + 60 * 1000 * 10);
        tv_picktime.setText(calendar.get(Calendar.YEAR) + "-"
                + (String.format("%02d", calendar.get(Calendar.MONTH) + 1)) + "-"
                + (String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))) + " "
                + (String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY))) + ":"
                + (String.format("%02d", calendar.get(Calendar.MINUTE))));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, back included. Back first clears the shared selections and
        // finishes, like the on-screen arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyApplication.getInstance().getCompanychecked().clear();
            MyApplication.getInstance().getLocalcheckedlist().clear();
            MyApplication.getInstance().getOthernumbers().clear();
            finish();
        }
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Slides the indicator one bar width per page. With left_px 316 and width 224, halfway
        // between pages (position 0, offset 0.5) gives 316 + 112 = 428.
        int leftPx = (int) (left_px + width * (position + positionOffset));
        params.setMargins(leftPx, top_px, 0, 0);
        v_line.setLayoutParams(params);
    }

    @Override
    public void onPageSelected(int position) {
        // Maps the page to its radio button and copies the shared theme into that page's field.
        // rg_main.check then runs onCheckedChanged, which sets meetingstatus; id stays 0 for any
        // other position.
        int id = 0;
        switch (position) {
            case 0:
                id = R.id.rbt_immediate_meeting;
                et_theme.setText(send_content);
                et_theme.requestFocus();
                break;
            case 1:
                id = R.id.rbt_reservation_meeting;
                et_theme1.setText(send_content);
                et_theme1.requestFocus();
                break;
            default:
                break;
        }
        rg_main.check(id);
    }
}
