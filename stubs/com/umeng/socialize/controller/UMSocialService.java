// Stand-in for the Umeng social share SDK's UMSocialService: openShare lists the configured
// platforms in a plain dialog; picking one hands the content set for it to the registered
// listeners (onStart, onComplete with status 200) without posting anywhere, and picking a custom
// entry runs its click listener.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsPlatform;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
	private final List<SnsPostListener> mListeners = new ArrayList<SnsPostListener>();
	private final Map<SHARE_MEDIA, BaseShareContent> mMedia = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocialConfig();
	}

	public void registerListener(SnsPostListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unregisterListener(SnsPostListener listener) {
		mListeners.remove(listener);
	}

	public void setShareMedia(BaseShareContent content) {
		mMedia.put(content.mPlatform, content);
	}

	public void openShare(Activity activity, boolean forceLogin) {
		final List<SnsPlatform> platforms = getConfig().getOrderedPlatforms();
		String[] names = new String[platforms.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = platforms.get(i).mShowWord;
		}
		new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SnsPlatform platform = platforms.get(which);
				if (platform instanceof CustomPlatform) {
					if (((CustomPlatform) platform).mClickListener != null) {
						((CustomPlatform) platform).mClickListener.onClick(((AlertDialog) dialog).getListView());
					}
					return;
				}
				SocializeEntity entity = new SocializeEntity(mMedia.get(platform.mPlatform));
				for (SnsPostListener listener : new ArrayList<SnsPostListener>(mListeners)) {
					listener.onStart();
					listener.onComplete(platform.mPlatform, 200, entity);
				}
			}
		}).show();
	}
}
