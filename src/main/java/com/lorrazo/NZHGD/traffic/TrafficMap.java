/*
 * Builds a lookup from the display names in the car_type string array to two-digit code strings.
 * The map is built once and the same one is handed to every caller.
 */
package com.lorrazo.NZHGD.traffic;

import android.content.Context;

import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

public class TrafficMap {
	
	/**
	 * Created lazily by getInstance and never reset, so the map it caches lasts as long as the
	 * process.
	 */
	public static TrafficMap mTrafficMap = null;
	
	private HashMap<String, Object> handlerMap = null;

	public static TrafficMap getInstance()
	{
		if (mTrafficMap==null) mTrafficMap=new TrafficMap();
		return mTrafficMap;
	}
	
	@SuppressWarnings("serial")
    public HashMap<String, Object> getTrafficMap(Context context) {
		// The map is filled only on the first call; later calls return the cached map and ignore
		// the context. The array must hold at least 30 entries, since indices 0 to 29 are read.
		if (handlerMap == null) {
			final String [] carArray = context.getResources().getStringArray(R.array.car_type);
			handlerMap = new HashMap<String, Object>() {
				{
					put(carArray[0],"01");
					put(carArray[1],"02");
					put(carArray[2],"03");
					put(carArray[3],"04");
					put(carArray[4],"05");
					put(carArray[5],"06");
					put(carArray[6],"07");
					put(carArray[7],"08");
					put(carArray[8],"09");
					put(carArray[9],"10");
					put(carArray[10],"11");
					put(carArray[11],"12");
					put(carArray[12],"13");
					put(carArray[13],"14");
					put(carArray[14],"15");
					put(carArray[15],"16");
					put(carArray[16],"17");
					put(carArray[17],"18");
					put(carArray[18],"19");
					put(carArray[19],"20");
					put(carArray[20],"21");
					put(carArray[21],"22");
					put(carArray[22],"23");
					put(carArray[23],"24");
					put(carArray[24],"25");
					put(carArray[25],"26");
					put(carArray[26],"27");
					// Past index 26 the values stop following index + 1: index 27 gives "31", 28
					// gives "32" and 29 gives "99".
					put(carArray[27],"31");
					put(carArray[28],"32");
					put(carArray[29],"99");
				}
			};
		}
		return handlerMap;
	}
}
