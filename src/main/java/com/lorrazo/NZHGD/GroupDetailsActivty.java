/*
 * Shows one group's details: a pull-to-refresh request loads the group info for the id in the
 * launching intent, and the first result builds a two-tab view that switches between an
 * enterprises list and an activities list. Both lists read JSON arrays that each info result
 * replaces, and their adapters are notified when new results arrive. The right-hand title label
 * doubles as the membership state: its text decides whether a tap sends a join or a leave request,
 * and every result updates it. A tap while logged out records a pending join, which is sent once a
 * login-status broadcast reports the user logged in.
 */
package com.lorrazo.NZHGD;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.ListViewCell;
import com.priledor.PullToRefreshView;
import com.priledor.TabBarView;
import com.model.DataLoader;
import com.model.TaskType;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupDetailsActivty extends BaseActivity {

	/**
	 * Created together in setAdapter and null until then, so result handling notifies them only
	 * once they exist.
	 */
	private BaseAdapter mAdapterEnterprise, mAdapterActivitys;
	/**
	 * Replaced by every group-info result; null when the key is missing, which the adapters treat
	 * as an empty list.
	 */
	private JSONArray mJSONArrayEnterprise;
	private JSONArray mJSONArrayActivitys;
	private PullToRefreshView mPullToRefreshView;
	private ListView mListViewEnterprise;
	private ListView mListViewActivitys;
	private TabBarView mTabBarView;
	/**
	 * Labels for the two tabs, indexed by tab position 0 or 1.
	 */
	private String[] mTabNames;
    /**
     * Group id, assigned from the intent extra on each refresh and sent with info, join and leave
     * requests; null until the first refresh runs.
     */
    private String mId;
    private JSONObject mJSONObject;
    /**
     * Makes createUI run only once, on the first non-null info result.
     */
    private boolean mIsFirst = true;
    /**
     * Set when join is tapped while logged out; onReceive clears it and acts on it after login.
     */
    private boolean mPendingJoin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_group_details);
		mainLayout.setBackgroundColor(Color.WHITE);
		mainLayout.setBackgroundColor(Color.argb(255, 238, 238, 238));
		mainLayout.findViewById(R.id.baeselayout_back_iconview).setBackgroundResource(R.drawable.btn_alerts_back);
		mTextViewBack.setTextColor(Color.WHITE);
		mTextViewTitle.setTextColor(Color.WHITE);
		// Shows the name passed by the caller until the info result replaces it with the group
		// name.
		mTextViewTitle.setText(mIntent.getStringExtra("appName"));
		this.mViewBottomLine.setVisibility(View.VISIBLE);
        this.mTextViewRight.setVisibility(View.VISIBLE);
        this.mTextViewRight.setTextColor(Color.argb(255, 220, 220, 220));
        // The label text is the membership state: when it equals the menu_logout string the tap
        // asks to leave, otherwise it asks to join.
        this.mTextViewRight.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(DataLoader.getInstance().isLogin()) {
                    if(mTextViewRight.getText().toString().equalsIgnoreCase(getResources().getString(R.string.menu_logout))) {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("id", mId);
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsRemove, params, GroupDetailsActivty.this);
                    } else {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("id", mId);
                        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsAdd, params, GroupDetailsActivty.this);
                    }
                } else {
                    // Not logged in, so the join is deferred until a login broadcast arrives (see
                    // onReceive).
                    mPendingJoin = true;
                    startActivity(new Intent(GroupDetailsActivty.this, LoginActivity.class));
                    overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                }
            }
        });

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulllistview);
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshView view) {
			    HashMap<String, Object> params = new HashMap<String, Object>();
			    // Re-read on every pull, so the id always matches the launching intent.
			    mId = mIntent.getStringExtra("id");
			    params.put("id", mId);
				DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsInfo, params, GroupDetailsActivty.this);
			}
        });
		
		// Starts the first info load when the screen is created; the lists are built only when
		// that result arrives.
		mPullToRefreshView.startRefreshing();
	}

	/**
	 * Builds the tab layout; taskFinished calls it on the first info result, so the views exist
	 * before data is bound to them.
	 */
	private void createUI() {
		for (int i = 0; i < mPullToRefreshView.getChildCount(); i++) {
			mPullToRefreshView.getChildAt(i).setVisibility(View.VISIBLE);
		}
		mListViewEnterprise = (ListView) ViewGroup.inflate(this,
				R.layout.listview, null);
		mListViewActivitys = (ListView) ViewGroup.inflate(this, R.layout.listview, null);
		mTabBarView = (TabBarView) mainLayout.findViewById(R.id.layout_tabbar);
		mTabNames = getResources().getStringArray(R.array.group_info_tab_name);
		// Selected tabs get white text on a left or right tab background, with a different
		// drawable below SDK 14; unselected tabs get blue text on a transparent background.
		mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {

			@Override
			public View getSeletedView(int i) {
				TextView textView = new TextView(GroupDetailsActivty.this);
				textView.setTextColor(Color.WHITE);
				switch (i) {
				case 0:
					if (Utils.getAndroidSDKVersion() < 14) {
						textView.setBackgroundResource(R.drawable.bg_mygroup_tab_left_1);
					} else {
						textView.setBackgroundResource(R.drawable.bg_mygroup_tab_left_2);
					}
					break;
				case 1:
					if (Utils.getAndroidSDKVersion() < 14) {
						textView.setBackgroundResource(R.drawable.bg_mygroup_tab_right_1);
					} else {
						textView.setBackgroundResource(R.drawable.bg_mygroup_tab_right_2);
					}
					break;
				}
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(15);
				textView.setText(mTabNames[i]);
				return textView;
			}

			@Override
			public View getNOSeletedView(int i) {
				TextView textView = new TextView(GroupDetailsActivty.this);
				textView.setTextColor(Color.argb(255, 13, 88, 181));
				textView.setBackgroundColor(Color.TRANSPARENT);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(15);
				textView.setText(mTabNames[i]);
				return textView;
			}

			@Override
			public int getCount() {
				// Two tabs: 0 is the enterprises list and 1 the activities list, matching the
				// indexes of mTabNames.
				return 2;
			}
		});
		mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListeners() {
			
			@Override
			public void onItemSelected(int i) {
				// Only one list sits in the refresh view at a time: the other is removed and this
				// one is added at full size (-1 is MATCH_PARENT).
				if (i == 1) {
					mPullToRefreshView.removeView(mListViewEnterprise);
					mPullToRefreshView.otherAddView(mListViewActivitys, new LinearLayout.LayoutParams(-1, -1));
					// setAdapter binds both lists at once, so this check stops it from running
					// again when switching tabs back and forth.
					if(mListViewActivitys.getAdapter() == null) {
						setAdapter();
					}
				} else {
					mPullToRefreshView.removeView(mListViewActivitys);
					mPullToRefreshView.otherAddView(mListViewEnterprise, new LinearLayout.LayoutParams(-1, -1));
					if(mListViewEnterprise.getAdapter() == null) {
						setAdapter();
					}
				}
			}
		});
		// Selecting tab 0 first puts the enterprises list in place.
		mTabBarView.selectItem(0);
	}
	
	/**
	 * Both adapters read the current JSON arrays on every call, so replacing an array and
	 * notifying the adapter is enough to refresh a list.
	 */
	private void setAdapter() {
		mListViewEnterprise.setAdapter(mAdapterEnterprise = new BaseAdapter() {

            @Override
            public int getCount() {
                // A missing array counts as an empty list.
                return mJSONArrayEnterprise == null ? 0 : mJSONArrayEnterprise.length();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled: a new ListViewCell is made only when no view is passed in,
                // and that view's tag is the cell object whose setData fills the row. Rows are
                // full width with wrap-content height (-1, -2).
                if (convertView == null) {
                    convertView = new ListViewCell(GroupDetailsActivty.this, 1009).getView();
                    convertView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
                }
                mJSONArrayEnterprise.optJSONObject(position);
                JSONObject jsObj = mJSONArrayEnterprise.optJSONObject(position);
                ((ListViewCell) convertView.getTag()).setData(jsObj);
                return convertView;
            }
        });
        mListViewEnterprise.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the enterprise details screen; if the row has no object, the screen starts
                // without an id extra.
                Intent intent = new Intent(GroupDetailsActivty.this, ComDetailsActivty.class);
                JSONObject jsObj = mJSONArrayEnterprise.optJSONObject(position);
                if(jsObj != null) {
                    intent.putExtra("id", jsObj.optString("id"));
                }
                startActivity(intent);
            }
        });
        
        mListViewActivitys.setAdapter(mAdapterActivitys = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // The activities list builds its cells with 1004, where the enterprises list
                    // uses 1009.
                    convertView = new ListViewCell(GroupDetailsActivty.this, 1004).getView();
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                }
                mJSONArrayActivitys.optJSONObject(position);
                JSONObject jsObj = mJSONArrayActivitys.optJSONObject(position);
                ((ListViewCell) convertView.getTag()).setData(jsObj);
                return convertView;
            }
            
            @Override
            public int getCount() {
                return mJSONArrayActivitys == null ? 0 : mJSONArrayActivitys.length();
            }
            
            @Override
            public long getItemId(int position) {
                return 0;
            }
            
            @Override
            public Object getItem(int position) {
                return null;
            }
        });
        mListViewActivitys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the group message screen for the tapped activity and, like the enterprise
                // list, omits the id when the row has no object.
                Intent intent = new Intent(GroupDetailsActivty.this, GroupMsgActivity.class);
                JSONObject jsObj = mJSONArrayActivitys.optJSONObject(position);
                if(jsObj != null) {
                    intent.putExtra("id", jsObj.optString("id"));
                }
                startActivity(intent);
            }
        });
	}

	/**
	 * Makes the same join-or-leave decision as the title label's click listener, for any view
	 * wired to this handler.
	 */
	public void onLayoutFavorite(View v) {
        if(DataLoader.getInstance().isLogin()) {
            if(mTextViewRight.getText().toString().equalsIgnoreCase(getResources().getString(R.string.menu_logout))) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("id", mId);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsRemove, params, GroupDetailsActivty.this);
            } else {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("id", mId);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsAdd, params, GroupDetailsActivty.this);
            }
        } else {
            mPendingJoin = true;
            startActivity(new Intent(GroupDetailsActivty.this, LoginActivity.class));
            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        }
	}

    @Override
    protected void onReceive(String brodecast) {
        super.onReceive(brodecast);
        // Once the user is logged in after a login status change, a join request is sent only if
        // join was tapped here while logged out and the label does not already show membership.
        if(brodecast.equalsIgnoreCase("BROADCAST_LOGIN_STATUS_CHANGED")) {
            if(DataLoader.getInstance().isLogin() && mPendingJoin) {
                // Cleared before the label check, so the first logged-in broadcast uses up a
                // pending join either way.
                mPendingJoin = false;
                if(mTextViewRight.getText().toString().equalsIgnoreCase(getResources().getString(R.string.menu_logout))) {
                    return;
                }
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("id", mId);
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_GroupsAdd, params, this);
            }
        }
    }
    
    
    
    @Override
    public void taskFinished(TaskType type, Object result) {
        // Ends the refresh spinner for every task type, including join and leave.
        mPullToRefreshView.onRefreshComplete();
        // A null result is ignored; an Error result only shows its message and leaves the lists
        // and the label unchanged.
        if (result != null)
            if (result instanceof Error) {
                Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_LONG).show();
            } else {
                switch (type) {
                case TaskOrMethod_GroupsInfo:
                    // The result is cast directly, so group-info results are expected to be
                    // JSONObjects.
                    mJSONObject=(JSONObject)result;
                    if(mJSONObject!=null){
                        if(mIsFirst){
                            mIsFirst = false;
                            createUI();
                        }
                        this.mTextViewTitle.setText(mJSONObject.optString("groupsname"));
                        mJSONArrayActivitys=mJSONObject.optJSONArray("activitys");
                        mJSONArrayEnterprise=mJSONObject.optJSONArray("enterprises");
                        // A myjoin value of "1" means the user is already a member, so the label
                        // shows the leave text; any other value, or a missing key, shows the join
                        // label.
                        if (mJSONObject.optString("myjoin").equalsIgnoreCase("1")) {
                            mTextViewRight.setText(getResources().getString(R.string.menu_logout));
                        } else {
                            mTextViewRight.setText("加入");
                        }
                        // Adapters exist only after a tab has been selected, so notifying is
                        // skipped until createUI has bound them.
                        if(mAdapterEnterprise != null) {
                            mAdapterEnterprise.notifyDataSetChanged();
                        }
                        if(mAdapterActivitys !=null ){
                            mAdapterActivitys.notifyDataSetChanged();
                        }
                    }else{
                        return;
                    }
                    break;
                case TaskOrMethod_GroupsAdd:
                    Toast.makeText(this, "加入成功", Toast.LENGTH_SHORT).show();
                    mTextViewRight.setText(getResources().getString(R.string.menu_logout));
                    break;
                case TaskOrMethod_GroupsRemove:
                    Toast.makeText(this, "退出成功", Toast.LENGTH_SHORT).show();
                    mTextViewRight.setText("加入");
                    break;
                }
                // Successful join and leave results, and any task type other than info, announce
                // the change app-wide with BROADCAST_IS_ATTENTION_JOIN; info loads do not.
                if(type!= TaskType.TaskOrMethod_GroupsInfo){
                    Intent intent = new Intent();
                    intent.setAction("BROADCAST_IS_ATTENTION_JOIN");
                    this.sendBroadcast(intent);
                }
            }
    }
    

}
