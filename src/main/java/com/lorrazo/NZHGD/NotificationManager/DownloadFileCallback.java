/*
 * Reports a download's outcome: a result, or an exception with a message.
 */
package com.lorrazo.NZHGD.NotificationManager;

public interface DownloadFileCallback {
	void downloadSuccess(Object result);
	void downloadError(Exception e , String message);
}
