package com.synerex.phonecloudplatform.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.synerex.phonecloudplatform.R;

/**
 * universal-image-loader 的配置和各处用到的显示选项
 */
public class ImgLoaderU {

	private static Context initContext;// 初始化时用的Application，换了Application时重新初始化

	public static ImageLoader getImageLoader(Context c) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		Context app = c.getApplicationContext();
		if (initContext != app) {
			if (imageLoader.isInited()) {
				imageLoader.destroy();
			}
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(app)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			imageLoader.init(config);
			initContext = app;
		}
		return imageLoader;
	}

	// 普通头像
	public static DisplayImageOptions getOptions() {
		return peo()
				.showImageOnLoading(R.drawable.peo)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	// 圆形头像
	public static DisplayImageOptions getOptionsCircle() {
		return peo()
				.showImageOnLoading(R.drawable.peo)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer())
				.build();
	}

	// 大头像，原图显示，不缓存（同名文件会被新头像覆盖）
	public static DisplayImageOptions getOptionsTrue() {
		return peo()
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.imageScaleType(ImageScaleType.NONE)
				.build();
	}

	// 通讯录及自己的圆形头像，不缓存（修改头像后同名文件要重新读）
	public static DisplayImageOptions getOptionsheadicon() {
		return peo()
				.showImageOnLoading(R.drawable.peo)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.displayer(new CircleBitmapDisplayer())
				.build();
	}

	// 没有头像或读取失败时显示默认头像
	private static DisplayImageOptions.Builder peo() {
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.peo)
				.showImageOnFail(R.drawable.peo);
	}
}
