package com.testin.agent.cache;

import com.testin.agent.core.AgentEnv;
import com.testin.agent.core.common.AgentThreadFactory;
import com.testin.agent.core.common.BaseCache;
import com.testin.agent.core.common.ReportSender;
import com.testin.agent.model.EventReport;
import com.testin.agent.report.AgentConfig;
import com.testin.agent.report.CrashHandler;
import com.testin.agent.util.ExceptionUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Class ReportCache.
 */
public final class ReportCache extends BaseCache {

	/** The last save name. */
	private String lastSaveName;

	/** The cache dir. */
	String cacheDir;

	/** The instance. */
	private static ReportCache instance = null;

	List pending;

	/**
	 * Instantiates a new report cache.
	 */
	private ReportCache() {
		pending = new ArrayList();
		init();
	}

	/**
	 * Gets the single instance of ReportCache.
	 *
	 * @return single instance of ReportCache
	 */
	public static ReportCache getInstance() {
		if (instance == null) {
			instance = new ReportCache();
		}
		return instance;
	}

	/**
	 * Send cache file.
	 *
	 * @param filePath
	 *            the file path
	 */
	final synchronized void sendCacheFile(String filePath) {
		boolean send = false;
		String reportStr = ExceptionUtils.readFile(filePath);

		// An unreadable or empty file returns here and is left undeleted.
		if (reportStr == null || reportStr.length() <= 0)
			return;

		// Paths containing "Tcache_" hold finished reports and are sent unchanged; the file is
		// deleted right after send is called, whatever send does.
		if (filePath.contains("Tcache_")) {
			ReportSender sender = new ReportSender();
			sender.send(AgentEnv.reportUrl, reportStr, true);
			File file = new File(filePath);
			file.delete();
		} else {
			EventReport report = new EventReport("subapm", System.currentTimeMillis());
			send = report.prepare(reportStr);
			// Other files go through EventReport.prepare and are deleted only when it returns
			// true; otherwise they stay on disk.
			if (send) {
				ReportSender sender = new ReportSender();
				sender.send(AgentEnv.reportUrl, report.getContent(), true);
				File file = new File(filePath);
				file.delete();
			}
		}
	}

	/**
	 * Append last save.
	 * 
	 * @return true, if the operation is successful
	 */
	final synchronized boolean appendLastSave(String reportStr) {
		boolean success = true;

		File file = getLastSaveFile();
		try {
			FileWriter writer = new FileWriter(lastSaveName, true);
			writer.write(reportStr);
			writer.close();
		} catch (IOException e) {
			CrashHandler.reportException(e);
			return false;
		}

		// The size is checked after the write, so the file can pass the limit by up to one report
		// before it is handed off.
		if (file.length() >= CacheConfig.maxLastSaveSize) {
			sendLastSaveAsync(file.getAbsolutePath());
		}

		return success;
	}

	/**
	 * Initialize cache directory and cache file name.
	 */
	private void init() {
		cacheDir = AgentEnv.storagePath + "/Testin";
		lastSaveName = cacheDir + "/Lastsave";
		// 创建 cache directory
		File dir = new File(cacheDir);
		if (!dir.exists()) {
			// mkdir creates only the last level, so storagePath must already exist.
			dir.mkdir();
		}
		CacheScheduler.getInstance().start();
	}

	/**
	 * Write tcache.
	 * 
	 * @return true, if the data is successfully written into the cache
	 *         file
	 */
	public synchronized boolean writeTcache(String reportStr) {
		boolean success = true;

		// Name ends in the current millis; two writes in the same millisecond open one path in
		// append mode and share a file.
		String path_ = cacheDir + "/Tcache_" + System.currentTimeMillis();
		try {
			FileWriter writer = new FileWriter(path_, true);
			writer.write(reportStr);
			writer.close();
		} catch (IOException e) {
			success = false;
			CrashHandler.reportException(e);
		}

		return success;
	}

	/**
	 * Gets the executor.
	 * 
	 * @return the executor
	 */
	public ExecutorService getExecutor() {
		if (executor == null) {
			// One worker thread, so queued send tasks run one at a time in submission order.
			executor = Executors.newFixedThreadPool(1);
		}
		return executor;
	}

	/**
	 * Send last save async.
	 * 
	 * @param filePath
	 *            the file path
	 */
	public synchronized void sendLastSaveAsync(String filePath) {
		// 联网状态验证
		if (!(AgentConfig.settings.isReportOnBack() || AgentConfig.forceReport)) { // 非后台方式不处理
			return;
		}

		if (!ExceptionUtils.isWifiConnected() && AgentConfig.settings.isReportOnlyWifi()) { // 如果不是WIFI联网
			// 且设置不在非WiFi联网情况下上传
			return;
		}

		AgentThreadFactory factory = new AgentThreadFactory();
		// The Thread is only used as a Runnable; the pool thread calls its run() and the Thread
		// itself is never started.
		Thread thread = factory.newThread(new SendLastSaveTask(this, filePath));
		if (this.getExecutor() != null)
			this.getExecutor().execute(thread);
	}

	/**
	 * Send all async.
	 */
	public synchronized void sendAllAsync() {
		AgentThreadFactory factory = new AgentThreadFactory();
		Thread thread = factory.newThread(new SendAllTask(this));
		if (this.getExecutor() != null)
			this.getExecutor().execute(thread);
	}

	/**
	 * Gets the last save file.
	 * 
	 * @return the last save file
	 */
	public synchronized File getLastSaveFile() {
		// Returns null when the file is missing and cannot be created.
		File f = new File(lastSaveName);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				CrashHandler.reportException(e);
				f = null;
			}
		}
		return f;
	}
}
