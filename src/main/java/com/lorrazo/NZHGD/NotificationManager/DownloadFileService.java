/*
 * Downloads an APK into the app cache dir in a background AsyncTask, resuming from any partial
 * ".temp" file, and shows progress in a custom notification. The task writes the shared byte
 * counters fileSize and totalReadSize. A Timer posts a progress message every 500 ms to a
 * main-thread Handler, which reads those counters to redraw the notification. When the task
 * finishes, it posts a success or error message. The handler then stops the timer and the service;
 * on success it also attaches an install intent to the notification.
 */
package com.lorrazo.NZHGD.NotificationManager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.lorrazo.NZHGD.GZ.R;
import com.lorrarix.CacheHandler;
import com.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class DownloadFileService extends Service {
	/**
	 * Only the pair built in onStartCommand is ever scheduled; init builds an unscheduled pair
	 * that onStartCommand cancels and replaces.
	 */
	private TimerTask timerTask = null;
	private Notification notification;
	private NotificationManager notificationManager;
	private RemoteViews remoteViews = null;// 视图
	private String fileName = "nzhgd.apk";
	private String filePath;
	private Timer timer;
	/**
	 * Progress, success and failure all post under this one id, so each post replaces the last.
	 */
	private final int notificationID = 1;

	private final int updateProgress = 1;
	private final int downloadSuccess = 2;
	private final int downloadError = 3;
	/***
	 * 文件大小,单位字节
	 */
	long fileSize = 0;
	/***
	 * 文件已读取大小
	 */
	long totalReadSize = 0;
	
	/**
	 * The handler is built while the service is constructed on the main thread, so handleMessage
	 * runs there even when the timer or task thread sends the message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == updateProgress) {
				// Until the first chunk arrives, both counters are 0 and the update is skipped.
				// Example: 512000 of 2048000 bytes gives 25.0, shown as "25.0%" with the bar at
				// 25.
				if (totalReadSize > 0) {
					float t = totalReadSize * 100.0F / fileSize;
					DecimalFormat df = new DecimalFormat("0.0");
					String title = df.format(t);
					remoteViews.setTextViewText(
							R.id.notify_progresstv,
							getApplicationContext().getResources().getString(R.string.notify_loading)
									+ title + "%" + " ("
									+ FormetFileSize(totalReadSize) + "/"
									+ FormetFileSize(fileSize) + ")");
					remoteViews.setProgressBar(R.id.notify_progressbar, 100,
							(int) t, false);
					notification.contentView = remoteViews;
					notificationManager.notify(notificationID, notification);
				}
			} else if (msg.what == downloadSuccess) {
				remoteViews.setTextViewText(
						R.id.notify_progresstv,
						getApplicationContext().getResources().getString(R.string.notify_load_finish));
				remoteViews.setProgressBar(R.id.notify_progressbar, 100, 100,
						false);
				notification.contentView = remoteViews;

				// Tapping the finished notification opens the package installer on
				// cacheDir/fileName, the name the task renamed the temp file to.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(
						Uri.fromFile(new File(filePath, fileName)),
						"application/vnd.android.package-archive");
				PendingIntent pendingIntent = PendingIntent.getActivity(
						getApplicationContext(), 0, intent, 0);
				// recoverBuilder rebuilds a builder from the existing notification, so the icon
				// and custom view survive while the title, text and install intent are added.
				notification = Notification.Builder.recoverBuilder(getApplicationContext(), notification).setContentTitle(
						getApplicationContext().getResources().getString(R.string.app_name)).setContentText(
						getApplicationContext().getResources().getString(R.string.notify_load_success)).setContentIntent(
						pendingIntent).build();

				notificationManager.notify(notificationID, notification);
				// The timer stops before the service does, so no later tick can overwrite the
				// final notification text.
				if (timer != null && timerTask != null) {
					timer.cancel();
					timerTask.cancel();
					timer = null;
					timerTask = null;
				}
				stopService(new Intent(getApplicationContext(),
						DownloadFileService.class));
			} else if (msg.what == downloadError) {
				if (timer != null && timerTask != null) {
					timer.cancel();
					timerTask.cancel();
					timer = null;
					timerTask = null;
				}
				remoteViews.setTextViewText(
						R.id.notify_progresstv,
						getApplicationContext().getResources().getString(R.string.notify_load_fail));
				remoteViews.setProgressBar(R.id.notify_progressbar,
						100, 100, false);
				notification.contentView = remoteViews;
				// The failure notification is posted and then cancelled at once, so a failed
				// download leaves no notification behind.
				notification = Notification.Builder.recoverBuilder(getApplicationContext(), notification).setContentTitle(
						getApplicationContext().getResources().getString(R.string.app_name)).setContentText(
						getApplicationContext().getResources().getString(R.string.notify_load_fail)).setContentIntent(null).build();
				notificationManager.notify(notificationID, notification);
				notificationManager.cancel(notificationID);
				stopService(new Intent(getApplicationContext(),
						DownloadFileService.class));
			}
		}
	};

	/**
	 * Forwards outcomes to the handler as bare message codes; the result, the exception and the
	 * message are all dropped.
	 */
	DownloadFileCallback callback = new DownloadFileCallback(){
		public void downloadSuccess(Object result) {
			handler.sendEmptyMessage(downloadSuccess);
		};
		
		public void downloadError(Exception e , String message) {
			handler.sendEmptyMessage(downloadError);
		};
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		init();
	}

	private void init() {
		// This is the same cache dir the task writes into, which keeps the install URI pointing at
		// the downloaded file.
		filePath = CacheHandler.getCacheDir(getApplicationContext()).getAbsolutePath();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.nzhgd_icon;
		notification.tickerText = getApplicationContext().getResources().getString(
				R.string.app_name)
				+ getApplicationContext().getResources().getString(R.string.notify_loading_text);
		remoteViews = new RemoteViews(getPackageName(), R.layout.down_notification);
		remoteViews.setImageViewResource(R.id.notify_icon,
				R.drawable.nzhgd_icon);
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(updateProgress);
			};
		};
		// Nothing has been read yet, so the handler's guard ignores this first update.
		handler.sendEmptyMessage(updateProgress);
	}

	/**
	 * Picks the unit by thresholds of 1024, 1048576 and 1073741824, with two decimals. Example:
	 * 1536 becomes "1.50K" and 3145728 becomes "3.00M".
	 */
	public String FormetFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// When the system restarts the service with a null intent, nothing starts and 0 is
		// returned.
		int flag = 0;
		if (intent != null) {
			try {
				// If the "url" extra is missing, contains() throws, and the catch below kills the
				// whole process.
				String mUrlName = intent.getStringExtra("url");
				// Uses the last path segment as the file name, so "x/y/app.apk" gives "app.apk".
				// Without a slash, the previous fileName is kept.
				if(mUrlName.contains("/")){
					fileName = mUrlName.substring(mUrlName.lastIndexOf("/")
							+ 1);
				}
				Task task = new Task(getApplicationContext(), mUrlName,
						fileName);
				// On API 11 and up, the task runs on the thread pool rather than the serial
				// executor.
				if (Utils.getAndroidSDKVersion() >= 11) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
				
				// Cancels any earlier tick task and recreates the timer if a finished download
				// nulled it.
				if (timerTask != null) {
					timerTask.cancel();
				}
				if (timer == null) {
					timer = new Timer();
				}
				timerTask = new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(updateProgress);
					};
				};
				// The first tick fires 500 ms after scheduling.
				timer.schedule(timerTask, 500, 500);// 500毫秒是进度条的刷新速度
			} catch (Exception e) {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			}
			flag = super.onStartCommand(intent, flags, startId);
		}

		return flag;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Appends the response body to "<fileName>.temp" and returns Boolean true when the stream is
	 * drained, or an Error wrapping the exception message.
	 */
	class Task extends AsyncTask<Object, Object, Object> {
		private static final int BUFFER_SIZE = 1024;
		private String mUrlName;
		private Context mContext;
		private String mFileName;
		private int mFinalSize = 0;
		/**
		 * Set only after the stream ends, so the read loop stops only on end of stream.
		 */
		private boolean isSuccess = false;
		public Task(Context context, String urlName, String fileName) {
			mContext = context;
			mUrlName = urlName;
			mFileName = fileName;
		}

		/**
		 * Cancellation is reported the same way as a failed download.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Message msg = new Message();
			msg.what = downloadError;
			handler.sendMessage(msg);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// doInBackground returns an Error on any exception, which separates failure from the
			// Boolean result.
			if (result instanceof java.lang.Error) {
				Message msg = new Message();
				msg.what = downloadError;
				handler.sendMessage(msg);
			} else {
				// A false result, returned when no stream was obtained, sends no message, so the
				// timer keeps ticking.
				if((Boolean) result){
					try{
						// The rename must happen before the success message, so the install intent
						// finds the final file.
						File temp = new File(CacheHandler.getCacheDir(mContext),mFileName + ".temp");
						temp.renameTo(new File(CacheHandler.getCacheDir(mContext),mFileName));
					}catch(Exception e){
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = downloadSuccess;
					handler.sendMessage(msg);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Expects a long[] as the first value and passes it as msg.obj; the handler reads the
		 * shared counters, not obj.
		 */
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			Message msg = new Message();
			msg.obj = (long[]) values[0];
			msg.what = updateProgress;
			handler.sendMessage(msg);
		};

		@Override
		protected Object doInBackground(Object... params) {
			
			try {
				int startPosition = 0;
				File file = new File(CacheHandler.getCacheDir(getApplicationContext()), fileName + ".temp");
		        if(!file.exists()) file.createNewFile();  
		        //采用随机流写文件  
		        RandomAccessFile tmpRandomAccessFile = new RandomAccessFile(file, "rw");
		        // Resumes from the bytes already on disk. Example: a 400-byte temp file seeks to
		        // 400 and requests "bytes=400-".
		        startPosition=(int)tmpRandomAccessFile.length();
		        tmpRandomAccessFile.seek(startPosition);
		        mFinalSize = startPosition;
				URL url = new URL(mUrlName);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("User-Agent", "NetFox");
				int startLocation = startPosition;
				conn.setRequestProperty("Range", "bytes="
						+ startLocation + "-");
				conn.setConnectTimeout(30 * 1000);
				
				InputStream ins = conn.getInputStream();
				if (ins != null) {
					// For a ranged reply, the content length counts only the remaining bytes.
					// Adding the resume offset gives the full size: 400 + 600 = 1000.
					int endPosition = conn.getContentLength();
					byte[] cache = new byte[BUFFER_SIZE];
					while (!isSuccess) {
						int len = ins.read(cache);
						// read() returns -1 at end of stream, which is the only exit from the
						// loop.
						if(len == -1) break;
						tmpRandomAccessFile.write(cache, 0, len);
						
						startPosition += len;
						fileSize = mFinalSize + endPosition;
						totalReadSize = startPosition;
					}
					tmpRandomAccessFile.close();
					ins.close();
					isSuccess = true;
				}
			} catch (Exception e) {
				return new Error(e.getMessage());
			}
			return isSuccess;
		}
	}
}
