/*
 * Ad record that round-trips through JSON for AdCacheStore. toJson writes every field except
 * localPath, and fromJson reads them back; localPath is set by the cache store from the file's
 * location. copyFrom duplicates one record into another.
 */
package com.lorrazo.ads.impl;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告对象及序列化
 */
public class AdData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String unitId;
	private String adId;
	private String text;
	private String image;
	private String video;
	private String link;
	private int delay;
	/**
	 * Holds a path prefix without the .info suffix, which AdCacheStore appends when saving,
	 * loading and deleting.
	 */
	private String localPath;// 内部属性，存放AD在本地的路径。
	private int style;

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getDelay() {
		// A delay of zero or less reads as 5, so toJson and copyFrom never pass on a value below
		// 1.
		if (this.delay > 0) return this.delay;
		return 5;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void copyFrom(AdData ad) {
		this.setAdId(ad.getAdId());
		this.setText(ad.getText());
		this.setImage(ad.getImage());
		this.setVideo(ad.getVideo());
		this.setLink(ad.getLink());
		this.setUnitId(ad.getUnitId());
		this.setDelay(ad.getDelay());
		this.setLocalPath(ad.getLocalPath());
		this.setStyle(ad.getStyle());
	}

	/**
	 * Returns null if building the JSON fails; JSONObject.put with a null value drops the key, so
	 * unset string fields are left out.
	 */
	public String toJson() {
		String result = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("adid", this.getAdId());
			jo.put("text", this.getText());
			jo.put("image", this.getImage());
			jo.put("video", this.getVideo());
			jo.put("link", this.getLink());
			jo.put("delay", this.getDelay());
			jo.put("unitid", this.getUnitId());
			jo.put("style", this.getStyle());
			result = jo.toString();
		} catch (JSONException e) {
		}
		return result;
	}

	public boolean fromJson(JSONObject js) {
		boolean result = true;
		try {
			// adid, text, image, video and link must be present; a missing one returns false, with
			// any fields read before it already overwritten.
			this.setAdId(js.getString("adid"));
			this.setText(js.getString("text"));
			this.setImage(js.getString("image"));
			this.setVideo(js.getString("video"));
			this.setLink(js.getString("link"));
			if (js.has("delay")) {
				this.setDelay(js.getInt("delay"));
			}
			if (js.has("unitid")) {
				this.setUnitId(js.getString("unitid"));
			}
			if (js.has("style")) {
				this.setStyle(js.getInt("style"));
			} else {
				// A missing style defaults to 1, while a missing delay or unitid keeps the current
				// value.
				this.setStyle(1);
			}
		} catch (JSONException e) {
			result = false;
		}
		return result;
	}

	/**
	 * Resolves only values starting with / against base, so an image of /img/a.png keeps base's
	 * scheme and host and takes that path. It returns false, changing nothing, only when base is
	 * not a valid URI.
	 */
	public boolean resolveRelativeUrls(String base) {
		boolean result = false;
		try {
			URI uri = new URI(base);
			if (this.image != null && this.image.startsWith("/")) {
				this.image = uri.resolve(this.image).toString();
			}
			if (this.video != null && this.video.startsWith("/")) {
				this.video = uri.resolve(this.video).toString();
			}
			if (this.link != null && this.link.startsWith("/")) {
				this.link = uri.resolve(this.link).toString();
			}
			result = true;
		} catch (URISyntaxException e) {
		}
		return result;
	}

}
