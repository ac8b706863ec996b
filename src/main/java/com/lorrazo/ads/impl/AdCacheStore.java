/*
 * Caches ads on disk in a folder per unit id under the app cache directory, cycling through eight
 * numbered slots. allocatePath advances the slot counter in id.dat and returns a prefix such as 3_
 * inside the unit folder. saveAd writes the ad's JSON to that prefix plus .info. loadAd reads it
 * back from the ad's own prefix or, when the ad has none, from the slot that id.dat currently
 * names.
 */
package com.lorrazo.ads.impl;

import android.content.Context;

import com.lorrazo.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONObject;

public class AdCacheStore {

	private String cacheDir;

	public AdCacheStore(Context context) {
		this.cacheDir = context.getCacheDir().getAbsolutePath() + "/xadmob/";
		File dir = new File(cacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * Example: id.dat holding 8 wraps to slot 1, so the ninth ad reuses slot 1 and the old files
	 * starting with 1_ are deleted first.
	 */
	public String allocatePath(String unitId) {
		boolean clean = true;
		File dir = new File(cacheDir + unitId);
		File idFile = new File(dir.getAbsolutePath() + "/id.dat");
		int nextIdx = 1;
		if (!dir.exists()) {
			nextIdx = 1;
			clean = false;
			dir.mkdirs();
		} else if (!idFile.exists()) {
			for (File f : dir.listFiles()) {
				f.delete();
			}
			nextIdx = 1;
			clean = false;
		} else {
			try {
				FileReader r = new FileReader(idFile);
				// read() returns a single character's code, matching write(nextIdx) below, so slot
				// 3 is stored as the character with code 3, not the digit 3.
				nextIdx = r.read();
				r.close();
			} catch (Exception e) {
				Logger.getInstance().error("Allocate path error: ", e);
			}
			nextIdx++;
			if (nextIdx > 8) {
				nextIdx = 1;
			}
		}
		try {
			FileWriter w = new FileWriter(idFile, false);
			w.write(nextIdx);
			w.close();
		} catch (Exception e) {
			Logger.getInstance().error("Allocate path error: ", e);
		}
		StringBuffer path = new StringBuffer(256);
		path.append(dir.getAbsolutePath()).append('/');
		path.append(nextIdx + "_");
		if (clean) {
			File[] expfiles = dir.listFiles(new FilePrefixFilter(this, nextIdx
					+ "_"));
			if (expfiles != null) {
				for (File f : expfiles) {
					f.delete();
				}
			}
		}
		return path.toString();
	}

	public boolean saveAd(AdData ad) {
		String path = ad.getLocalPath() + ".info";
		boolean result = true;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			fos.write(ad.toJson().getBytes("UTF-8"));
			fos.flush();
		} catch (Exception e) {
			Logger.getInstance().error("Store AD error:", e);
			result = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	public boolean loadAd(String unitId, AdData ad) {
		String tmp = ad.getLocalPath();
		// With no local path on the ad, the slot named in id.dat is used; a missing or empty
		// counter gives a value below 1 and returns false.
		if (tmp == null) {
			int current = this.currentIndex(unitId);
			if (current < 1) {
				return false;
			}
			StringBuffer path = new StringBuffer(256);
			path.append(cacheDir).append(unitId).append('/');
			path.append(current + "_");
			tmp = path.toString();
		}
		if (!new File(tmp + ".info").exists()) {
			return false;
		}
		FileInputStream fis = null;
		boolean result = false;
		try {
			fis = new FileInputStream(tmp + ".info");
			// Only one read of up to 4096 bytes is made, and content of 10 bytes or fewer leaves
			// the result false.
			byte[] data = new byte[4096];
			int len = fis.read(data);
			if (len > 10) {
				JSONObject js = new JSONObject(new String(data, 0, len,
						"UTF-8"));
				ad.setLocalPath(tmp);
				result = ad.fromJson(js);
			}
		} catch (Exception e) {
			Logger.getInstance().error("Read AD error:", e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * Removes only the .info file; other files with the same prefix remain until allocatePath
	 * reuses the slot.
	 */
	public void deleteAd(AdData ad) {
		if (ad.getLocalPath() != null) {
			String path = ad.getLocalPath() + ".info";
			File temp = new File(path);
			if (temp.exists()) {
				temp.delete();
			}
		}
	}

	private int currentIndex(String unitId) {
		int current = 0;
		File idFile = new File(cacheDir + unitId + "/id.dat");
		if (idFile.exists()) {
			try {
				FileReader r = new FileReader(idFile);
				current = r.read();
				r.close();
			} catch (Exception e) {
				Logger.getInstance().error("Get current idx error: ", e);
			}
		}
		return current;
	}

}
