/*
 * One row of a five-day forecast list: a 55dp inflated row whose setData fills in the date,
 * temperature range and weather text for a day after today.
 */
package com.priledor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "InflateParams" }) 
public class WeatherListItemLayout extends LinearLayout {
	Context context;
	private DateFormat format;

	private RelativeLayout layout;
	
	public WeatherListItemLayout(Context context) {
		super(context);
		this.context = context;
		// The pattern gives month and day, a wide gap, then the full weekday name in the default
		// locale.
		format = new SimpleDateFormat("MM月dd日        EEEE");
		initLayout();
	}
	
	private void initLayout() {
		layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.weather_listview_item, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, Utils.dipToPixels(context, 55));
		addView(layout, lp);
	}
	
	public void setData(int index,JSONObject data){
		if(data!=null){
			Calendar calendar = Calendar.getInstance();
			String range = null;
			String status = null;
			// Index 0 to 4 reads the temp2 to temp6 and weather2 to weather6 keys and moves the
			// date 1 to 5 days ahead. For index 2, that is temp4, weather4 and today plus 3.
			switch (index) {
			case 0:
				range = data.optString("temp2");
				status = data.optString("weather2");
				// Calendar is lenient by default, so a day past the month's end rolls over: Jan 31
				// plus 1 becomes Feb 1.
				calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
				break;
			case 1:
				range = data.optString("temp3");
				status = data.optString("weather3");
				calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 2);
				break;
			case 2:
				range = data.optString("temp4");
				status = data.optString("weather4");
				calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 3);
				break;
			case 3:
				range = data.optString("temp5");
				status = data.optString("weather5");
				calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 4);
				break;
			case 4:
				range = data.optString("temp6");
				status = data.optString("weather6");
				calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 5);
				break;
			default:
				break;
			}
			TextView date_tv = (TextView) layout.findViewById(R.id.weather_list_date);
			date_tv.setText(new StringBuilder().append(format.format(calendar.getTime())).append('\t').toString());
			// Swaps the Celsius sign for a plain degree sign, so "20℃" shows as "20°".
			range = range.replaceAll("℃", "°");
			TextView range_tv = (TextView) layout.findViewById(R.id.weather_list_range);
			range_tv.setText(range);
			TextView status_tv = (TextView) layout.findViewById(R.id.weather_list_status);
			status_tv.setText(status);
		}
	}
}
