/*
 * Keeps an app's on-disk cache under one folder named "NZHGD", creating each subfolder the first
 * time its getter is called, and reads and writes the cached data in it. Every path helper builds
 * on getCacheDir, so all files land on external storage when it is mounted and in the app cache
 * otherwise. Read notification ids live in the static hasReadNotifyList, loaded lazily from a
 * serialized file and trimmed before each save. Traffic maps and the notify log are read back
 * through a stream limited to ArrayList, HashMap and String. The JSON file helpers and the asset
 * loader return empty or null results instead of throwing when reading fails.
 */
package com.lorrarix;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.model.DataLoader;
import com.model.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CacheHandler {
	//查看缓存目录
	public static File getCacheDir(Context mContext) {
		File cafile = null;
		// "mounted" is the string value of Environment.MEDIA_MOUNTED, so external storage is
		// chosen only when it is writable and present; the mkdirs result is ignored, so callers
		// get the File even if creation failed.
		if (Environment.getExternalStorageState().equals("mounted")) {
			cafile = Environment.getExternalStorageDirectory();
		} else {
			cafile = mContext.getCacheDir();
		}
		File f = new File(cafile, "NZHGD");
		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}
	
	//数据库目录
	public static File getDBFile(Context mContext){
		File dbFile = new File(getCacheDir(mContext),"db");
		if(!dbFile.exists()){
			dbFile.mkdirs();
		}
		return dbFile;
	}
	
	//图片目录
	public static File getImageCacheDir(Context mContext) {
		File filesImage = new File(getCacheDir(mContext),"image");
		if (!filesImage.exists()) {
			filesImage.mkdirs();
		}

		return filesImage;
	}
	
	//图片头像目录
	public static File getImageHeaderPicDir(Context mContext) {
		File filesImage = new File(getCacheDir(mContext),"header");
		if (!filesImage.exists()) {
			filesImage.mkdirs();
		}

		return filesImage;
	}
	
	//路况缓存路径
	public static File getTrafficDir(Context mContext){
		File trafficDir = new File(getCacheDir(mContext),"traffic");
		if (!trafficDir.exists()) {
			trafficDir.mkdirs();
		}

		return trafficDir;
	}
	
	//病人缓存目录
	public static File getPatientDir(Context mContext){
		File filesImage = new File(getCacheDir(mContext),DataLoader.getInstance().getUserAccountTel());
		if (!filesImage.exists()) {
			filesImage.mkdirs();
		}

		return filesImage;
	}
	
	//查询缓存目录
	public static File getOrderDir(Context mContext){
		// When no account phone is set, the folder falls back to "allUser" so queries still have a
		// shared directory.
		File filesImage = new File(getCacheDir(mContext),(DataLoader.getInstance().getUserAccountTel()==null?"allUser":DataLoader.getInstance().getUserAccountTel()));
		if (!filesImage.exists()) {
			filesImage.mkdirs();
		}
		return filesImage;
	}
	
	//拍照目录路径
	public static File getImageFormat(Context mContext){
		File filesImage = new File(getCacheDir(mContext),"formats");
		if (!filesImage.exists()) {
			filesImage.mkdirs();
		}

		return filesImage;
	}
	public static File getCameraImgPath(Context mContext) {
		// The name is the current time in milliseconds plus ".jpg", so two calls within the same
		// millisecond return the same file.
		File f = new File(getImageFormat(mContext), new Date().getTime() + ".jpg");

		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return f;
	}

	// 把内容提供者（如文档选择器）给的图片存成本地文件，返回文件路径
	public static String getContentImgPath(Context mContext, Uri uri) throws IOException {
		// The copy target is a fresh camera-style file, so each call creates a new image under
		// "formats".
		File f = getCameraImgPath(mContext);
		InputStream in = mContext.getContentResolver().openInputStream(uri);
		FileOutputStream out = new FileOutputStream(f);
		byte[] buffer = new byte[4096];
		// Copies in 4096-byte chunks until read returns -1 at end of stream; a zero-length read
		// would also end the loop.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
		return f.getAbsolutePath();
	}
	
	
	//通知日志
	public static ArrayList<String> hasReadNotifyList = null;

	
	
	//返回通知的日志内容
	public static ArrayList<String> getNotifyLog(Context mContext) throws Exception {
		File traceFile = getNotifyLogFile(mContext);
		ObjectInputStream  oss;
		ArrayList<String> messageTrace = null;
		// A missing file, or a file that deserializes to null, yields a new empty list instead.
		if (traceFile.exists()) {
			oss = openCollectionStream(new FileInputStream(traceFile));
			messageTrace = (ArrayList<String>) oss.readObject();
			oss.close();
			if (messageTrace != null) {
				return messageTrace;
			}
		}
		messageTrace = new ArrayList<String>();
		return messageTrace;
	}
	
	//只读取缓存中使用的集合与字符串类型
	private static ObjectInputStream openCollectionStream(FileInputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				// Any class outside these three, including other list or map types, makes
				// readObject throw InvalidClassException, so only plain ArrayList, HashMap and
				// String graphs are rebuilt from cache files.
				if (!"java.util.ArrayList".equals(name) && !"java.util.HashMap".equals(name)
						&& !"java.lang.String".equals(name)) {
					throw new InvalidClassException(name, "Unexpected class in cache file");
				}
				return super.resolveClass(desc);
			}
		};
	}
	
	//缓存通知日志
	public static void saveNotifyLog(Context mContext,ArrayList<String> messageTrace)throws Exception {
		File traceFile = getNotifyLogFile(mContext);
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(traceFile));
		oos.writeObject(messageTrace);
		oos.close();
	}
	
	//通知的文件路径
	public static File getNotifyLogFile(Context mContext){
		String path = "";
		JSONObject info = DataLoader.getInstance().getUserInfo();
		// With user info present the log sits under the account phone folder, so each logged-in
		// user keeps separate read state; without it a shared "notifyLog" folder is used.
		if(info!=null){
			path = getCacheDir(mContext)+"/"+DataLoader.getInstance().getUserAccountTel()+"/notifyLog/";
		}else{
			path = getCacheDir(mContext)+"/notifyLog/";
		}
		File notifuTraceDir = new File(path);// 文件的父路径，即文件夹路径
		if(!notifuTraceDir.exists()){
			notifuTraceDir.mkdirs();
		}
		File tracefile = new File(notifuTraceDir, "notifyLog");
		return tracefile; 
		
	} 
	
	/**
	 * 保存已读通知
	 */
	public static void saveReadLog(Context mContext){
		// Trimming runs first so the saved file never holds more than the size limit.
		adjustList();
		try {
			saveNotifyLog(mContext, hasReadNotifyList);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * 将当前通知的id加入已读通知
	 */
	public static void markRead(Context mContext,String id){
		if(hasReadNotifyList == null){
			initializeReadNotify(mContext);
		}
		if(hasReadNotifyList != null){
			// Duplicates are skipped, so the file is only rewritten when a new id is added.
			if(!hasReadNotifyList.contains(id)){
				hasReadNotifyList.add(id);
				//存储已读消息
				saveReadLog(mContext);
			}
		}
	}
	
	/**
	 * 判断当前通知id在已读通知集合中的存在状态
	 * @param id 通知的id
	 * @return result true为当前通知在已读通知的集合中
	 */
	public static boolean hasReadNotify(Context mContext,String id){
		boolean result = false;
		try {
			if(hasReadNotifyList == null){
				// Loading errors are caught inside initializeReadNotify, so this lookup returns
				// false rather than throwing when the log cannot be read.
				initializeReadNotify(mContext);
			}
			if(hasReadNotifyList != null){
				if(hasReadNotifyList.contains(id)){
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 初始化或重置已读通知集合
	 */
	public static void initializeReadNotify(Context mContext){
		try {
			hasReadNotifyList = getNotifyLog(mContext);
			//保存读取的文件
			saveReadLog(mContext);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//判断是否已经超过已读通知最大存储量，去除多余的通知
		adjustList();
	}
	
	/**
	 * 判断是否已经超过已读通知最大存储量，去除多余的通知
	 */
	public static void adjustList(){
		if(hasReadNotifyList != null){
            // With 5001 ids, i runs from 4500 to 5000, so the 501 newest entries at the end of the
            // list are kept and the list is replaced by that copy.
            if(hasReadNotifyList.size()>5000){
                ArrayList<String> arrayTemp = new ArrayList<String>();
                int countO = hasReadNotifyList.size();
                for(int i = countO - 1 - 500; i<countO;i++){
                    arrayTemp.add(hasReadNotifyList.get(i));
                }
                hasReadNotifyList.clear();
                hasReadNotifyList = arrayTemp;
            }
        }
	}
	
	
	//路况的文件路径
	public static File getTrafficFile(Context mContext){
		File trafficFile = new File(getTrafficDir(mContext),
				"traff");
		//查看文件是否存在。如果不存在则创建。
		if(!trafficFile.exists()){
			try {
				// The file is created empty, so the first getTrafficMap call hits end of stream
				// while reading the header and falls back to an empty map.
				trafficFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return trafficFile;
	}
	
	//缓存路况
	public static void saveTrafficMap(Context mContext,HashMap<String,ArrayList<String>> tzTrafficIdArray){
		//获取路况缓存文件
		File fileMsgs= getTrafficFile(mContext);
		FileOutputStream fos;
		try {
			// Any exception here is swallowed, so a failed save leaves no trace and the previous
			// file may be truncated.
			fos = new FileOutputStream(fileMsgs);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(tzTrafficIdArray);
			oos.flush();
			fos.close();
			oos.close();
		} catch (Exception e) {
			
		}
	}
	
	public static HashMap<String,ArrayList<String>> getTrafficMap(Context mContext){
		File trafficMap =getTrafficFile(mContext);
		HashMap<String,ArrayList<String>> ss = null;
		try {
			FileInputStream fis;
			fis = new FileInputStream(trafficMap);
			ObjectInputStream ois = openCollectionStream(fis);
			ss = 	(HashMap<String,ArrayList<String>>)ois.readObject();
			fis.close();
			ois.close();
		} catch (Exception e) {
			
		}
		// Covers every failure path, including the empty file and a rejected class, so callers
		// always receive a non-null map.
		if(ss == null){
			ss = new HashMap<String,ArrayList<String>>();
		}
		return ss;
	}
	
	/**
	 * 检查 应用是否存在
	 */
	public static boolean isInstalled(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		return false;
	}
	
	/**
	* 检查packagename所对应的apk是否存在
	*/
	public static boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// getApplicationInfo throws NameNotFoundException for unknown packages; the
			// GET_UNINSTALLED_PACKAGES flag also counts packages removed with their data kept.
			context.getPackageManager().getApplicationInfo(packageName,
			PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	
	//获取hj文件
	public static File hjFile(Context mContext){
		File trafficFile = new File(getCacheDir(mContext),
				"hj.json");
		//查看文件是否存在。如果不存在则创建。
		if(!trafficFile.exists()){
			try {
				trafficFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return trafficFile;
	}
	
	/**
	 * 保存hj
	 */
	public static void saveHJObj(Context mContext,String url,String data){
		try{
			JSONObject obj = new JSONObject();
			obj.put("url", url);
			obj.put("data", data);
			
			File file = hjFile(mContext);
			if(!file.exists()){
				// hjFile has already created the file, so this branch only matters if creation
				// failed there.
				file.createNewFile();
			}
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			// The whole file is overwritten with one object holding "url" and "data", so only the
			// last saved pair is kept.
			fileOutputStream.write(obj.toString().getBytes());
			fileOutputStream.close();
		}catch(Exception e){
			
		}
	}
	
	
	public static JSONObject getHJObj(Context mContext){
		File hjFile =hjFile(mContext);
		JSONObject obj = null;
		
		
		try {
			FileInputStream fis;
			fis = new FileInputStream(hjFile);
			
			InputStreamReader inputStreamReader;
			inputStreamReader = new InputStreamReader(fis, "UTF-8");
			BufferedReader bufferReader = new BufferedReader(
					inputStreamReader);
			StringBuffer sb = new StringBuffer();
			String line;

			// Lines are joined without separators, which JSON parsing tolerates.
			while ((line = bufferReader.readLine()) != null) {
				sb.append(line);
			}
			// An empty file makes the JSONObject constructor throw, and the catch leaves obj null,
			// so callers must handle a null result.
			obj = new JSONObject(sb.toString());
			fis.close();
			
		} catch (Exception e) {
			
		}catch(Error e){
			e.printStackTrace();
		}
		
		return obj;
	}
	
	/**
	 * 加载assets中的城市编码数据
	 */
	public static HashMap<String,String> getAssetCity(Context mContext){
		HashMap<String,String> cityMap = new HashMap<String, String>();
		AssetManager am= mContext.getAssets();
		try {
			JSONArray arr = (JSONArray) Task.parseJSON(am.open("citycode.json"),null);
			if(arr != null && arr.length() >0){
				for(int i =0 ; i< arr.length();i++){
					JSONObject obj = arr.optJSONObject(i);
					if(obj != null){
						// Each array element is expected to be a one-key object whose key is the
						// city name and whose value is its code; an empty object gives names()
						// null, the exception is caught, and the map filled so far is returned.
						String cityName = obj.names().getString(0);
						cityMap.put(cityName, obj.optString(cityName));
					}
				}
				return cityMap;
			}
		} catch (Exception e) {
		}
		return cityMap;
	}
}
