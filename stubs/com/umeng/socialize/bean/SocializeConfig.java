// Stand-in for the Umeng social share SDK's SocializeConfig: the one platform list of the share
// SDK (every service shows it, the handlers' addToSocialSDK add to it), its order and the app's
// custom entries. No account sign-in happens here, so there are no SSO handlers to hand back.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {
	private static final SocializeConfig sConfig = new SocializeConfig();
	private final Map<String, SnsPlatform> mPlatforms = new LinkedHashMap<String, SnsPlatform>();
	private String[] mOrder = {};

	// The WeChat pair comes only with UMWXHandler.addToSocialSDK; the others are there from the start.
	private SocializeConfig() {
		addPlatform(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS);
	}

	public static SocializeConfig getSocialConfig() {
		return sConfig;
	}

	public void addPlatform(SHARE_MEDIA... media) {
		for (SHARE_MEDIA m : media) {
			mPlatforms.put(m.toString(), new SnsPlatform(m));
		}
	}

	public Map<String, SnsPlatform> getPlatformMap() {
		return mPlatforms;
	}

	public void removePlatform(SHARE_MEDIA... media) {
		for (SHARE_MEDIA m : media) {
			mPlatforms.remove(m.toString());
		}
	}

	public void setPlatforms(SHARE_MEDIA... media) {
		mPlatforms.clear();
		addPlatform(media);
	}

	public void setPlatformOrder(String... showWords) {
		mOrder = showWords;
	}

	public void addCustomPlatform(CustomPlatform platform) {
		mPlatforms.put(platform.mShowWord, platform);
	}

	public void setSsoHandler(UMSsoHandler handler) {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	public void setSinaCallbackUrl(String url) {
	}

	/** The entries as the share list shows them: those named in the order first, then the rest. */
	public List<SnsPlatform> getOrderedPlatforms() {
		Map<String, SnsPlatform> rest = new LinkedHashMap<String, SnsPlatform>(mPlatforms);
		List<SnsPlatform> list = new ArrayList<SnsPlatform>();
		for (String name : mOrder) {
			if (rest.containsKey(name)) {
				list.add(rest.remove(name));
			}
		}
		list.addAll(rest.values());
		return list;
	}
}
