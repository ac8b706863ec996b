// Stand-in for the Umeng push SDK's UmengMessageHandler: the base of the app's handler of pushed
// messages; without an override a message is dropped (no notification is shown here).
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
	public void dealWithCustomMessage(Context context, UMessage msg) {
	}
}
