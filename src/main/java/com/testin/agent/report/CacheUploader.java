/*
 * Uploads locally cached statistics and crash records to the /cpi/crash endpoint on a background
 * thread. create makes the current instance, and startUpload schedules run on a single-thread
 * executor. run checks connectivity and the Wi-Fi-only setting, uploads the stat cache and then
 * the crash cache, and then cancels the schedule. A static lock and the running flag are shared by
 * the scheduling, cancelling and run code, and each cache is told whether its batch was accepted.
 */
package com.testin.agent.report;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.cache.ExceptionCache;
import com.testin.agent.cache.ExceptionRecord;
import com.testin.agent.cache.StatCache;
import com.testin.agent.data.ReportData;
import com.testin.agent.util.ExceptionUtils;
import com.testin.agent.util.Logger;
import com.testin.agent.util.NetworkUtils;
import com.testin.agent.util.ReportFormatter;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheUploader implements Runnable {
	/**
	 * Replaced by every create call. startUpload, cancelTask and run all check or change this
	 * object rather than the receiver.
	 */
	private static CacheUploader instance;
	/**
	 * The lock is reentrant, so run can call stopUpload and cancelTask while it already holds the
	 * lock without blocking itself.
	 */
	private static ReentrantLock lock = new ReentrantLock();
	private Context context;
	private ScheduledExecutorService executor;
	/**
	 * True from scheduleTask until cancelTask, which stops a second schedule from starting while
	 * one is active.
	 */
	private AtomicBoolean running = new AtomicBoolean(false);
	private ScheduledFuture future;

	public CacheUploader(Context context) {
		this.context = context;
		this.executor = Executors.newSingleThreadScheduledExecutor();
	}

	/**
	 * Each call builds a new uploader with its own executor and makes it the current instance,
	 * even if one already exists.
	 */
	public static CacheUploader create(Context context) {
		lock.lock();
		try {
			instance = new CacheUploader(context);

		} finally {
			lock.unlock();
		}
		return instance;

	}
	private void cancelTask(boolean mayInterrupt) {
	    if(this.running.get()){
	    	lock.lock();
	    	try{
	    		instance.running.set(false);
	    		instance.future.cancel(mayInterrupt);
	    	}finally{
	    		lock.unlock();
	    	}
	    }
	  }

	/**
	 * Success means a non-empty response whose en field is 0. A response that is not JSON, or has
	 * no en field, throws JSONException to the caller.
	 */
	private static boolean uploadPayload(String payload)
			throws JSONException {
		String response = HttpSender
				.post(NetworkUtils.buildUrl("/cpi/crash"), payload, "submore", 30000);
		return (!TextUtils.isEmpty(response))
				&& (new JSONObject(response).getInt("en") == 0);
	}

	public static void stopUpload() {
		if (instance != null)
			instance.cancelTask(true);
	}

	/**
	 * Sends nothing when the cache is empty. Otherwise all exception records go in one batch, and
	 * the cache is told of success or failure for the batch as a whole.
	 */
	public static void uploadExceptionCache(Context context)
			throws JSONException {
		ExceptionCache exceptionCache = new ExceptionCache(context);
		List records = exceptionCache.getExceptions();
		if (records.size() > 0) {
			JSONArray payload = new JSONArray();
			Iterator iterator = records.iterator();
			while (iterator.hasNext()) {
				ExceptionRecord record = (ExceptionRecord) iterator
						.next();
				String content = ReportFormatter.formatException(record);
				ReportData reportData = new ReportData();
				reportData.setType("exception");
				reportData.setContent(content);
				payload.put(reportData.toJson());
			}
			String body = payload.toString();
			if (!(TextUtils.isEmpty(body)))
				if (uploadPayload(body)) {
					exceptionCache.onExceptionsUploaded();
					Logger.info("Upload exception cache succeed.");
				} else {
					exceptionCache.onExceptionUploadFailed();
					Logger.info("Upload exception cache failed.");
				}

		}
	}

	private void scheduleTask() {
	    if (!(this.running.get()))
	    {
	      this.running.set(true);
	      // Starts with zero delay and repeats every 3000 ms, and run cancels this schedule at the
	      // end of its pass.
	      this.future = this.executor.scheduleAtFixedRate(this, 0L, 3000L, TimeUnit.MILLISECONDS);
	    }
	}

	private void uploadCrashCache() throws JSONException {
		ExceptionCache exceptionCache = new ExceptionCache(this.context);
		List records = exceptionCache.getCrashes();
		if (records.size() > 0) {
			JSONArray payload = new JSONArray();
			Iterator iterator = records.iterator();
			while (iterator.hasNext()) {
				ExceptionRecord record = (ExceptionRecord) iterator
						.next();
				ReportData reportData = new ReportData();
				String content = "";
				String type = "";
				// Type 10 is sent as submit and type 11 as exception. The case for 11 falls into
				// an empty default, and any other type still adds an entry with an empty type and
				// content.
				switch (Integer.valueOf(record.getType()).intValue()) {
				case 10:
					type = "submit";
					content = ReportFormatter.formatSubmit(record);
					break;
				case 11:
					type = "exception";
					content = ReportFormatter.formatException(record);
				default:
				}
				reportData.setType(type);
				reportData.setContent(content);
				payload.put(reportData.toJson());
			}
			String body = payload.toString();
			if (!(TextUtils.isEmpty(body)))
				if (uploadPayload(body)) {
					exceptionCache.onCrashesUploaded();
					Logger.info("Upload crash cache succeed.");
				} else {
					exceptionCache.onCrashUploadFailed();
					Logger.info("Upload crash cache failed.");
				}

		}
	}

	private void uploadStatCache() throws JSONException {
		StatCache statCache = new StatCache(this.context);
		List records = statCache.getRecords();
		if (records.size() > 0) {
			JSONArray payload = new JSONArray();
			Iterator iterator = records.iterator();
			while (iterator.hasNext()) {
				ReportData reportData = (ReportData) iterator.next();
				payload.put(reportData.toJson());
			}
			String body = payload.toString();
			if (!(TextUtils.isEmpty(body)))
				if (uploadPayload(body)) {
					statCache.onRecordsUploaded();
					Logger.info("Upload start statistic cache succeed.");
				} else {
					statCache.onUploadFailed();
					Logger.info("Upload start statistic cache failed.");
				}

		}
	}

	public void startUpload() {
		if(instance !=null) {
			lock.lock();
			try {
				instance.scheduleTask();
			} finally {
				lock.unlock();
			}
		}
	}

	@Override
	public void run() {
		// Checks the flag on the current instance, so a run that fires after stopUpload does
		// nothing.
		if (instance.running.get()) {
			lock.lock();
			try {
				if (NetworkUtils.isConnected(this.context)) {
					// Uploads only on Wi-Fi unless the config allows any network. Otherwise the
					// schedule is cancelled and the records stay cached.
					if ((ExceptionUtils.isWifi())
							|| (!(AgentConfig.config.isReportOnlyWifi()))) {
						// Each cache is uploaded in its own try, so a failure in the stat upload
						// still lets the crash upload run. Each failure is sent on as an SDK
						// exception.
						try {
							uploadStatCache();
						} catch (Exception localException1) {
							CrashHandler.reportException(localException1);
						}
						try {
							uploadCrashCache();
						} catch (Exception e) {

							CrashHandler.reportException(e);
						}
						stopUpload();

					} else
						stopUpload();
				} else {
					Logger.warn("Current network is disconnected or disabled");
					stopUpload();
				}
			} finally {
				lock.unlock();
			}
		}
	}
}
