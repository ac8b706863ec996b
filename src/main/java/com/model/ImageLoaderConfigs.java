/*
 * Sets up Universal Image Loader. One method configures the shared loader, and the other fills the
 * static DisplayImageOptions fields that views pass when displaying images. initImageLoader must
 * run before any image is loaded. initDisplayImageOptions must run before these fields are read,
 * since they are null until then. Every option set caches in memory and on disk. The sets differ
 * in which drawable is shown while loading, for an empty URI and on failure, and the weather set
 * also decodes smaller bitmaps.
 */
package com.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.lorrarix.CacheHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lorrazo.NZHGD.GZ.R;

public class ImageLoaderConfigs {
	public static DisplayImageOptions displayImageOptions;
	public static DisplayImageOptions displayImageOptionsDefaultBg;
	public static DisplayImageOptions displayImageOptionsDefaultHead;
	public static DisplayImageOptions displayImageOptionsNoBg;
	public static DisplayImageOptions displayImageOptionsNoLoadBg;
	public static DisplayImageOptions displayImageOptionsLoginViewBg;  //登陆
	public static DisplayImageOptions displayImageOptionsBtnMoreBg;
	public static DisplayImageOptions displayImageOptionsDoctorbg;   //医生
	public static DisplayImageOptions displayImageOptionsWeatherbg;   //天气
		
	/**
	 * The disc cache has no size limit and names files by the MD5 of the image URI. LIFO order
	 * serves the newest requests first. Denying multiple sizes keeps one in-memory copy per image.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(5)
		.denyCacheImageMultipleSizesInMemory()
		.discCache(new UnlimitedDiscCache(CacheHandler.getImageCacheDir(context))) // 自定义缓存路径
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);  
	}

	/**
	 * Calling this again replaces every field with new instances; views that already hold the old
	 * ones keep them.
	 */
	public static void initDisplayImageOptions() {
		displayImageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisc(true).build();
		 
		// One drawable serves as the loading, empty-URI and failure image.
		displayImageOptionsDefaultBg = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_bg)
		.showImageForEmptyUri(R.drawable.default_bg)
		.showImageOnFail(R.drawable.default_bg).cacheInMemory(true)
		.cacheOnDisc(true).build();
		
		displayImageOptionsDefaultHead = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.pic_head)
		.showImageForEmptyUri(R.drawable.pic_head)
		.showImageOnFail(R.drawable.pic_head).cacheInMemory(true)
		.cacheOnDisc(true).build();
		
		displayImageOptionsNoBg = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		// No loading placeholder is set, so the view keeps its current content until the image or
		// a fallback arrives.
		displayImageOptionsNoLoadBg = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.bg_img)
		.showImageOnFail(R.drawable.bg_img)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		// Falls back to the login button drawable for an empty URI or a failed load.
		displayImageOptionsLoginViewBg = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.btn_login)
		.showImageOnFail(R.drawable.btn_login)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		displayImageOptionsBtnMoreBg = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		displayImageOptionsDoctorbg = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.pic_default)
		.showImageForEmptyUri(R.drawable.pic_default)
		.showImageOnFail(R.drawable.pic_default).cacheInMemory(true)
		.cacheOnDisc(true).build();
		
		// ALPHA_8 keeps one byte per pixel, alpha only. IN_SAMPLE_INT shrinks the bitmap by an
		// integer sampling factor while decoding, to lower memory use.
		displayImageOptionsWeatherbg = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.ALPHA_8)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)//选择图片的缩放方式，此处设置是往内存中加载的图片进行缩放
		.build();
	}
	
}
