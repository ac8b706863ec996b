/*
 * Shows a tree of guide categories loaded through a DataLoader task, plus a popup keyword search.
 * onCreate requests the category list. taskFinished receives it; arrangeData puts top-level
 * entries into dataCount, which holds the visible rows, and their children into datas;
 * initializeListview then binds dataCount to the adapter. Tapping a row that has "childclass"
 * inserts its children from datas into dataCount, or removes them; tapping a row without it opens
 * LawGuideChildActivity with that row's code. Search results come back through the same
 * taskFinished and open LawGuideChildActivity with the raw JSON.
 */
package com.lorrazo.NZHGD.lawguide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.model.DataLoader;
import com.model.TaskType;
import com.model.XPStatLog;
import com.util.Utils;
import com.lorrazo.NZHGD.BaseActivity;
import com.lorrazo.NZHGD.GZ.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class LawGuideActivity extends BaseActivity {

	private ListView mListView;

    private JSONArray mResultArray;

    /**
     * Rows currently shown, in display order; the adapter holds this same list, so every change
     * must be followed by notifyDataSetChanged.
     */
    public ArrayList<TreeViewItem> dataCount;
    /**
     * Pool of child items, each tagged with its parent's code, from which expansion copies rows
     * into dataCount.
     */
    public ArrayList<TreeViewItem> datas;
    private TreeViewAdapter mTreeViewAdapter;

    /**
     * Passed to the adapter; raised only by readChildArray when it is called with a nonzero level.
     */
    private int mDeepLevel = 0;
    /**
     * The popup view and window are built on the first tap of the search icon and reused
     * afterwards.
     */
    private View mSearchPopView;
	private PopupWindow mSearchPopWin;


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Start time for the stat event that onDestroy reports.
		XPStatLog.getInstance().initStatStartTime();
		// Both lists must exist before any task result arrives, since arrangeData appends to them.
		dataCount = new ArrayList<TreeViewItem>();
		datas  = new ArrayList<TreeViewItem>();
		setContentView(R.layout.lawguide_activity);
		mTextViewTitle.setText(getResources().getString(R.string.lawguide_title));
		this.findViewById(R.id.baeselayout_right_searchview2).setVisibility(View.VISIBLE);
		this.findViewById(R.id.baeselayout_right_searchview2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the first tap builds the popup; later taps skip to showing it again below.
				if(mSearchPopView == null){
					mSearchPopView = ViewGroup.inflate(LawGuideActivity.this,R.layout.topbar_search_popup, null);
					mSearchPopView.findViewById(R.id.search_micview).setVisibility(View.GONE);
					((EditText)mSearchPopView.findViewById(R.id.searchnavbar_edittext_view)).setImeOptions(EditorInfo.IME_ACTION_SEARCH);
					(((EditText)mSearchPopView.findViewById(R.id.searchnavbar_edittext_view))).setOnEditorActionListener(new TextView.OnEditorActionListener()
					{
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							// Accepts either the IME search action or an Enter key event;
							// returning true consumes every editor action, matched or not.
							if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) 
							{
								String keyWord = ((EditText)mSearchPopView.findViewById(R.id.searchnavbar_edittext_view)).getText().toString();
								// An empty keyword only shows a toast and sends no request.
								if(keyWord != null&&!keyWord.equals("")){
									showDialogCustom();
									HashMap<String, Object> inparams = new HashMap<String, Object>();
									// City is fixed and code is empty, so the keyword alone
									// selects results; the reply arrives in taskFinished as
									// LawGuide_ServicesHelp.
									inparams.put("city", "gzt");
									inparams.put("code", "");
									inparams.put("keyword", keyWord);
									DataLoader.getInstance()
									.startTaskForResult(TaskType.LawGuide_ServicesHelp, inparams, LawGuideActivity.this);
								}else{
									Toast.makeText(LawGuideActivity.this, getResources().getString(R.string.search_null), Toast.LENGTH_SHORT).show();
								}
							}
							return true;
						}
					});
					mSearchPopView.findViewById(R.id.search_right_textview).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(mSearchPopWin != null && mSearchPopWin.isShowing()){
								mSearchPopWin.dismiss();
							}					
						}
					});
					// Full width, 45dp high; focusable so the edit text inside can take typed
					// input.
					mSearchPopWin = new PopupWindow(mSearchPopView,ViewGroup.LayoutParams.MATCH_PARENT, Utils.dipToPixels(LawGuideActivity.this, 45));
					mSearchPopWin.setFocusable(true);
					mSearchPopWin.setOutsideTouchable(true);
					mSearchPopWin.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_search_icon));
					mSearchPopWin.showAsDropDown(v,0,Utils.dipToPixels(LawGuideActivity.this, 15));
					mSearchPopWin.update();
				}
				mSearchPopWin.showAsDropDown(v,0,Utils.dipToPixels(LawGuideActivity.this, 15));		
				// Keyboard request is delayed 10ms so the popup is shown before the edit text is
				// asked to take input.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						InputMethodManager inputManager = 
								(InputMethodManager)(mSearchPopView.findViewById(R.id.searchnavbar_edittext_view)).getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
						inputManager.showSoftInput(mSearchPopView.findViewById(R.id.searchnavbar_edittext_view), 0);
					}
				}, 10);	
			}
		});	
		// The progress dialog stays up until taskFinished removes it.
		showDialogCustom();
		HashMap<String, Object> inparams = new HashMap<String, Object>();
		inparams.put("city", "gzt");
		// Requests the category tree; taskFinished handles it under LawGuide_ServicesHelpclass.
		DataLoader.getInstance()
		.startTaskForResult(TaskType.LawGuide_ServicesHelpclass, inparams, this);
	}

	/**
	 * Must run after arrangeData, since the adapter shares dataCount rather than taking a snapshot
	 * of it.
	 */
	private void initializeListview(){
		mListView  = (ListView)findViewById(R.id.lawguide_listview);
        mTreeViewAdapter = new TreeViewAdapter(this,R.layout.listcell_lawguide);
        mTreeViewAdapter.setListArray(dataCount);
        mTreeViewAdapter.setDeepLevel(mDeepLevel);
        mListView.setAdapter(mTreeViewAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
            	// Position indexes dataCount directly because the adapter shows that same list.
            	TreeViewItem element = dataCount.get(position);
            	JSONObject obj = element.getObj();
            	if(obj != null){
            		// leaf categories open the detail list, others expand or collapse in place
            		if(!obj.has("childclass")){
	            		Intent intent = new Intent(LawGuideActivity.this,LawGuideChildActivity.class);
	            		intent.putExtra("title", obj.optString("classname"));
	            		intent.putExtra("code", obj.optString("code"));
	            		startActivity(intent);
            		}else{
	            	// Collapse removes every following row with a deeper level and stops at the
	            	// first row at the same or a shallower level. Example: rows A(0), A1(1),
	            	// A2(1), B(0); collapsing A at 0 collects A1 and A2, stops at B.
	            	if (element.isExpanded()) {
	            		element.setExpanded(false);
	                    final ArrayList<TreeViewItem> temp = new ArrayList<TreeViewItem>();
	                    for (int i = position + 1; i < dataCount.size()
	                            && element.getLevel() < dataCount.get(i).getLevel(); ++i) {
	                        temp.add(dataCount.get(i));
	                    }
	                    dataCount.removeAll(temp);
	                }
	                else {
	                    // Expand inserts matching datas items directly after the clicked row in
	                    // datas order, i starting at 1 so the first child lands at position+1;
	                    // level and collapsed state are reset each time because the same items are
	                    // reused.
	                    dataCount.get(position).setExpanded(true);
	                    final int level = dataCount.get(position).getLevel();
	                    int i = 1;
	                    for (TreeViewItem elements : datas) {
	                        // Parent code is matched case-insensitively against the clicked row's
	                        // code.
	                        if(elements.getParent().equalsIgnoreCase(obj.optString("code"))){
	                            elements.setLevel(level+1);
	                            elements.setExpanded(false);
	                            dataCount.add(position + i, elements);
	                            ++i;
	                        }
	                    }
	                }
	                mTreeViewAdapter.notifyDataSetChanged();
            	}
                }
            }
        });
	}
	
	/**
	 * Each top-level entry becomes a collapsed level-0 row with parent "0"; entries with
	 * "childclass" also send their children to datas. Null or empty input adds nothing.
	 */
	private void arrangeData(){
		if(mResultArray == null || mResultArray.length() == 0){
			return;
		}
		int size = mResultArray.length();
		for (int i = 0; i < size; i++) {
			JSONObject oj = mResultArray.optJSONObject(i);
			TreeViewItem t1 = new TreeViewItem(oj,false, oj.has("childclass"), "0",0,false);
			dataCount.add(t1);
			if(oj.has("childclass")){
				readChildArray(oj.optString("code"), oj, 0);
			}
		}
	}
	
	/**
	 * Adds each direct child of object to datas with parentStr as its parent; it does not recurse
	 * into grandchildren. Both branches of the level expression give level+1, for example 0 gives
	 * 1.
	 */
	public void readChildArray(String parentStr,JSONObject object,int level){
		if(object.has("childclass")){
			JSONArray array = object.optJSONArray("childclass");
	       
	        if(array == null || array.length() == 0){
	        	return;
	        }
			int size = array.length();
			for (int i = 0; i < size; i++) {
				
					JSONObject oj = array.optJSONObject(i);
					TreeViewItem t1 = new TreeViewItem(oj,true, oj.has("childclass"), parentStr,level==0?1:level+1,false);
					datas.add(t1);
					// For a nonzero level, mDeepLevel becomes the largest level+1 seen, for
					// example 2 after a call with level 1.
					if(!(level == 0)){
						if(level+1 > mDeepLevel){
							mDeepLevel = level+1;
						}
					}	
			}
		}
	}
	
	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type, result);
		removeDialogCustom();
		if(result == null){
			return;
		}
		if(result instanceof Error){
			Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (type) {
		case LawGuide_ServicesHelpclass:
			if(result instanceof JSONObject){
				JSONObject json = (JSONObject) result;
				if(json != null){
					if(json.has("helpclass")){
						// Without "helpclass", mResultArray stays as it was, so arrangeData adds
						// nothing and an empty list is still bound.
						mResultArray = json.optJSONArray("helpclass");
					}
				}
				// Order matters: dataCount must be filled before the adapter is created over it.
				arrangeData();
				initializeListview();
			}
			break;
		case LawGuide_ServicesHelp:
			if(result instanceof JSONObject){
				JSONObject json = (JSONObject) result;
				if(json != null){
					if(json.has("help")){
						JSONArray resultArray = json.optJSONArray("help");
						// A non-empty result closes the popup and passes the array as a JSON
						// string with isSearch set; an empty or missing "help" shows the same
						// no-result toast.
						if(resultArray != null && resultArray.length() != 0){
							if(mSearchPopWin != null && mSearchPopWin.isShowing()){
								mSearchPopWin.dismiss();
							}
		            		Intent intent = new Intent(LawGuideActivity.this,LawGuideChildActivity.class);
		            		intent.putExtra("title", getResources().getString(R.string.lawguide_title));
		            		intent.putExtra("data", resultArray.toString());
		            		intent.putExtra("isSearch", true);
		            		startActivity(intent);
						}else{
							Toast.makeText(this, getResources().getString(R.string.null_book_search), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(this, getResources().getString(R.string.null_book_search), Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Reports the stat event under this key; initStatStartTime in onCreate supplies its start.
		XPStatLog.getInstance().statEventTime(this, "nativeCode_10010");
	}
	
}
