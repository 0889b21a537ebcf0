/*
 * Shows one contact's name, number, head image and call history, and starts calls to that contact.
 * onCreate reads call_type and pid from the "mference" preferences and the contact fields from
 * intent extras, then fills the header views. It queries the recentlyrecord table on a worker
 * thread, and the handler puts the result into the list on the main thread. Tapping the call image
 * picks SingleCall or DoubleCall and then opens CallInterfaceActivity through SetStart or
 * SetStartL. Tapping the head image opens ImageShowActivity.
 */
package com.synerex.phonecloudplatform.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.phonecloudplatform.CallInterfaceActivity;
import com.synerex.phonecloudplatform.ImageShowActivity;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.adapter.TongAdapter;
import com.synerex.phonecloudplatform.bean.CallBean;
import com.synerex.phonecloudplatform.bean.RecordsInfo;
import com.synerex.phonecloudplatform.db.CompanyInfoDbHelper;
import com.synerex.phonecloudplatform.db.RecentlyRecordsUtils;
import com.synerex.phonecloudplatform.utils.DoubleCallBase;
import com.synerex.phonecloudplatform.utils.ImgLoaderU;
import com.synerex.phonecloudplatform.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TongActivity extends BaseActivity implements OnClickListener {

    /**
     * Message codes the worker thread sends to handler; ERROR falls into the default case and
     * leaves the list empty.
     */
    private static final int SUCCESS = 0;

    private static final int ERROR = 1;

    /**
     * Written by the worker thread and read by handler only after SUCCESS arrives, so the message
     * hand-off orders the write before the read.
     */
    private List<RecordsInfo> recordinfos = new ArrayList<RecordsInfo>();

    private ListView lv_records;

    private TongAdapter tongAdapter;

    private ImageView iv_back, detailsCall, iv_icon;

    private TextView tv_name, tv_number;

    /**
     * pid comes from preferences and filters history by loginuser; the other strings come from the
     * intent extras of the opening screen.
     */
    private String name, number, snumber, headicon, pid, lnumber, call_type;

    private SharedPreferences mprePreferences;

    private ImageLoader imageLoader;

    private DisplayImageOptions options;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tong_xml);
        mContext = this;
        mprePreferences = this.getSharedPreferences("mference", Context.MODE_PRIVATE);
        call_type = mprePreferences.getString("call_type", "");
        pid = mprePreferences.getString("pid", "");
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_number = (TextView) findViewById(R.id.tv_number);

        iv_icon = (ImageView) findViewById(R.id.img_head_tupian);
        iv_icon.setOnClickListener(this);
        name = getIntent().getStringExtra("name");
        number = getIntent().getStringExtra("number");
        snumber = getIntent().getStringExtra("snumber");
        headicon = getIntent().getStringExtra("headicon");
        lnumber = getIntent().getStringExtra("lnumber");

        tv_name.setText(name);
        // snumber takes priority; otherwise the number line is hidden when it equals the name, as
        // for a caller whose name is just the number.
        if (snumber != null) {
            tv_number.setText(snumber);
        } else {

            if (number.equals(name)) {
                tv_number.setVisibility(View.GONE);
            } else {
                tv_number.setText(number);
            }
        }

        imageLoader = ImgLoaderU.getImageLoader(this);// imageLoader对象
        options = ImgLoaderU.getOptions();

        // Only the literal string "null" selects the default drawable; otherwise the cached file
        // name is cut from headicon, e.g. "12_abc.png" gives iconimg/abc.JPG.
        if (!"null".equals(headicon)) {
            imageLoader.displayImage("file://" + getDir("iconimg",
                    MODE_PRIVATE).getPath() + "/" + StringIntercept(headicon) + ".JPG", iv_icon, options);
        } else {
            imageLoader.displayImage("drawable://" + R.drawable.peo, iv_icon, options);
        }

        iv_back = (ImageView) findViewById(R.id.iocn_arrow_new);
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        lv_records = (ListView) findViewById(R.id.lv_tong);
        // The database query runs off the main thread; the list view is only touched later, inside
        // handler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    recordinfos = findRecords(name, pid);
                    handler.sendEmptyMessage(SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(ERROR);
                }

            }

        }).start();

        detailsCall = (ImageView) findViewById(R.id.img_details_call);
        detailsCall.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DoubleCallBase callBase = new DoubleCallBase();
                // call_type "2" uses SingleCall with the context and opens no call screen here;
                // any other value uses DoubleCall followed by the call screen.
                if ("2".equals(call_type)) {
                    callBase.SingleCall(number, mContext);
                } else {

                    // A non-empty lnumber sends all five contact fields; otherwise the branch
                    // depends on number length, and lengths other than 5, 7, 8 or 11 start no
                    // call.
                    if (lnumber != null && !"".equals(lnumber)) {
                        callBase.DoubleCall(number);
                        SetStart(name, number, headicon, snumber, lnumber);
                    } else {
                        if (number.length() == 5) {
                            callBase.DoubleCall(number);
                            if ("".equals(name) || "null".equals(name) || name == null) {
                                SetStartL(name, number);
                            } else {
                                SetStartL(name, number);
                            }
                        } else if (number.length() == 7 || number.length() == 8) {
                            callBase.DoubleCall(number);
                            SetStartL(name, number);
                        } else if (number.length() == 11) {
                            // For an 11-digit number that IsMobiPhoneNum rejects, the number is
                            // also passed as the displayed name.
                            Boolean flag = Utils.IsMobiPhoneNum(number);
                            if (flag) {
                                callBase.DoubleCall(number);
                                SetStartL(name, number);
                            } else {
                                callBase.DoubleCall(number);
                                SetStartL(number, number);
                            }

                        }
                    }
                }
            }

        });
    }

    // 打开拨号界面
    private void SetStart(String name, String number, String piconName, String snumber, String lnumber) {
        // The bean travels as a Serializable extra under the key "CompanyFragment", which
        // CallInterfaceActivity must read with the same key.
        CallBean mBean = new CallBean();
        mBean.setName(name);
        mBean.setNumber(number);
        mBean.setPicon(piconName);
        mBean.setSnumber(snumber);
        mBean.setLnumber(lnumber);
        Intent intent = new Intent(this, CallInterfaceActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("CompanyFragment", mBean);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    /**
     * Same hand-off as SetStart but fills only name and number, leaving the picture and the other
     * numbers unset.
     */
    private void SetStartL(String name, String number) {
        CallBean mBean = new CallBean();
        mBean.setNumber(number);
        mBean.setName(name);
        Intent intent = new Intent(this, CallInterfaceActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("CompanyFragment", mBean);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    /**
     * Selects status, begintime and duration for rows matching both name and loginuser, newest
     * first; the getString indexes 0 to 2 follow that column order. No matching rows yields an
     * empty list.
     */
    private List<RecordsInfo> findRecords(String name, String pid) {
        List<RecordsInfo> infos = new ArrayList<RecordsInfo>();

        SQLiteDatabase db = CompanyInfoDbHelper.Instance(TongActivity.this);

        Cursor c = db
                .query("recentlyrecord", new String[] {
                        "status",
                        "begintime", "duration"
                }, "name=? and loginuser=? ", new String[] {
                    name, pid
                }, null, null,
                        "begintime desc");

        // moveToFirst is false for an empty result, so the loop is skipped and the cursor and
        // database are still closed.
        if (c.moveToFirst()) {

            for (int i = 0; i < c.getCount(); i++) {
                RecordsInfo recordsInfo = new RecordsInfo();
                c.moveToPosition(i);
                recordsInfo.setStatus(c.getString(0));
                recordsInfo.setBegintime(c.getString(1));
                recordsInfo.setDuration(c.getString(2));
                infos.add(recordsInfo);
            }
        }
        c.close();
        db.close();

        return infos;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * handleMessage runs where the ListView may be changed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SUCCESS:
                tongAdapter = new TongAdapter(recordinfos, getBaseContext());
                lv_records.setAdapter(tongAdapter);
                break;

            default:
                break;
            }

        }
    };

    /**
     * Returns the text between the first "_" and the first "."; with no underscore indexOf gives
     * -1, so "abc.jpg" yields "abc". With no dot, or a dot before the underscore, substring throws
     * StringIndexOutOfBoundsException.
     */
    private String StringIntercept(String str) {
        int i = str.indexOf("_") + 1;
        int j = str.indexOf(".");
        return str.substring(i, j);
    }

    /**
     * Only iv_icon registers this activity as its listener; the pid looked up by number here hides
     * the pid field.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mContext, ImageShowActivity.class);
        String pid = RecentlyRecordsUtils.selectpidfromdb(mContext, number);
        intent.putExtra("imgshow", headicon);
        intent.putExtra("pid", pid);
        intent.putExtra("phonenumber", number);
        intent.setClass(mContext, ImageShowActivity.class);
        mContext.startActivity(intent);
    }
}
