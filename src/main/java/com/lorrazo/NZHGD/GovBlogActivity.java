/*
 * Shows a tab bar where each tab owns a GovBlogWebview that loads that tab's URL. Tab names and
 * URLs come from the "param" JSON array inside the "consts" intent extra, or from resource arrays
 * when that array is absent or empty. onCreate fills mTabNames and mUrlArray. initGallery then
 * sizes mGovBlogWebview to match, and initTabBarView selects tab 0, which creates and loads its
 * web view on demand. A stat start time is recorded on create and the elapsed event time on
 * destroy.
 */
package com.lorrazo.NZHGD;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.priledor.TabBarView;
import com.model.XPStatLog;
import com.util.GovBlogWebview;
import com.lorrazo.NZHGD.GZ.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GovBlogActivity extends BaseActivity
{
	private FrameLayout mFrameLayout;
	/**
	 * Starts at 1000 rather than 0 so that the first selectItem(0) passes the mCurrentTab !=
	 * position check and builds tab 0's view.
	 */
	private int mCurrentTab = 1000;
	private TabBarView mTabBarView;
	private String[] mTabNames;
	private String[] mUrlArray;
	/**
	 * Holds one slot per tab, each null until that tab is first selected.
	 */
	private GovBlogWebview[] mGovBlogWebview;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		XPStatLog.getInstance().initStatStartTime();
        setContentView(R.layout.gov_blog_activity);
        mainLayout.setBackgroundColor(Color.WHITE);
        this.mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_alerts_back);
        mTextViewBack.setTextColor(Color.WHITE);
        String params =  getIntent().getStringExtra("consts");
        JSONObject jsonObject = null;
        boolean isHasParams = false;
        try
        {
        	// Any exception here, including from a null extra, is swallowed and leaves jsonObject
        	// null, so the default tabs are used.
        	jsonObject = new JSONObject(params);
        }
        catch (Exception e)
        {
		}
        // Tabs may be supplied dynamically through the "param" array of the intent extra.
		if (jsonObject!=null&&jsonObject.has("param"))
		{
			JSONArray jsonArray = null;
		    String item = jsonObject.optString("param");
		    if(item != null && item.length() > 0) {
			    try {
					jsonArray = new JSONArray(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    if (jsonArray!=null && jsonArray.length()!=0)
		    {
				isHasParams = true;
				// An element missing "name" or "url" keeps its slots null but still counts as a
				// tab.
				mTabNames = new String[jsonArray.length()];
				mUrlArray = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject object= jsonArray.optJSONObject(i);
					if (object!=null&&object.has("name")&&object.has("url"))
					{
						mTabNames[i]=object.optString("name");
						mUrlArray[i]=object.optString("url");
					}
				}
			}
		}
		// If no usable params were given, fall back to the default tabs.
		if (!isHasParams)
		{
			// The two resource arrays are paired by index, name to URL.
			mTabNames = getResources().getStringArray(R.array.gov_blog_tabname);
			mUrlArray = getResources().getStringArray(R.array.gov_blog_url);
		}
        // Must run before initTabBarView, because selectItem(0) there indexes mGovBlogWebview.
        initGallery();
        initTabBarView();
    }
    private void initTabBarView() {
    	mTabBarView = (TabBarView) findViewById(R.id.gov_blog_tabbar);
    	mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {
			@Override
			public View getSeletedView(int position) {
				View view = ViewGroup.inflate(GovBlogActivity.this, R.layout.gov_blog_tab, null);
				// The selected tab gets a solid red bar; the unselected variant below sets it to
				// 0, which is transparent.
				view.findViewById(R.id.gov_blog_tab_bar).setBackgroundColor(Color.argb(255, 194, 87, 87));
				((TextView)view.findViewById(R.id.gov_blog_tab_textview)).setText(mTabNames[position]);
				return view;
			}
			@Override
			public View getNOSeletedView(int position) {
				View view = ViewGroup.inflate(GovBlogActivity.this, R.layout.gov_blog_tab, null);
				view.findViewById(R.id.gov_blog_tab_bar).setBackgroundColor(0);
				((TextView)view.findViewById(R.id.gov_blog_tab_textview)).setText(mTabNames[position]);
				return view;
			}
			@Override
			public int getCount() {
				return mTabNames.length;
			}
		});
		mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {
			@Override
			public void onItemSelected(int position) {
				// Reselecting the current tab does nothing.
				if (mCurrentTab!=position) {
					mCurrentTab = position;
					// Web views are created lazily the first time their tab is selected.
					if (mGovBlogWebview[position]  == null) {
						mGovBlogWebview[position] = new GovBlogWebview(GovBlogActivity.this);
						// Passes the "isnew" extra through, defaulting to "1" when the intent
						// lacks it.
						mGovBlogWebview[position].setIsNew(getIntent().hasExtra("isnew") ? getIntent().getStringExtra("isnew") : "1");
						mFrameLayout.addView(mGovBlogWebview[position], new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.TOP));
						mGovBlogWebview[position].startLoadUrl(mUrlArray[position]);
					}
					// Safe to index here because the view for this position was created above if
					// it did not exist.
					setVisible(position);
				}
			}
		});
		mTabBarView.selectItem(0);
    }
    /**
     * Hides every created view and then shows only the chosen one, so the frame holds at most one
     * visible tab.
     */
    private void setVisible(int position) {
		for (int i = 0; i < mGovBlogWebview.length; i++) {
			if (mGovBlogWebview[i]!=null) {
				mGovBlogWebview[i].setVisibility(View.GONE);
			}
		}
		mGovBlogWebview[position].setVisibility(View.VISIBLE);
	}
    private void initGallery() {
    	mFrameLayout = (FrameLayout) findViewById(R.id.gov_blog_frame);
    	mGovBlogWebview = new GovBlogWebview[mTabNames.length];
    }
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	// Pairs with initStatStartTime in onCreate to log how long the screen was open.
    	XPStatLog.getInstance().statEventTime(this, "nativeCode_10003");
    }
}
