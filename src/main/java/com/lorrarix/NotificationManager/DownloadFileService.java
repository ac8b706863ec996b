/*
 * Downloads a file from the URL passed in the start intent into the app cache directory and shows
 * its progress in a custom notification. onStartCommand starts the background Task and schedules a
 * timer that posts progress messages every 500 ms to the handler. The Task writes into a .temp
 * file, resuming from its current length with an HTTP Range request, and shares its counts through
 * the fileSize and totalReadSize fields that the handler reads. When the transfer ends the Task
 * renames the file and posts a success or error message. The handler then finishes the
 * notification, cancels the timer and stops the service.
 */
package com.lorrarix.NotificationManager;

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

import com.lorrarix.CacheHandler;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/*
 * How to use this service
 * Intent downloadservice = new Intent(getApplicationContext(), com.lorrarix.NotificationManager.DownloadFileService.class);
    downloadservice.putExtra("url", downladUrl);
    getApplicationContext().startService(downloadservice);
 */

@SuppressLint("NewApi")
public class DownloadFileService extends Service
{
	/**
	 * Default name, replaced in onStartCommand by the URL's last path segment; it is also the file
	 * the install intent opens.
	 */
	private String  fileName = "nzhgd.apk";
	private NotificationManager  notificationManager;
	private Notification  notification;
	private final  int  notificationID = 1;
	private RemoteViews  remoteViews;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Message codes shared by the handler, the timer task and the Task callbacks.
	 */
	private final int  updateProgress = 1;
	private final int  downloadSuccess = 2;
	private final int  downloadError = 3;
	private String  filePath;
	/**
	 * Written by the background Task and read by the handler: fileSize is the expected full size
	 * and totalReadSize is the bytes on disk so far.
	 */
	long fileSize = 0;
	long totalReadSize = 0;	
	/**
	 * Runs on the thread that created the service, so every notification update happens there,
	 * whichever thread sent the message.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what==updateProgress)
			{
				// Skips updates until the Task has written something, which also keeps fileSize
				// from being zero in the division below.
				if(totalReadSize>0)
				{
					// For example 512000 of 1024000 bytes gives 50.0, shown as 50.0% with both
					// sizes formatted by FormetFileSize.
					float prog = totalReadSize*100.0f/fileSize;
					DecimalFormat df = new  DecimalFormat("0.0");
					String progres = df.format(prog);
					remoteViews.setTextViewText(R.id.notify_progresstv, getApplicationContext().getResources().getString(R.string.notify_loading)+progres+"%" + " (" + FormetFileSize(totalReadSize) + "/" + FormetFileSize(fileSize) + ")");
					remoteViews.setProgressBar(R.id.notify_progressbar, 100, (int)prog, false);
					notification.contentView = remoteViews;
					notificationManager.notify(notificationID, notification);
				}
			}
			else if(msg.what==downloadSuccess)
			{
				remoteViews.setTextViewText(R.id.notify_progresstv, getApplicationContext().getResources().getString(R.string.notify_load_finish));
				remoteViews.setProgressBar(R.id.notify_progressbar, 100, 100, false);
				notification.contentView = remoteViews;				
				
				// Tapping the finished notification opens the downloaded file in the cache
				// directory with the package-archive MIME type.
				Intent it = new Intent(Intent.ACTION_VIEW); 
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setDataAndType(Uri.fromFile(new File(filePath, fileName)), "application/vnd.android.package-archive"); 
				PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),0, it,  0); 

				// recoverBuilder rebuilds a builder from the existing notification so that the
				// title, text and tap action can be replaced.
				notification = Notification.Builder.recoverBuilder(getApplicationContext(), notification).setContentTitle(getApplicationContext().getResources().getString(R.string.app_name)).setContentText(getApplicationContext().getResources().getString(R.string.notify_load_success)).setContentIntent(contentIntent).build();
				notificationManager.notify(notificationID, notification);
				// Stops the periodic progress messages before the service stops.
				if(timer!=null&&timerTask!=null)
	    		{
	    			timer.cancel();
	    			timerTask.cancel();
	    			timer = null;
	    			timerTask = null;
	    		}
				stopService(new Intent(getApplicationContext(), DownloadFileService.class));
			}
			else if(msg.what==downloadError)
			{
				if(timer!=null&&timerTask!=null)
	    		{
	    			timer.cancel();
	    			timerTask.cancel();
	    			timer = null;
	    			timerTask = null;
	    		}
				remoteViews.setTextViewText(R.id.notify_progresstv, getApplicationContext().getResources().getString(R.string.notify_load_fail));
				remoteViews.setProgressBar(R.id.notify_progressbar, 100, 100, false);
				notification.contentView = remoteViews;			

				// The rebuilt notification has no tap action, and it is posted and then cancelled
				// at once, so a failure leaves no notification showing.
				notification = Notification.Builder.recoverBuilder(getApplicationContext(), notification).setContentTitle(getApplicationContext().getResources().getString(R.string.app_name)).setContentText(getApplicationContext().getResources().getString(R.string.notify_load_fail)).setContentIntent(null).build();
				notificationManager.notify(notificationID, notification);
				notificationManager.cancel(notificationID);
				stopService(new Intent(getApplicationContext(), DownloadFileService.class));				
			}
		}
	};

	/**
	 * Forwards outcomes to the handler as downloadSuccess or downloadError messages, so they are
	 * handled on the handler's thread.
	 */
	DownloadFileCallback callback = new DownloadFileCallback()
	{
		@Override
		public void downloadSuccess(Object obj)
		{
			handler.sendEmptyMessage(downloadSuccess);
		}

		@Override
		public void downloadError(Exception ex, String url)
		{
			handler.sendEmptyMessage(downloadError);
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		// Started service only; binding returns no interface.
		return null;
	}
	
	@Override
	public void onCreate()
	{
		init();
	}

	private void init()
	{
		// All downloaded and temporary files live in this cache directory.
		filePath = CacheHandler.getCacheDir(getApplicationContext()).getAbsolutePath();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.nzhgd_icon;
		notification.tickerText = getApplicationContext().getResources().getString(R.string.app_name)+getApplicationContext().getResources().getString(R.string.notify_loading_text);
		remoteViews = new RemoteViews(getPackageName(), R.layout.down_notification);
		remoteViews.setImageViewResource(R.id.notify_icon, R.drawable.nzhgd_icon);
		// This timer task is not scheduled here; onStartCommand cancels it and schedules a
		// replacement.
		timer = new Timer();
		timerTask = new TimerTask() 
		{
			@Override
			public void run()
			{
				handler.sendEmptyMessage(updateProgress);
			}
		};
		// Nothing is shown yet because totalReadSize is still zero.
		handler.sendEmptyMessage(updateProgress);
	}
	
	public String FormetFileSize(long fileS)
	{// Formats a byte count as B, K, M or G
		// Uses two decimal places, so 1536 bytes becomes 1.50K and 500 bytes becomes 500.00B; each
		// threshold is a power of 1024.
		DecimalFormat df = new DecimalFormat("#.00");    
		String fileSizeString="";  
		if (fileS < 1024)
		{        
			fileSizeString = df.format((double) fileS) + "B";    
		}
		else if (fileS < 1048576)
		{        
			fileSizeString = df.format((double) fileS / 1024) + "K";    
		} 
		else if (fileS < 1073741824)
		{        
			fileSizeString = df.format((double) fileS / 1048576) + "M";    
		}   
		else
		{        
			fileSizeString = df.format((double) fileS / 1073741824) + "G";    
		}    
		return fileSizeString;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		int ret = 0;
		// A null intent returns 0 without starting a download.
		if(null!=intent)
		{
			try
			{
				String downloadUrl = intent.getStringExtra("url");
				// Takes the last path segment as the file name, so a URL ending in dir/app.apk is
				// saved as app.apk; a missing url extra throws here and reaches the catch below.
				if(downloadUrl.contains("/"))
				{
					fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/")+1);
				}
				Task task = new Task(getApplicationContext(), downloadUrl, fileName);
				// On newer platforms execute() runs tasks one at a time, so the thread pool
				// executor lets this download run alongside other AsyncTasks.
				if (Utils.getAndroidSDKVersion() >= 11) 
				{
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} 
				else 
				{
					task.execute();
				}
				// A cancelled TimerTask cannot be scheduled again, so a fresh one is made; it
				// fires every 500 ms after a 500 ms delay.
				timerTask.cancel();
				timerTask = new TimerTask() 
				{
					@Override
					public void run()
					{
						handler.sendEmptyMessage(updateProgress);
					}
				};
				timer.schedule(timerTask, 500, 500);
			}
			catch(Exception ex)
			{
				// Any failure while starting ends the whole process, not just the service.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			}
			ret = super.onStartCommand(intent, flags, startId);
		}
		return ret;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Performs the transfer on a worker thread; its results arrive on the main thread and are
	 * turned into handler messages.
	 */
	class Task extends AsyncTask
	{
		private Context  mContext;
		private String   mUrlName;
		private String   mFileName;
		private static final int BUFFER_SIZE = 1024;
		/**
		 * Bytes already in the temp file when the transfer began.
		 */
		private int  mFinalSize = 0;
		/**
		 * Becomes true once the stream has been read to its end and closed.
		 */
		private boolean  isSuccess = false;
		
		public Task(Context context, String urlName, String fileName)
		{
			mContext = context;
			mUrlName = urlName;
			mFileName = fileName;
		}
		
		@Override
		protected void onCancelled()
		{
			// Cancellation is reported as a download error, so the notification and service are
			// torn down the same way.
			super.onCancelled();
			Message msg = new Message();
			msg.what = downloadError;
			handler.sendMessage(msg);
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			// doInBackground returns an Error wrapping the exception message on failure and a
			// Boolean otherwise.
			if(result instanceof Error)
			{
				Message msg = new Message();
				msg.what = downloadError;
				handler.sendMessage(msg);
			}
			else if((Boolean)result)
			{
				try
				{
					// The .temp suffix marks an incomplete file; renaming only after a full read
					// lets a later start resume a partial file instead.
					File file = new File(CacheHandler.getCacheDir(mContext), mFileName+".temp");
					file.renameTo(new File(CacheHandler.getCacheDir(mContext), mFileName));
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				Message msg = new Message();
				msg.what = downloadSuccess;
				handler.sendMessage(msg);
			}
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		/**
		 * Turns a published progress value into an updateProgress message.
		 */
		@Override
		protected void onProgressUpdate(Object... values)
		{
			super.onProgressUpdate(values);
			Message msg = new Message();
			msg.obj = (long[])values[0];	
			msg.what = updateProgress;
			handler.sendMessage(msg);
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			try
			{
				File tempFile = new File(CacheHandler.getCacheDir(getApplicationContext()), fileName+".temp");
				if(!tempFile.exists())
				{
					tempFile.createNewFile();
				}

				// resume from the end of an earlier partial download
				RandomAccessFile  randomAccessFile = new RandomAccessFile(tempFile, "rw");
		        // The existing temp length is both the write offset and the first byte requested;
		        // the cast limits that offset to int range.
		        int fileStartPosition = (int)randomAccessFile.length();
				randomAccessFile.seek(fileStartPosition);
				mFinalSize = fileStartPosition;
				int fileEndPosition = 0;
				
				URL url = new URL(mUrlName);
		        HttpURLConnection  connection = (HttpURLConnection)url.openConnection();
		        connection.setRequestProperty("User-Agent", "NetFox");
		        // Asks the server for the bytes from that offset onward, for example bytes=300-
		        // after 300 bytes were saved earlier.
		        connection.setRequestProperty("Range", "bytes=" + fileStartPosition + "-");
		        // 60*500 gives a 30000 ms connect timeout.
		        connection.setConnectTimeout(60*500);
		        InputStream inputStream = connection.getInputStream();
		        if(null!=inputStream)
		        {
		            // With a range request the content length counts only the remaining bytes; it
		            // is -1 when the server sends none.
		            fileEndPosition = connection.getContentLength();
		            byte[] buffer = new byte[BUFFER_SIZE];
		            while(true)
		            {
		            	if(isSuccess)
		            	{
		            		break;
		            	}
		                int len = inputStream.read(buffer);
		                if(len==-1)
		                {
		                	break;
		                }
		                randomAccessFile.write(buffer, 0, len);
		                fileStartPosition += len;
		                // Adds the resumed offset back, so 300 saved plus 700 remaining gives a
		                // full size of 1000, while totalReadSize follows the file position.
		                fileSize = mFinalSize + fileEndPosition;
		                totalReadSize = fileStartPosition;
		            }
		            randomAccessFile.close();
		            inputStream.close();
					isSuccess = true;
		        }
			}
			catch(Exception ex)
			{
				// Any URL or I/O failure becomes an Error result, so onPostExecute posts
				// downloadError.
				return new Error(ex.getMessage());
			}
			// False only when no input stream was obtained, and then onPostExecute posts no
			// message.
			return isSuccess;
		}
	}
}
