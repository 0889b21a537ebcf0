/*
 * Shows a contact's avatar full screen and refreshes it from the server. onCreate reads the icon
 * name, staff id and number from the Intent. showicon then picks the best local image: the large
 * copy, else the small copy, else a bundled default. Imageload posts to the server on a worker
 * thread, and on status 0 the decoded image is written to both the large and small folders. The
 * handler then redisplays it on the main thread, updates the stored records and broadcasts the
 * change. Any touch closes the screen.
 */
package com.synerex.phonecloudplatform;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.synerex.phonecloudplatform.db.RecentlyRecordsUtils;
import com.synerex.phonecloudplatform.net.HttpClientUtils;
import com.synerex.phonecloudplatform.utils.Base64Coder;
import com.synerex.phonecloudplatform.utils.ImgLoaderU;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ImageShowActivity extends Activity {
	private ImageView imageShow;
	private String iconName;
	private String picName;
	private String bigpicName;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private String picpath;// 存放头像的文件夹路径，用于拼接固定路径
	/**
	 * Folder for large avatars; files here use the same names as in picpath.
	 */
	private String bigpicpath;
	private String pid;
	private String phonenumber;// 获取拨打电话的号码
	/**
	 * File name returned by the server; written by the worker thread, read later in handleMessage.
	 */
	private String picname;
	private SharedPreferences mprePreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);
		imageShow = (ImageView) findViewById(R.id.img_show);
		Intent intent = getIntent();
		imageLoader = ImgLoaderU.getImageLoader(this);
		options = ImgLoaderU.getOptionsTrue();
		// Holds the accessToken sent with the download request.
		mprePreferences = getSharedPreferences("mference",MODE_APPEND);
		// getDir creates the folder when it does not yet exist.
		picpath = getDir("iconimg", MODE_PRIVATE).getPath();
		bigpicpath = getDir("iconimg_big", MODE_PRIVATE).getPath();
		iconName = intent.getStringExtra("imgshow");
		pid = intent.getStringExtra("pid");
		phonenumber = intent.getStringExtra("phonenumber");// 拿到拨打电话下面的号码
		showicon();
		Imageload(pid);

	}

	// 显示基本的头像和大头像，没有就显示默认的头像
	private void showicon() {
		// The literal text "null" marks a contact without an avatar.
		if (!"null".equals(iconName)) {// 有头像名称
			// For example an icon name "12_abc.png" resolves to picpath/abc.JPG.
			picName = "file://" + picpath + "/" + StringIntercept(iconName)
					+ ".JPG";// 显示小头像
			File f = new File(picpath + "/" + StringIntercept(iconName)
					+ ".JPG");

			bigpicName = "file://" + bigpicpath + "/" + StringIntercept(iconName)
					+ ".JPG";// 显示大头像（如果有）
			File fbigpic = new File(bigpicpath + "/"
					+ StringIntercept(iconName) + ".JPG");

			if (fbigpic.exists()) {
				imageLoader.displayImage(bigpicName, imageShow, options);
			} else if (f.exists()) {
				imageLoader.displayImage(picName, imageShow, options);
			} else {
				// 如果大小头像都没有就显示默认的大头像
				imageLoader.displayImage("drawable://" + R.drawable.peo, imageShow, options);
			}

		} else {// 没有头像名称，显示默认的大头像
			imageLoader.displayImage("drawable://" + R.drawable.peo, imageShow, options);
		}
	}

	// 获取服务端传来的大头像
	public void Imageload(final String pid) {
		// "0" is sent when no large copy exists locally; otherwise the current icon name is sent
		// as filePath.
		String picpaths = "0";

		if (!"null".equals(iconName)) {
			File fbigpic = new File(bigpicpath + "/"
					+ StringIntercept(iconName) + ".JPG");
			if (fbigpic.exists()) {// 本地有大头像
				picpaths = iconName;
			}
		}

		final String filePath = picpaths;
		// The HTTP call runs on its own thread because Android forbids network access on the main
		// thread.
		new Thread() {
			@Override
			public void run() {
				try {
					String ImageUrl = getResources().getString(R.string.service_path) + "/cloudClient/staff/downloadPic.do";

					String token = mprePreferences.getString("accessToken", "");
					Map<String, String> params = new HashMap<String, String>();

					params.put("filePath", filePath);
					params.put("bigPicFlg", "true");
					params.put("staffId", pid);

					String imgreturn = HttpClientUtils.postToken(ImageUrl,
							params, "token=" + token);

					Log.i("hdd", "path:" + filePath + "大头像返回" + imgreturn);

					// A parse error or a missing key falls into the catch below, and the screen
					// keeps its current image.
					JSONObject job = new JSONObject(imgreturn);

					if (job.getString("status").equals("0")) {
						JSONObject data = job.getJSONObject("data");

						// The response's message holds the new file name, and data.body holds the
						// image as Base64.
						picname = job.getString("message");
						StringBuilder nameBuilder = new StringBuilder();
						nameBuilder.append(StringIntercept(picname)).append(".JPG");
						String fileName = nameBuilder.toString();
						String bodys = data.getString("body");

						// The same bytes go to both folders, so showicon finds the large copy
						// first from now on.
						byte[] bt = Base64Coder.decode(bodys.toString());
						// 存放大头像
						saveFile(bt, bigpicpath, fileName);
						// 存放小头像
						saveFile(bt, picpath, fileName);

						// Display work is handed to the handler because views may only be changed
						// on the main thread.
						handler.sendEmptyMessage(0);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that builds the activity, the
	 * main thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// The server's name is adopted before showicon so the paths resolve to the newly
				// saved file.
				iconName = picname;
				showicon();
				// 获取新头像后改变图库中这个头像记录和桌面控件显示的头像
				RecentlyRecordsUtils.updataiconbypid(pid, iconName,
						getBaseContext());
				// Lets other components showing this avatar know they should refresh.
				Intent iconchage = new Intent("com.synerex.phonecloudplatform.iconchange");
				sendBroadcast(iconchage);

				break;

			}
		};
	};

	/**
	 * Writes the whole array to filePath/fileName and replaces any existing file. Errors are
	 * printed and swallowed, and the finally block closes both streams.
	 */
	public void saveFile(byte[] bfile, String filePath, String fileName) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = null;
		try {
			File dir = new File(filePath);
			if (!dir.exists() && dir.isDirectory()) {// 判断文件目录是否存在
				dir.mkdirs();
			}
			file = new File(filePath + "/" + fileName);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bfile);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the text between the first underscore and the first dot, e.g. "12_abc.png" gives
	 * "abc". It throws if there is no dot or the dot comes before the underscore.
	 */
	private String StringIntercept(String iconNames) {
		int star = iconNames.indexOf("_");
		int end = iconNames.indexOf(".");
		return iconNames.substring(star + 1, end);
	}

	protected void onStart() {
		super.onStart();
	}

	/**
	 * Any touch closes the viewer and consumes the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ImageShowActivity.this.finish();
		return true;
	}
}
