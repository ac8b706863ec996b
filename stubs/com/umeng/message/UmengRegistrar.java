// Stand-in for the Umeng push SDK's UmengRegistrar: this install's device token, made once at
// random and kept in SharedPreferences.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {
	public static synchronized String getRegistrationId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("push_registrar", Context.MODE_PRIVATE);
		String token = prefs.getString("device_token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("device_token", token).commit();
		}
		return token;
	}
}
