/*
 * Keeps a map from a download URL to the local file it was saved as, so a later download of the
 * same URL can copy that file instead of fetching it again. The static init must set the index
 * file path before instances are built. Each constructor then reads the whole index from that
 * file, and recordEntry rewrites the whole file after every change. Callers use isCached first,
 * which remembers the found path in cachedPath, and then copyTo, which copies from that remembered
 * path.
 */
package com.lorrazo.http;

import android.content.Context;

import com.lorrazo.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用于记录已经下载的文件所在的本地路径, 如果已经下载过, 可以避免重复下载
 *
 */
public class DownloadCache
{
	/**
	 * Shared by all instances. While it is null the cache is off: the constructor leaves
	 * cacheIndex null, so isCached returns false and recordEntry does nothing.
	 */
	private static String cacheFilePath = null;
	private HashMap<String, String> cacheIndex;
	private String cachedPath;
	
	public DownloadCache()
	{
		if(cacheFilePath != null) {
			this.loadIndex();
			
			// loadIndex leaves cacheIndex null when the file is absent, unreadable or holds a
			// count below 1, so an empty map is made here.
			if(cacheIndex == null) {
				cacheIndex = new HashMap<String, String>(4);
			}
		}
	}
	
	/**
	 * A null context turns the cache off; otherwise the path is set only on the first call and
	 * later contexts are ignored.
	 */
	public static void init(Context ctx) {
		if(ctx == null) {
			cacheFilePath = null;
		}else{
			if(cacheFilePath == null) {
				cacheFilePath = ctx.getCacheDir().getAbsolutePath() + "/xdownladcache.dat";
			}
		}
	}
	
	public boolean isCached(String url)
	{
		if(cacheIndex == null) {
			return false;
		}else{
			// The result is kept in cachedPath for copyTo. A path whose file was deleted stays in
			// the map but makes this return false.
			cachedPath = cacheIndex.get(url);
			if(cachedPath != null) {
				File f = new File(cachedPath);
				return f.exists();
			}
			return false;
		}
	}
	
	public boolean copyTo(String destPath)
	{
		boolean success = true;
		if(destPath == null || cachedPath == null) {
			return false;
		}
		
		// Copying a file onto itself would truncate it before reading, so this case returns true
		// without touching the file.
		if(destPath.equals(cachedPath)) {
			return true;
		}
		
		FileOutputStream fos = null;
		FileInputStream fis = null;
		byte[] buf = new byte[10240];
		try {
			fos = new FileOutputStream(destPath);
			fis = new FileInputStream(cachedPath);
			
			int read = 1;
			while(read > 0) 
			{
				read = fis.read(buf);
				if(read > 0) {
					fos.write(buf, 0, read);
					fos.flush();
				}
			}
			
			fos.close();
			// Nulling each stream after a normal close keeps the finally block from closing it a
			// second time.
			fos = null;
			
			fis.close();
			fis = null;
		}catch(Exception e) {
			Logger.getInstance().error("XDownloadCache.pasteTo error: ", e);
			success = false;
		}finally{
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {									
				}
			}
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {									
				}
			}
		}
		return success;
	}
	
	public void recordEntry(String url, String cachePath)
	{
		if(cacheIndex == null) {
			return;
		}
		
		if(cachePath != null) {
			// 先检查cachePath是否在索引库中存在
			ArrayList<String> keys = new ArrayList<String>(2);
			for(String item : cacheIndex.keySet()) {
				if(cachePath.equals(cacheIndex.get(item))) {
					keys.add(item);
				}
			}
			
			for(String k : keys) {
				cacheIndex.remove(k);
			}
			
			// 将url与cacheKey的映射关系存入
			this.cacheIndex.put(url, cachePath);
		}else{
			// A null cachePath drops the URL's entry.
			cacheIndex.remove(url);
		}
		
		this.saveIndex();
	}
	
	/**
	 * Reads the format saveIndex writes: an int count, then count pairs of UTF strings holding key
	 * and value.
	 */
	private void loadIndex()
	{
		File file = new File(cacheFilePath);
		if(!file.exists()) {
			return;
		}
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			ObjectInputStream ois = new ObjectInputStream(fis);
			int count = ois.readInt();
			// Returning here leaves cacheIndex null; the finally block still closes the file
			// stream.
			if(count < 1) {
				return;
			}
			
			this.cacheIndex = new HashMap<String, String>(count);
			
			for(int i=0; i<count; i++) 
			{
				String key = ois.readUTF();
				String value = ois.readUTF();
				cacheIndex.put(key, value);
			}
			
			ois.close();
		}catch(Exception e) {
			Logger.getInstance().error("XDownloadCache.load error: ", e);
		}finally{
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {}
			}
		}
	}
	
	private void saveIndex()
	{
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(cacheFilePath);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// The file is rewritten from scratch each time; an empty map writes only the count 0.
			int count = cacheIndex.size();
			oos.writeInt(count);
			if(count > 0) {
				for(String key : cacheIndex.keySet()) {
					String v = cacheIndex.get(key);
					oos.writeUTF(key);
					oos.writeUTF(v);
				}
				
				oos.flush();
			}
			fos.close();
			fos = null;
		}catch(Exception e) {
			Logger.getInstance().error("XDownloadCache.load error: ", e);
		}finally{
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {}
			}
		}
	}
}
