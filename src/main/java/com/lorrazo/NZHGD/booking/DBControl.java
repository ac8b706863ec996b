/*
 * Reads directory data (areas, hospitals, departments and doctors) from a downloaded SQLite file
 * and returns each row as a map of column name to string value. One instance and one open database
 * live in static fields: getInstance opens the file on first use, and closeDB closes it and drops
 * the instance so that the next getInstance opens it again. Each query runs a parameterised
 * rawQuery, copies the rows through getContentMap and closes the cursor. An exception returns
 * whatever rows were collected so far.
 */
package com.lorrazo.NZHGD.booking;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrarix.CacheHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DBControl {
	/**
	 * Static, so every DBControl instance shares this one connection.
	 */
	private static SQLiteDatabase db = null;
	private static DBControl dbControl = null;

	/**
	 * The public constructor also opens the database into the shared static field.
	 */
	public DBControl(Context context) {
		super();
		getDatabase(context);
	}
	public static DBControl getInstance(Context context) {
		if (dbControl == null) {
			dbControl = new DBControl(context);
		}
		return dbControl;
	}

	private static SQLiteDatabase getDatabase(Context context) {
		// Only a downloaded file is opened: an empty one made here would stop BookHomeActivity from
		// downloading again, and the queries give empty lists until the file is there.
		if (db == null && new File(CacheHandler.getDBFile(context), "wohealth.db").exists()) {
			db = SQLiteDatabase.openOrCreateDatabase(CacheHandler.getDBFile(context)+"/wohealth.db", null);
		}
		return db;
	}
	
	/**
	 * Drops only the cached instance; the database stays open.
	 */
	public void releaseDB(){
		if (dbControl!=null) {
			dbControl =null;
		}
	}
	/**
	 * Setting db back to null lets getDatabase open the file afresh on the next call.
	 */
	public void closeDB(){
		if(db!=null&&db.isOpen()){
			db.close();
			db=null;
		}
		releaseDB();
	}
	/**
	 * The cursor must be positioned on a row. Every column is read with getString, so numbers come
	 * back as text and SQL NULL as null.
	 */
	public HashMap<String, Object> getContentMap(Cursor cursor){
		HashMap<String, Object> map = new HashMap<String, Object>();
		String [] columnNames = cursor.getColumnNames();
		if (columnNames!=null&&columnNames.length!=0) {
			for (int i = 0; i < columnNames.length; i++) {
				map.put(columnNames[i], cursor.getString(i));
			}
			return map;
		}else{
			return map;
		}
		
		
	}
	
	/**
	 * 查询区域
	 */
	public ArrayList<HashMap<String, Object>> queryDistricts(String parantArea) {
		ArrayList<HashMap<String, Object>> mArrayList = new ArrayList<HashMap<String, Object>>();
		try {
			String sql = "select * from area where parant_area=?";
			Cursor cursor = db.rawQuery(sql, new String[]{parantArea});
			if (cursor!=null) {
				// On an empty result, moveToFirst leaves isAfterLast true, so the loop adds
				// nothing.
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					mArrayList.add(getContentMap(cursor));
					cursor.moveToNext();
				}
				cursor.close();
			}
			
		} catch (Exception e) {
		}
		return mArrayList;
		
	}
	/**
	 * 查询所有医院列表
	 */
	public ArrayList<HashMap<String, Object>> queryHospitals(){
		ArrayList<HashMap<String, Object>> mArrayList = new ArrayList<HashMap<String, Object>>();
		try {
			
			String sql = "select * from hosp";
			Cursor cursor = db.rawQuery(sql, new String[]{});
			if (cursor!=null) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					mArrayList.add(getContentMap(cursor));
					cursor.moveToNext();
				}
				cursor.close();
			}
			
		} catch (Exception e) {
		}
		return mArrayList;
	}
	/**
	 * 根据地区查询医院
	 */
	public ArrayList<HashMap<String, Object>> queryHospitals(String districtsCode){
		ArrayList<HashMap<String, Object>> mArrayList = new ArrayList<HashMap<String, Object>>();
		try {
			
			String sql = "select * from hosp where area_code=?";
			Cursor cursor = db.rawQuery(sql, new String[]{districtsCode});
			if (cursor!=null) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					mArrayList.add(getContentMap(cursor));
					cursor.moveToNext();
				}
				cursor.close();
			}
			
		} catch (Exception e) {
		}
		return mArrayList;
	}
	/**
	 * 查询科室
	 */
	public ArrayList<HashMap<String, Object>> queryDeparts(String hospCode){
		ArrayList<HashMap<String, Object>> mArrayList = new ArrayList<HashMap<String, Object>>();
		try {
			
			String sql = "select * from depart where hosp_code=?";
			Cursor cursor = db.rawQuery(sql, new String[]{hospCode});
			if (cursor!=null) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					mArrayList.add(getContentMap(cursor));
					cursor.moveToNext();
				}
				cursor.close();
			}
			
		} catch (Exception e) {
		}
		return mArrayList;
	}
	public ArrayList<HashMap<String, Object>> queryDoctors(String departCode){
		ArrayList<HashMap<String, Object>> mArrayList = new ArrayList<HashMap<String, Object>>();
		try {
			
			String sql = "select * from doctor where depart_code=?";
			Cursor cursor = db.rawQuery(sql, new String[]{departCode});
			if (cursor!=null) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					mArrayList.add(getContentMap(cursor));
					cursor.moveToNext();
				}
				cursor.close();
			}
			
		} catch (Exception e) {
		}
		return mArrayList;
	}
	public ArrayList<HashMap<String, Object>> checkByName(String name){
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			String sql = "select * from hosp where hosp_name like ?";
			// Substring match: the name "abc" becomes "%abc%", and any % or _ inside the name also
			// act as wildcards.
			Cursor cursor = db.rawQuery(sql, new String[]{"%"+name+"%"});
			if (cursor!=null) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					list.add(getContentMap(cursor));
					cursor.moveToNext();
				}
				cursor.close();
			}
			// Doctor matches are appended after the hospital matches in the same list, each
			// enriched with hospName, hospCode and departName from a join on its depart_code.
			String sqlDoc = "select * from doctor where doctor_name like ?";
			Cursor cursorDoc = db.rawQuery(sqlDoc, new String[]{"%"+name+"%"});
			if (cursorDoc!=null) {
				cursorDoc.moveToFirst();
				while(!cursorDoc.isAfterLast()){
					HashMap<String, Object> map =getContentMap(cursorDoc);
					System.out.println("==33==="+(String)map.get("depart_code"));
					String sqlJoin= "SELECT a.hosp_name,a.hosp_code,b.depart_name FROM hosp as a INNER JOIN depart as b ON b.depart_code=? and a.hosp_code=b.hosp_code";
					Cursor cursorJoin = db.rawQuery(sqlJoin, new String[]{(String)map.get("depart_code")});
					if (cursorJoin!=null) {
						cursorJoin.moveToFirst();
						// If the join returns several rows, the last row's values win; if it
						// returns none, the three keys stay absent.
						while(!cursorJoin.isAfterLast()){
							map.put("hospName", cursorJoin.getString(0));
							map.put("hospCode", cursorJoin.getString(1));
							map.put("departName", cursorJoin.getString(2));
							cursorJoin.moveToNext();
						}
						cursorJoin.close();
					}
					
					list.add(map);
					cursorDoc.moveToNext();
				}
				cursorDoc.close();
			}
		} catch (Exception e) {
			// The list keeps the rows added before the failure.
			System.out.println("==33=="+e+"=="+e.getMessage());
		}
		return list;
	}
	
}
