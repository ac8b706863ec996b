/*
 * Keeps a most-recent-first history of upper-cased entries for each VehicleType, loaded and saved
 * as one map through SharedPreferenceItem.
 */
package com.lorrazo.NZHGD.traffic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.model.SharedPreferenceItem;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("DefaultLocale")
public class VehicleHistoryHandler {

	public static VehicleHistoryHandler mVehicleHistoryHandler=null;
	
	public static VehicleHistoryHandler getInstance()
	{
		if( mVehicleHistoryHandler == null){
			mVehicleHistoryHandler = new VehicleHistoryHandler();
		}
		return mVehicleHistoryHandler;
	}
	
	/**
	 * Upper-cases the entry, removes any earlier copy and inserts it at the front, then saves the
	 * whole map. For example, ["AB1","CD2"] plus "cd2" becomes ["CD2","AB1"]. A null entry is
	 * ignored, and errors are only printed.
	 */
	public void saveHistoryCell( Context context,VehicleType type,String cell)
	{
		if( cell != null ){
			try {
				HashMap<VehicleType, ArrayList<String>> map = getMap(context);
				ArrayList<String> array = map.get(type);
				if( array == null ){
					array= new ArrayList<String>();
				}
				if (array.contains(cell.toUpperCase())) {
					array.remove(cell.toUpperCase());
				}
				array.add(0,cell.toUpperCase());
				map.put(type, array);
				SharedPreferenceItem.saveVehicleMsg( context, map);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public ArrayList<String> getHistoryArray(Context context, VehicleType type){
		ArrayList<String> array = new ArrayList<String>();
		try {
			HashMap<VehicleType, ArrayList<String>> map = getMap( context);
			// Returns null when the stored map has no list for the type, so callers must check.
			array = map.get(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}
	
	public HashMap<VehicleType, ArrayList<String>> getMap(Context context){
		HashMap<VehicleType, ArrayList<String>> map;
		try {
			map = SharedPreferenceItem.getVehicleMsg( context);
		} catch (Exception e) {
			e.printStackTrace();
			// If loading throws, an empty map is returned, so callers never see the exception.
			map = new HashMap<VehicleType, ArrayList<String>>();
		}
		return map;
	}
}
