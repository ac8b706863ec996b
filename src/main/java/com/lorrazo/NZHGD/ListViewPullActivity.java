/*
 * Abstract base activity that shows the pull-to-refresh list layout and forwards its refresh,
 * remore and item-click events to abstract hooks that a subclass supplies. onCreate sets the
 * layout before calling init, because init looks up the list view by id. Inside init,
 * getHeaderView runs before getAdapter, so any setup a subclass does on mListView there happens
 * before an adapter is attached.
 */
package com.lorrazo.NZHGD;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.priledor.ContentAdapter;
import com.priledor.ListView.PullToRefreshListView;
import com.lorrazo.NZHGD.GZ.R;

public abstract class ListViewPullActivity extends BaseActivity {
    
    protected PullToRefreshListView mListView;
    /**
     * Must be assigned by the subclass in getAdapter, because init passes this field to setAdapter
     * straight afterwards; if it is left unset, null is passed.
     */
    protected ContentAdapter mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pulltolistview);
        init();
    }

    public void init() {
        mListView = (PullToRefreshListView)findViewById(R.id.xlistview);
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                OnRefreshListener();
            }
        });
        getHeaderView();
        getAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnItemClickListener(parent, view, position, id);
            }
        });
        // Enables remore on the list before its listener is registered; each later remore event is
        // routed to OnRemoreListener.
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
    
    public abstract void getAdapter();
    
    public abstract void OnItemClickListener(AdapterView<?> parent, View view, int position, long id);
}
