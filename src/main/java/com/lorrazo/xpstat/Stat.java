/*
 * Queues statistic events in memory, mirrors the queue to a file in the app's files directory, and
 * posts batches as one signed JSON body on a worker thread. Each event goes through addEvent,
 * which appends it through the synchronized prcPool and wakes the thread. The thread takes all
 * pending items, posts them, puts them back at the front when the post fails, and rewrites the
 * file. In realtime mode it waits for a notify after each post; otherwise it ends and a new thread
 * starts on the next event. A server reply can hold back later posts through mCanPostTime.
 */
package com.lorrazo.xpstat;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lorrazo.http.HttpTransport;
import com.lorrazo.http.HttpHeaders;
import com.lorrazo.log.Digester;
import com.lorrazo.log.DeviceInfo;
import com.lorrazo.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class Stat implements Runnable {

	private String 				mStorePath 		= null;
	private ArrayList<StatItem> mItems;
	private HashMap<Integer,StatItem> mBeginItems;
	private StatConfig			mConfig			= null;
	private Thread				mThread			= null;
	private String				mUserToken		= null;
	private long				mUserLoginTime 	= 0;
	/**
	 * Time in ms before which post() sends nothing; 0 means no wait.
	 */
	private long				mCanPostTime	= 0;
	private String				mAppVersion		= null;
	private String				mDeviceInfo		= null;
	
	public Stat(Context context, StatConfig config) {
		HttpHeaders.getInstance().init(context);
		mConfig = config;
		mStorePath = context.getFilesDir().getPath() + File.separator + "xpsstat.dat";
		mItems = new ArrayList<StatItem>();
		mBeginItems = new HashMap<Integer, StatItem>(8);
		try {
			mAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Items saved by an earlier run go back into the queue before any new event is added.
		load();
	}
	
	private String getDeviceInfo() {
		// Built once and cached. A null part such as a missing version name appears as "null"
		// between the '|' separators.
		if (null == mDeviceInfo) {
			DeviceInfo dev = DeviceInfo.getInstance();
			StringBuilder builder = new StringBuilder(128);
			builder.append(dev.getModel());
			builder.append('|');
			builder.append(mAppVersion);
			builder.append("|");
			builder.append(dev.getOsName());
			builder.append('|');
			builder.append(dev.getOsVersion());
			builder.append('|');
			builder.append(dev.getScreenSize());
			builder.append("|s|");
			builder.append(dev.getNetworkOperator());
			builder.append('|');
			builder.append(mConfig.getAppStore());
			mDeviceInfo = builder.toString();
		}
		return mDeviceInfo;
	}
	
	public void onApp(Context context, long begin, long end) {
		StatItem item = new StatItem();
		// Duration is whole seconds, so an end 500 ms after begin gives 0 and the item counts as
		// app_start, not app_end.
		if (begin > 0 && end > begin) {
			item.beginDate = new Date(begin);
			item.duration = (int) ((end - begin) / 1000);
		}
		else if (begin > 0) {
			item.beginDate = new Date(begin);
			item.duration = 0;
		}
		else {
			item.beginDate = new Date();
			item.duration = 0;
		}
		item.event = (item.duration > 0)? StatItem.EVENT_APP_END : StatItem.EVENT_APP_START;
		// An app_end item clears the server wait so the finished session is posted at once.
		if (item.duration > 0) mCanPostTime = 0;
		addEvent(item);
	}
	
	public void onLogin(String token, String account) {
		mUserLoginTime = System.currentTimeMillis();
		mUserToken = token;
		onEvent(StatItem.EVENT_LOGIN, token, account, 0, null);
	}
	
	public void onLogout(String token, String account) {
		// Seconds since onLogin, or 0 when no login was recorded since the last logout.
		int dur = (0 < mUserLoginTime)? (int)(System.currentTimeMillis() - mUserLoginTime)/1000 : 0;
		mUserToken = null;
		mUserLoginTime = 0;
		onEvent(StatItem.EVENT_LOGOUT, token, account, dur, null);
	}
	
	public void onEvent(String aEvent, String aParam1, String aParam2, int accumulate, String content) {
		StatItem item = new StatItem();
		item.event = aEvent;
		item.param1 = aParam1;
		item.param2 = aParam2;
		item.beginDate = new Date();
		item.duration = accumulate;
		item.content = content;
		
		addEvent(item);
	}
	
	public void startPost() {
		notifyThread(true);
	}
	
	private void addEvent(StatItem aItem) {
		// The item is written to the file before the thread wakes, so it survives a failed post or
		// a process exit.
		prcPool(1, aItem, null);
		notifyThread(true);
	}
	
	private void load() {
		
		FileInputStream fin = null;

		try {
			File file = new File(mStorePath);
			// No file means an empty queue.
			if (!file.exists()) return;
			
			fin = new FileInputStream(mStorePath);
			ObjectInputStream oin = new ObjectInputStream(fin);
			int nCount = oin.readInt();
			for (int i=0; i<nCount; i++) {
				Object obj = oin.readObject();
				mItems.add((StatItem) obj);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (fin != null) {
				try {
					fin.close();
				}
				catch (IOException e) {}
			}
		}
	}
	
	// action 1: add an item (none when null) and persist the queue; 2: take all pending items; 3: put items back at the front
	private synchronized ArrayList<StatItem> prcPool(int action, StatItem item, ArrayList<StatItem> others) {
		ArrayList<StatItem> result = null;
		
		if (1 == action) {
			if (null != item) mItems.add(item);
			FileOutputStream fout = null;
			try {
				fout = new FileOutputStream(mStorePath);
				ObjectOutputStream oout = new ObjectOutputStream(fout);
				// The file holds the count and then each item, the layout load() reads back.
				int nCount = mItems.size();
				oout.writeInt(nCount);
				for (int i=0; i<nCount; i++) {
					oout.writeObject(mItems.get(i));
				}
				oout.flush();
				oout.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				if (fout != null) {
					try {
						fout.close();
					} catch (IOException e) {}
				}
			}
		}
		else if (2 == action) {
			int nCount = mItems.size();
			if (nCount >= 1) {
				// Copying before clearing lets events added during the post collect in a fresh
				// queue; an empty queue gives null.
				result = new ArrayList<StatItem>(mItems);
				mItems.clear();
			}
		}
		else if (3 == action) {
			// The refused batch goes ahead of events added meanwhile, keeping their order.
			mItems.addAll(0, others);
		}
		return result;
	}
	
	private void post() {
		if (mCanPostTime > 0 && mCanPostTime > System.currentTimeMillis()) {
			Logger.getInstance().debug("Please wait for next post");
			return;
		}
		
		ArrayList<StatItem> list = prcPool(2, null, null);
		if (null == list || list.size() < 1) {
			return;
		}
		
		int nCount = list.size();
		Logger.getInstance().debug("Post statistics ...");
		
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024*4);
		String key = "";
		String t = "";
		try {
			// Header holds the user token or nothing, the device id, the cached device info and
			// the network type, then opens the events array.
			String header = String.format("{ \"u\":\"%s\", \"d\":\"%s\", \"i\":\"%s\", \"n\":\"%s\", \"es\":[ ",
				(null != mUserToken)? mUserToken : "", DeviceInfo.getInstance().getDeviceId(), getDeviceInfo(), 
				DeviceInfo.getInstance().isWifi()? "wifi" : "wwan");
			os.write(header.getBytes("UTF-8"));
			for (int i=0; i<nCount; i++) {
				StatItem item = list.get(i);
				item.toJSON(os);
				if (i != nCount-1) os.write(",".getBytes("UTF-8"));
			}
			os.write("]}".getBytes("UTF-8"));

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			t = sdf.format(new Date());
			// The signature digests the timestamp, sign pass and body; the timestamp and digest go
			// in the URL as t and s.
			key = Digester.getInstance().digest(t+mConfig.getSignPass()+os.toString());
			
			// Closing a ByteArrayOutputStream has no effect, so toByteArray() below still returns
			// the body.
			os.flush();
			os.close();	
		}
		catch (Exception e) {
			Logger.getInstance().error("XPSStat.post error: ", e);
		}

		HttpTransport conn = new HttpTransport();
		conn.setPostContentType("application/json");
		String strUrl = mConfig.getUrl() + "?app=" + mConfig.getSignKey() + "&t="+t+"&s="+key; 
		byte[] result = conn.doPost(strUrl,  "", os.toByteArray());
		// On success the reply may set a wait, e.g. interval 60 blocks posts until now plus 60000
		// ms; an unreadable reply is ignored.
		if (conn.errorCode == 0) {
			Logger.getInstance().debug("Post statistics OK. Clear Statistics:" + nCount);
			try {
				String resJson = new String(result);
				JSONObject json = new JSONObject(resJson);
				int interval = json.getInt("interval");
				if (interval > 0)
					mCanPostTime = System.currentTimeMillis() + interval*1000;
			}
			catch (Exception e) {}
			Logger.getInstance().info("XPStat post ok.");
		}
		else {
			// Refused items return to the front of the queue.
			prcPool(3, null, list);
		}
		// The file now holds what is still queued: without a posted batch, with a refused one.
		prcPool(1, null, null);
	}
	
	private synchronized void notifyThread(boolean post) {
		// Callers in this class pass true. With no thread one is started; otherwise the waiting
		// one is woken.
		if (post || mConfig.isRealtime()) {
			if (null == mThread) {
				mThread = new Thread(this);
				mThread.start();
			}
			else {
				try {
					// notify needs the monitor of mThread, the same object run() waits on.
					synchronized(mThread) {
						mThread.notify();
					}
				}
				catch (Exception e) {
				}
			}
		}
	}
	
	@Override
	public void run() {
		while (true) {
			post();
			// Without realtime the thread posts once and ends, and clearing mThread lets the next
			// event start a new one.
			if (!mConfig.isRealtime()) break;
			try {
				synchronized(mThread) {
					mThread.wait();
				}
			} catch (InterruptedException e) {
				break;
			}
		}
		mThread = null;
	}
}
