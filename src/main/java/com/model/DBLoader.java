package com.model;

import android.content.Context;
import android.os.AsyncTask;

import com.lorrarix.CacheHandler;
import com.lorrazo.NZHGD.booking.DBControl;
import com.lorrazo.NZHGD.booking.DBSharePreference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Downloads the booking database (client-config url_wohealth_db) to CacheHandler.getDBFile()/wohealth.db,
 * the file DBControl opens. One download per URL; every listener that asked for it is told the
 * outcome on the UI thread.
 */
public class DBLoader {

	public interface DBTaskListener {
		void dbTaskFinished(String url, Object result);

		void dbTaskCanceled(String url);

		void dbTaskError(String url, String error);
	}

	private static DBLoader mInstance;
	private final HashMap<String, ArrayList<DBTaskListener>> mLoading = new HashMap<String, ArrayList<DBTaskListener>>();

	public static synchronized DBLoader getInstant() {
		if (mInstance == null) {
			mInstance = new DBLoader();
		}
		return mInstance;
	}

	public boolean isDownLoading(String url) {
		return mLoading.containsKey(url);
	}

	public void startDownLoad(Context context, DBTaskListener listener, String url) {
		ArrayList<DBTaskListener> listeners = mLoading.get(url);
		if (listeners != null) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
			return;
		}
		listeners = new ArrayList<DBTaskListener>();
		listeners.add(listener);
		mLoading.put(url, listeners);
		new DownloadTask(context.getApplicationContext(), url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class DownloadTask extends AsyncTask<Void, Void, Object> {
		private final Context mContext;
		private final String mUrl;

		DownloadTask(Context context, String url) {
			mContext = context;
			mUrl = url;
		}

		@Override
		protected Object doInBackground(Void... params) {
			File dir = CacheHandler.getDBFile(mContext);
			File tmp = new File(dir, "wohealth.db.tmp");
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(mUrl).openConnection();
				con.setConnectTimeout(30000);
				con.setReadTimeout(30000);
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "HTTP " + con.getResponseCode();
				}
				InputStream in = con.getInputStream();
				FileOutputStream out = new FileOutputStream(tmp);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
				// The open database (an older download) is closed so the next query opens the new
				// file.
				DBControl.getInstance(mContext).closeDB();
				File db = new File(dir, "wohealth.db");
				db.delete();
				if (!tmp.renameTo(db)) {
					return "rename failed";
				}
				DBSharePreference.saveDBUrl(mContext, mUrl);
				return db;
			} catch (Exception e) {
				tmp.delete();
				return String.valueOf(e.getMessage());
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			ArrayList<DBTaskListener> listeners = mLoading.remove(mUrl);
			for (DBTaskListener listener : listeners) {
				if (result instanceof File) {
					listener.dbTaskFinished(mUrl, result);
				} else {
					listener.dbTaskError(mUrl, (String) result);
				}
			}
		}
	}
}
