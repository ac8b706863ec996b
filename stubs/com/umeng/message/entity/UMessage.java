// Stand-in for the Umeng push SDK's UMessage: one pushed message, kept as the JSON the push server sent.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
	private final JSONObject mRaw;

	public UMessage(JSONObject raw) {
		mRaw = raw;
	}

	public JSONObject getRaw() {
		return mRaw;
	}
}
