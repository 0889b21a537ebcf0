/*
 * Lists the feedback texts, pairing each with the same fixed reply text, a fixed service icon and
 * the user's avatar. The avatar comes from the private "iconimg" directory, under the name stored
 * in the "iconName" preference. It falls back to a default drawable when that name is empty or the
 * file is missing.
 */
package com.synerex.phonecloudplatform.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.utils.ImgLoaderU;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class FeedbackAdapter extends BaseAdapter {
    
    private List<String> items;
    private Context context;
    /**
     * Reassigned on every getView call, so these fields only hold the views of the row bound last.
     */
    private TextView replyContent;
    private ImageView fLauncher,fHead;
    private ImageLoader imageLoader;
	private SharedPreferences mprePreferences;
	private DisplayImageOptions options;
	private String picName;
	@SuppressLint("SdCardPath")
	private static String picpath;
    
    public FeedbackAdapter(Context context,List<String> items){
        super();
        this.context = context;
        this.items = items;
        mprePreferences = context.getSharedPreferences("mference",Context.MODE_APPEND);
		imageLoader = ImgLoaderU.getImageLoader(context);
		options = ImgLoaderU.getOptions();
    }

    public int getCount() {
        // A null list counts as empty here, while getItem and getView index it directly.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A fresh row is inflated on every call and convertView is not reused, so no view holder
    	// is involved.
    	View aview = View.inflate(context, R.layout.feedback_list_item, null);
        TextView fContent = (TextView) aview.findViewById(R.id.feedback_submit_content);
        replyContent = (TextView) aview.findViewById(R.id.feedback_reply_content);
        fLauncher = (ImageView) aview.findViewById(R.id.feedback_launcher);
        fHead = (ImageView) aview.findViewById(R.id.feedback_head);
        
        // The four leading spaces indent the first line of the text.
        fContent.setText("    "+items.get(position));
        // The reply is the same constant for every row, whatever the feedback says.
        replyContent.setText("    \u60a8\u7684\u5efa\u8bae\u6211\u4eec\u5df2\u7ecf\u6536\u5230\uff0c\u8c22\u8c22\uff01");
        imageLoader.displayImage("drawable://" + R.drawable.kefu, fLauncher, options);
        // Read on each bind, so a changed avatar name shows the next time a row is drawn.
        String iconName = mprePreferences.getString("iconName", "");
        if(iconName!=null && iconName.length() > 0){
        	picName = "file://" + context.getDir("iconimg", Context.MODE_PRIVATE).getPath() + "/" + iconName;
        	File file = new File(context.getDir("iconimg", Context.MODE_PRIVATE).getPath() + "/" + iconName);
        	if(file.exists()){
        		imageLoader.displayImage(picName, fHead, options);
        	}else{
        		imageLoader.displayImage("drawable://" + R.drawable.peo, fHead, options);
        	}
        	
        }else{
        	imageLoader.displayImage("drawable://" + R.drawable.peo, fHead, options);
        }
        
        
		return aview;
    }

}
