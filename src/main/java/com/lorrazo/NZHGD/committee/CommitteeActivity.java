/*
 * Shows a screen of tabs whose list is fetched in the background. onCreate shows a progress dialog
 * and requests the list. taskFinished stores the returned JSONArray, sizes a fragment cache to
 * match it and builds the tab bar. Selecting a tab creates, at most once, a list or type fragment
 * chosen by the item's "contenttype" and swaps it into the content container. A search button
 * opens a separate search screen, and releasing the back key closes the activity.
 */
package com.lorrazo.NZHGD.committee;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.NewTabBarView;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommitteeActivity extends BaseActivity {
    NewTabBarView mTabBarView;//tabbar

    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;    //fragment事务
    /**
     * One slot per tab, matched by index to mTabDataList; taskFinished allocates it before
     * initTabbarView, so onItemSelected can cache fragments in it.
     */
    private Fragment[] mFragment;  //每个选项卡对应的Fragment数组
    public Fragment mCurrentFragment;  //当前的fragment
    /**
     * Tab indexes whose first display was pushed onto the back stack; an index is added only once,
     * so going back to a tab adds no further back-stack entry.
     */
    private ArrayList<Integer> mIdList = new ArrayList<Integer>(); //Fragment ID集合
    /**
     * Tab items from the server; each is read for "name" and "contenttype" and is passed whole to
     * the fragment it creates.
     */
    JSONArray mTabDataList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_committee);
        // The default title is set only when the launching intent supplied no "title" extra.
        if (!getIntent().hasExtra("title"))
        {
            setTitleText(R.string.committee_title);
        }

        findViewById(R.id.baeselayout_right_searchview2).setVisibility(View.VISIBLE);

        findViewById(R.id.baeselayout_right_searchview2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CommitteeActivity.this,CommitteeSearchActivity.class));
            }
        });
        mFragmentManager = getSupportFragmentManager();
        // The dialog stays up until taskFinished removes it, whatever the result is.
        showDialogCustom();
        DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ClientGzgxwlist,null,this);
    }

    /**
     * Must run only after mTabDataList and mFragment are set, because the adapter and listener
     * read both; the closing selectItem(0) shows the first tab's fragment.
     */
    private void initTabbarView() {
        mTabBarView = (NewTabBarView) findViewById(R.id.layout_tabbar);
        mTabBarView.setVisibility(View.VISIBLE);
        mTabBarView.setAdapter(new NewTabBarView.TabBarAdapter() {
            @Override
            public View getSeletedView(int position, View convertView) {
                if(convertView == null){
                    convertView = View.inflate(CommitteeActivity.this,
                            R.layout.itemcell_committee_tab, null);
                }
                if (mTabDataList!=null && mTabDataList.length()>0) {
                    JSONObject obj = mTabDataList.optJSONObject(position);
                    if (obj != null) {
                        ((TextView)convertView.findViewById(R.id.textview_tab)).setText(obj.optString("name"));
                        ((TextView) convertView.findViewById(R.id.textview_tab)).setTextColor(Color.parseColor("#3780ce"));
                        convertView.findViewById(R.id.view_tab).setVisibility(View.VISIBLE);
                    }
                }
                return convertView;
            }

            @Override
            public View getNOSeletedView(int position, View convertView) {
                if(convertView == null){
                    convertView = View.inflate(CommitteeActivity.this,
                            R.layout.itemcell_committee_tab, null);
                }
                if (mTabDataList!=null && mTabDataList.length()>0) {
                    JSONObject obj = mTabDataList.optJSONObject(position);
                    if (obj != null) {
                        ((TextView)convertView.findViewById(R.id.textview_tab)).setText(obj.optString("name"));
                        ((TextView) convertView.findViewById(R.id.textview_tab)).setTextColor(Color.parseColor("#999999"));
                        convertView.findViewById(R.id.view_tab).setVisibility(View.GONE);

                    }
                }
                return convertView;
            }

            @Override
            public int getCount() {
                // Returns the array length, or 0 when the list is null or empty, so no cells are
                // built.
                return mTabDataList==null || mTabDataList.length()==0?0:mTabDataList.length();
            }
        });
        mTabBarView.setOnItemSelectedListener(new NewTabBarView.OnItemSelectedListeners() {
            @Override
            public void onItemSelected(int index) {
                if (mTabDataList!=null && mTabDataList.length()>0) {
                    JSONObject obj = mTabDataList.optJSONObject(index);
                    if (obj != null) {
                        // contenttype 1 gives FragmentNewsList and 2 gives FragmentNewsType; a
                        // missing key reads as 0, and like any other value it leaves the slot
                        // null, so the check below returns and the displayed fragment stays.
                        switch (obj.optInt("contenttype", 0)) {
                            case 1: {
                                // The fragment is created and given its column data only on first
                                // selection; later selections reuse the cached instance.
                                if (mFragment[index] == null) {
                                    mFragment[index] = new FragmentNewsList();
                                    ((FragmentNewsList)mFragment[index]).setColumnData(obj);
                                }
                                break;
                            }
                            case 2: {
                                if (mFragment[index] == null) {
                                    mFragment[index] = new FragmentNewsType();
                                    ((FragmentNewsType)mFragment[index]).setColumnData(obj);
                                }
                                break;
                            }
                        }
                        if (mFragment[index] == null) {
                            return;
                        }
                        mCurrentFragment = mFragment[index];
                        mFragmentTransaction = mFragmentManager.beginTransaction();  //获取事务
                        // replace keeps only one tab's fragment in group_content at a time.
                        mFragmentTransaction.replace(R.id.group_content, mFragment[index]);  //替换选项卡

                        if (!mIdList.contains(index)) {    //判断ID集合中是否有当前Fragment的ID
                            mIdList.add(index);    //没有就添加
                            mFragmentTransaction.addToBackStack(null);
                        }
                        // commitAllowingStateLoss does not throw if the activity state has already
                        // been saved, which can happen because the first selection follows an
                        // asynchronous callback.
                        mFragmentTransaction.commitAllowingStateLoss();
                    }
                }
            }
        });
        mTabBarView.selectItem(0);

    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        // The release of the back key finishes the activity and is consumed by returning true, so
        // back does not step through the tab transactions added to the back stack.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            finish();

        }else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }
    @Override
    public void taskFinished(TaskType taskType, Object taskResult) {
        super.taskFinished(taskType, taskResult);
        removeDialogCustom();
        // A null result only dismisses the dialog; no tabs are shown.
        if (taskResult != null) {
            // An Error result is shown as a long toast, and any exception raised while showing it
            // is ignored.
            if (taskResult instanceof Error) {
                try {
                    Toast.makeText(CommitteeActivity.this, ((Error) taskResult).getMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }
            } else {
                switch (taskType) {
                    case TaskOrMethod_ClientGzgxwlist:{
                        // A result that is not a JSONArray leaves any earlier mTabDataList in
                        // place.
                        if ((taskResult instanceof JSONArray))
                        {
                            mTabDataList=(JSONArray)taskResult;
                        }
                        // An empty list builds no tab bar, so the content area stays empty.
                        if (mTabDataList!=null && mTabDataList.length()>0) {
                            mFragment=new Fragment[mTabDataList.length()];
                            initTabbarView();
                        }
                    }
                }
            }
        }
    }
}
