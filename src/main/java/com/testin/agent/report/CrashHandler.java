/*
 * Reports crashes and submitted errors to the /cpi/crash endpoint and acts as the uncaught
 * exception handler. On the first uncaught exception, uncaughtException calls submitSync, which
 * starts a submit thread and waits on the sent flag. reportCrash sets that flag when it finishes.
 * Before that, it either posts the record together with any pending stat record, or saves the
 * record locally when the network or Wi-Fi rule blocks sending or the post fails. Control then
 * passes to testinHandler after a two-second pause, or otherwise to the handler that was the
 * default when this object was built.
 */
package com.testin.agent.report;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.TestinUncaughtExceptionHandler;
import com.testin.agent.cache.ExceptionRecord;
import com.testin.agent.data.ReportData;
import com.testin.agent.cache.StatCache;
import com.testin.agent.util.DeviceUtils;
import com.testin.agent.util.ExceptionUtils;
import com.testin.agent.util.NetworkUtils;
import com.testin.agent.util.ReportFormatter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
  private static CrashHandler instance;
  /**
   * Captured in the constructor, so it is whatever default handler was installed before the first
   * getInstance call.
   */
  private Thread.UncaughtExceptionHandler defaultHandler;
  Context context;
  /**
   * Cleared by submitSync and set by reportCrash on each of its exits. One thread writes it while
   * another polls it.
   */
  boolean sent = false;
  boolean stopped = false;
  private boolean crashReported = false;
  public static TestinUncaughtExceptionHandler testinHandler;

  private CrashHandler(Context context)
  {
    this.context = context;
    this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
  }

  /**
   * Later calls ignore their context and return the object built by the first call.
   */
  public static CrashHandler getInstance(Context context)
  {
    if (instance == null)
      instance = new CrashHandler(context);
    return instance;
  }

  private void reportCrash(ExceptionRecord record)
  {
    ReportData reportData = new ReportData();
    StatCache statCache = new StatCache(this.context);
    ReportData pendingStat = statCache.getPendingRecord();
    // When the device is offline, or the config is Wi-Fi-only and there is no Wi-Fi, the record is
    // saved instead of posted.
    if ((!NetworkUtils.isConnected(this.context)) || ((!(ExceptionUtils.isWifi())) && (AgentConfig.config.isReportOnlyWifi())))
    {
      ReportFormatter.save(this.context, record);
      this.sent = true;
      return;
    }
    // Types other than 10 and 11 leave reportData without a type or content.
    switch (Integer.valueOf(record.getType()).intValue())
    {
    default:
    	break;
    case 10:
    	reportData.setType("submit");
    	reportData.setContent(ReportFormatter.formatSubmit(record));
    	break;
    case 11:
    	reportData.setType("exception");
    	reportData.setContent(ReportFormatter.formatException(record));
    }
    
      JSONArray payload = new JSONArray();
      payload.put(reportData.toJson());
      if (pendingStat != null)
    	  payload.put(pendingStat.toJson());
      try
      {
    	  ExceptionUtils.updateTimestamp((Long) null);
        int timeout = DeviceUtils.getUploadTimeout(this.context);
        String response = HttpSender.post(NetworkUtils.buildUrl("/cpi/crash"), payload.toString(), "submore", timeout);
        if (TextUtils.isEmpty(response))
        {
          ReportFormatter.save(this.context, record);
          return;
        }
        // An en of 0 means success, and only then is the pending stat marked uploaded. Any other
        // code saves the record and marks the stat as failed.
        switch (new JSONObject(response).getInt("en"))
        {
          case 0:
            if (pendingStat != null)
              statCache.onRecordUploaded(-1);
            break;
          default:
            ReportFormatter.save(this.context, record);
            if (pendingStat != null)
              statCache.onRecordUploadFailed(-1);
            break;
        }
      }catch(Exception localException){
        ReportFormatter.save(this.context, record);
        reportException(localException);
      
      }finally{
    	  // Runs on every path, including the return after an empty response, so the wait in
    	  // submitSync can end.
    	  this.sent = true;
      }
  }

  public static void reportException(Exception exception)
  {
    try
    {
      // Follows the same Wi-Fi rule as crash upload. The stack trace is sent under the et key,
      // tagged sdkcatch, and any error while reporting is dropped so this method cannot throw.
      if (ExceptionUtils.isWifi() || !AgentConfig.config.isReportOnlyWifi())
      {
        JSONObject localJSONObject = new JSONObject();
        localJSONObject.put("et", ExceptionUtils.getStackTrace(exception));
        String body = localJSONObject.toString();
        if (NetworkUtils.isConnected(AgentConfig.appContext))
          HttpSender.post(NetworkUtils.buildUrl("/cpi/crash"), body, "sdkcatch", 30000);
      }
      return;
    }
    catch (Exception localException)
    {
      
    }
  }

  public void submitSync(int type, String message, String extra)
  {
    if (this.context == null)
    {
      reportException(new Exception("mContext is null"));
      return;
    }
    ExceptionUtils.updateTimestamp((Long) null);
    // Reset before the thread starts, so a flag left by an earlier submission cannot end this wait
    // early.
    this.sent = false;
    new CrashSubmitThread(this, type, message, extra).start();
    // wait until the submit thread has finished
    while(!(this.sent)){
	    	try{
	    		Thread.sleep(1L);
          	}catch(Exception localInterruptedException){
	    	  reportException(localInterruptedException);
	    	}
    	}
  }

  public void submitAsync(int type, String message, String extra)
  {
    // Does nothing once stopped is set or when there is no context, and it does not wait for the
    // thread to finish.
    if ((this.context == null) || (this.stopped))
      return;
    ExceptionUtils.updateTimestamp((Long) null);
    new AsyncCrashSubmitThread(this, type, message, extra).start();
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable)
  {
    // Once an uncaught crash has been reported, the process is killed straight away.
    if(this.crashReported){
    	android.os.Process.killProcess(android.os.Process.myPid());
    }else{
    	submitSync(0, ExceptionUtils.getStackTrace(throwable), "");
    	this.crashReported = true;
    }
    if (testinHandler != null)
    {
      try
      {
        Thread.sleep(2000L);
      }
      catch (Exception localInterruptedException)
      {
        reportException(localInterruptedException);
      }
      testinHandler.testinUncaughtException();
    }else if(this.defaultHandler != null){
      this.defaultHandler.uncaughtException(thread, throwable);
    }
  }
}
