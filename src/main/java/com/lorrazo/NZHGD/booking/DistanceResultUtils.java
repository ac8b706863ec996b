/*
 * Orders a list of record maps by distance from a given point. Each entry's two coordinate strings
 * go to Utils, which yields an integer distance used as a key in a map from distance to list
 * positions. The keys are then sorted ascending, and entries are copied out in that order, each
 * with a formatted distance put into its own map. Null entries are dropped.
 */
package com.lorrazo.NZHGD.booking;

import com.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class DistanceResultUtils {

	public static ArrayList<HashMap<String, Object>> getResult(
			double ofromlat, double ofromlong,
			ArrayList<HashMap<String, Object>> templist) {

		ArrayList<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>();
		// Maps each distance key to the indexes into templist that have that key.
		HashMap<Integer, ArrayList<Integer>> tempmap = null;
		// Entries without a usable distance get descending keys from Integer.MAX_VALUE so they sort last
		int tempDistance = Integer.MAX_VALUE;
		if (templist != null && templist.size() != 0) {
			tempmap = new HashMap<Integer, ArrayList<Integer>>();
			for (int i = 0; i < templist.size(); i++) {

				HashMap<String, Object> temphm = templist.get(i);
				if (temphm != null) {
					String tlat = (String) temphm.get("serial_no");
					String tlong = (String) temphm.get("serialno");
					if (tlat != null && tlong != null && !tlat.equalsIgnoreCase("")
							&& !tlong.equalsIgnoreCase("")) {

						double tolat = Double.parseDouble(tlat);
						double tolong = Double.parseDouble(tlong);
						
						int dtemp = 0;
						try {
							dtemp = Utils
									.stringToInt(Utils
											.DistanceOfTwoPoints2(ofromlat,
													ofromlong, tolat, tolong));
						} catch (Exception e) {
							// Each fallback key is one below the last one given, so the first is
							// Integer.MAX_VALUE - 1 and no two fallback keys collide.
							dtemp = --tempDistance;
						}
						// Keys are distances; entries at an equal distance share one key, in list
						// order.
						if (!tempmap.containsKey(dtemp)) {
							tempmap.put(dtemp, new ArrayList<Integer>());
						}
						tempmap.get(dtemp).add(i);
						
					}else{
						int dtemp = --tempDistance;
						tempmap.put(dtemp, new ArrayList<Integer>());
						tempmap.get(dtemp).add(i);
					}

				}

			}
		} else {
			return resultList;
		}

		if (tempmap != null && tempmap.size() != 0) {

			ArrayList<Integer> tempDistanceArrayList = new ArrayList<Integer>();
			Iterator iter5 = tempmap.keySet().iterator();
			while (iter5.hasNext()) {

				int key = (Integer) iter5.next();
				tempDistanceArrayList.add(Integer.valueOf(key));
			}

			int tempDistanceArray[] = new int[tempDistanceArrayList.size()];
			for (int j = 0; j < tempDistanceArrayList.size(); j++) {
				tempDistanceArray[j] = tempDistanceArrayList.get(j);
			}

			// An ascending sort puts the nearest entries first and the fallback keys last.
			sortArray(tempDistanceArray);
			for (int l = 0; l < tempDistanceArray.length; l++) {
				for (int k : tempmap.get(tempDistanceArray[l])) {
				
				HashMap<String, Object> temp = templist.get(k);
				
				// The key is divided by 10,000,000 and rounded to two places, so 25000000 becomes
				// "2.50" and the first fallback key, 2147483646, becomes "214.75".
				String newdistance =String.format("%.2f", (double)tempDistanceArray[l]/(double)10000000);
				// This writes into the caller's own map, which the result list shares rather than
				// copies.
				temp.put("distance", newdistance);
				resultList.add(temp);
				}
			}

			return resultList;

		} else {

			return resultList;
		}
	}

	public static void sortArray(int[] targetArr) {

		Arrays.sort(targetArr);
	}
}
