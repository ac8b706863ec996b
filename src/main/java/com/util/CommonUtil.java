/*
 * Builds a fresh GifHelper on each call to test whether a stream is a GIF or to decode its frames.
 */
package com.util;

import java.io.InputStream;

/**
 * 常用方法帮助类
 */
public class CommonUtil {
	/**
	 * 获取GIF图片数组
	 */
	public static GifHelper.GifFrame[] getGif(InputStream in) {
		GifHelper hg = new GifHelper();
		// Any nonzero read result gives null, not frames.
		GifHelper.GifFrame[] gf = hg.read(in) == 0 ? hg.getFrames()
				: null;
		return gf;
	}

	/**
	 * 判断是否为GIF图片
	 */
	public static boolean isGif(InputStream in) {
		GifHelper hg = new GifHelper();
		return hg.isGif(in);
	}
}
