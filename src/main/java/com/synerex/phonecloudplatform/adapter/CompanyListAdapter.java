/*
 * Shows a flat list of staff, each with a round avatar, name and sub-extension. Avatars are read
 * from the private "iconimg" directory and downsampled to about 50 px before rounding. A missing
 * or unreadable file falls back to the bundled peo drawable.
 */
package com.synerex.phonecloudplatform.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.bean.CompanyInfo;
import com.synerex.phonecloudplatform.utils.ImageCircle;

import java.util.List;

public class CompanyListAdapter extends BaseAdapter {

	private List<CompanyInfo> groupData;
	private Context context;
	/**
	 * Static, so every constructor call resets the directory path used by all instances.
	 */
	private static String picpath;

	public CompanyListAdapter(Context context, List<CompanyInfo> groupData) {
		super();
		this.context = context;
		this.groupData = groupData;
		picpath = context.getDir("iconimg", Context.MODE_PRIVATE).getPath();
	}

	@Override
	public int getCount() {
		return groupData.size();
	}

	@Override
	public Object getItem(int position) {
		return groupData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHodel hodel = null;
		if (convertView == null) {
			hodel = new ViewHodel();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.company_list_item, null);
			hodel.name = (TextView) convertView.findViewById(R.id.tv_name);
			hodel.numble = (TextView) convertView.findViewById(R.id.tv_numble);
			hodel.headIcon = (ImageView) convertView.findViewById(R.id.list_img);
			hodel.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
			convertView.setTag(hodel);
		} else {
			hodel = (ViewHodel) convertView.getTag();
		}

		String fileName = groupData.get(position).getEnterprise_staff_img();

		// A literal "null" image name goes straight to the default avatar. Any other name is
		// mapped to <iconimg>/<text between "_" and ".">.JPG.
		if (!"null".equals(fileName)) {
			String headpath = picpath+ "/" + StringIntercept(fileName) + ".JPG";
			Bitmap imageBitmap = getimage(headpath);
			if(imageBitmap != null){
				hodel.headIcon
							.setImageBitmap(ImageCircle.toRoundBitmap(imageBitmap));
			} else {// 头像文件缺失或无法解码时显示默认头像，不留复用行的旧头像
				hodel.headIcon.setImageBitmap(ImageCircle.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.peo)));
			}
			
		} else {
			Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.peo);
			hodel.headIcon
					.setImageBitmap(ImageCircle.toRoundBitmap(icon));
		}

		hodel.name.setText(groupData.get(position).getEnterprise_staff_name());
		hodel.numble.setText(groupData.get(position)
				.getEnterprise_staff_subext());
		return convertView;
	}

	/**
	 * The first decode only reads the bounds. The second decode uses inSampleSize derived from the
	 * longer side divided by 50. Example: 200x100 gives 200/50 = 4, so the result is 50x25, while
	 * 40x30 keeps a sample size of 1. A missing file reports -1 sizes, so the sample size stays 1
	 * and the second decode returns null.
	 */
	private Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		
		float hh = 50f;
		float ww = 50f;
		int be = 1;

		if (w >= h && w > ww) {
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			be = (int) (newOpts.outHeight / hh);
		}
		// Guards against a sample size below 1 after the integer cast.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;

		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		return bitmap;
	}

	class ViewHodel {

		TextView name, numble;
		ImageView headIcon, iv_right;

	}

	/**
	 * Same slicing as the other adapters: "ab_cd.png" yields "cd". The name needs a "." after the
	 * first "_".
	 */
	private String StringIntercept(String str) {

		int start = str.indexOf("_") + 1;
		int end = str.indexOf(".");
		return str.substring(start, end);
	}

}
