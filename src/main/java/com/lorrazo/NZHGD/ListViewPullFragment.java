/*
 * Fragment version of the pull-to-refresh list screen. onCreate inflates the list layout into
 * mainLayout using mActivity, then init finds the list inside that layout and routes refresh,
 * remore and item clicks to abstract hooks. Inside init the order is getHeaderView, then
 * getAdapter (which must fill mListAdapter), then setAdapter, then getFooterView. Footer setup
 * therefore runs with the adapter already attached, while header setup runs before it.
 */
package com.lorrazo.NZHGD;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.priledor.ContentAdapter;
import com.priledor.ListView.PullToRefreshListView;
import com.lorrazo.NZHGD.GZ.R;

public abstract class ListViewPullFragment extends BaseFragment {
    
    protected PullToRefreshListView mListView;
    protected ContentAdapter mListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent is null, so the inflated tree is not attached to any container here;
        // mainLayout keeps it for init to search.
        mainLayout = (ViewGroup) ViewGroup.inflate(mActivity, R.layout.pulltolistview, null);
        init();
    }

    public void init() {
        // Searches mainLayout instead of an activity window, because the freshly inflated tree is
        // not part of any window yet.
        mListView = (PullToRefreshListView)mainLayout.findViewById(R.id.xlistview);
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                OnRefreshListener();
            }
        });
        getHeaderView();
        getAdapter();
        mListView.setAdapter(mListAdapter);
        getFooterView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnItemClickListener(parent, view, position, id);
            }
        });
        mListView.setRemoreable(true);
        mListView.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
            
            @Override
            public void onRemore() {
                OnRemoreListener();
            }
        });
    }

    public abstract void OnRefreshListener();
    
    public abstract void OnRemoreListener();
    
    public abstract void getHeaderView();
    
    /**
     * Called once from init, after the adapter has been set on the list.
     */
    public abstract void getFooterView();
    
    public abstract void getAdapter();
    
    public abstract void OnItemClickListener(AdapterView<?> parent, View view, int position, long id);
}
