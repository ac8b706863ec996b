/*
 * Collects optional targeting details about the user and flattens whichever are set into a string
 * map of request parameters; a null field, or a gender of UNKNOWN, adds no entry.
 */
package com.lorrazo.ads;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 广告目标， 用于定向投放（需要向广告平台提供相关信息）
 */
public class XAdTarget {

	private Gender gender;
	private Location location;
	private String postcode;

	private Date birthday;
	private ArrayList<String> keywords;
	private String size;

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	/**
	 * Month is zero-based as Calendar expects. Only the date is set, so the time of day stays at
	 * the moment of the call; e.g. (1990, 4, 12) gives 12 May 1990.
	 */
	public void setBirthday(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day);
		this.birthday = cal.getTime();
	}

	public ArrayList<String> getKeywords() {
		return keywords;
	}

	public void setKeywords(ArrayList<String> keywords) {
		this.keywords = keywords;
	}

	/**
	 * Creates the list on first use; after setKeywords it adds to that same list object.
	 */
	public void addKeyword(String keyword) {
		if (this.keywords == null) {
			this.keywords = new ArrayList<String>();
		}
		this.keywords.add(keyword);
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public HashMap<String, String> getAllParam() {
		HashMap<String, String> result = new HashMap<String, String>();
		// Example: MALE sends usergender 1, FEMALE sends 2.
		if (Gender.MALE == gender) {
			result.put("usergender", "1");
		} else if (Gender.FEMALE == gender) {
			result.put("usergender", "2");
		}
		if (postcode != null) {
			result.put("postcode", postcode);
		}
		if (birthday != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
					Locale.US);
			// Formats as year-month-day, e.g. 12 May 1990 gives 1990-05-12; Locale.US keeps the
			// digits ASCII whatever the device locale.
			result.put("userbirthday", sdf.format(birthday));
		}
		if (location != null) {
			result.put("locationx", String.valueOf(location.getLongitude()));
			result.put("locationy", String.valueOf(location.getLatitude()));
		}
		// Keywords are joined with commas and no spaces, e.g. car and travel give car,travel; an
		// empty list still adds an empty keywords value.
		if (this.keywords != null) {
			StringBuffer temp = new StringBuffer();
			for (String k : this.keywords) {
				if (temp.length() > 0) {
					temp.append(',');
				}
				temp.append(k);
			}
			result.put("keywords", temp.toString());
		}
		if (this.size != null) {
			result.put("size", size);
		}

		return result;
	}

	public static enum Gender {
		UNKNOWN, MALE, FEMALE;
	}

}
