/*
 * Callback interface reporting a download's success object, or its failure and URL.
 */
package com.lorrarix.NotificationManager;

public  interface DownloadFileCallback
{
	void downloadSuccess(Object obj);
	
	void downloadError(Exception ex, String url);
}
