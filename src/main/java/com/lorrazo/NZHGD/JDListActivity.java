/*
 * Shows a paged list of goods fetched through DataLoader, with pull-to-refresh and load-more.
 * onCreate starts the first refresh either at once or from the dialog's item callback.
 * OnRefreshListener and OnRemoreListener both request a page, and differ only in the page number
 * and the mIsReadMore flag. taskFinished uses that flag to replace or append mDataList, or to roll
 * the page number back on failure. Tapping a row opens the item's click URL unless its price marks
 * it sold out.
 */
package com.lorrazo.NZHGD;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kepler.jd.login.KeplerApiManager;
import com.priledor.ContentAdapter;
import com.priledor.JDProtocolDialog;
import com.model.DataLoader;
import com.model.ImageLoaderConfigs;
import com.model.SharedPreferenceItem;
import com.model.TaskType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.util.Utils;
import com.lorrazo.NZHGD.GZ.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JDListActivity extends ListViewPullActivity {
	/**
	 * A response holding PageSize (10) or more items turns load-more on, and fewer turns it off.
	 */
	static final int PageSize = 10;
	JSONArray mDataList;
	int mPageNo = 1;
	/**
	 * Set by the request methods and cleared in taskFinished; it decides between appending and
	 * replacing, and whether a failure must undo mPageNo.
	 */
	boolean mIsReadMore = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!SharedPreferenceItem.getJDProtocol(this)){
			JDProtocolDialog dialog = new JDProtocolDialog(this);
			dialog.setData(getIntent().getStringExtra("prompt"));
			dialog.setItemSelectListener(new JDProtocolDialog.OnItemSelectListener() {
				
				@Override
				public void onItemClick(int position) {
					// Load-more stays off until the first response proves a full page exists.
					mListView.setRemoreable(false);
					mListView.startRefresh();
				}
			});
			dialog.show();
		}else{
			mListView.setRemoreable(false);
			mListView.startRefresh();
		}
	}
	@Override
	public void getHeaderView(){
	}
	@Override
	public void getAdapter(){
		mListAdapter = new ContentAdapter() {
			
			@Override
			public int getCount() {
				// A null or empty list yields zero rows, so getView is never reached with
				// mDataList null.
				return (mDataList!=null&&mDataList.length()>0)?mDataList.length():0;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView==null){
					convertView = View.inflate(JDListActivity.this, R.layout.itemcell_jdlist, null);
				}

				JSONObject obj = mDataList.optJSONObject(position);
				if(obj!=null){
					((TextView)convertView.findViewById(R.id.tv_title)).setText(obj.optString("name"));
					String price = obj.optString("price");
					// A price of "-1" marks the item as sold out, so the row shows a fixed string
					// instead of "¥" plus the price.
					if(!Utils.isTextEmpty(price)&&price.equalsIgnoreCase("-1")){
						((TextView)convertView.findViewById(R.id.tv_price)).setText(R.string.jd_soldout_list);
					}else{
						((TextView)convertView.findViewById(R.id.tv_price)).setText("¥"+obj.optString("price"));
					}
					
					ImageLoader.getInstance().displayImage(obj.optString("img"), (ImageView)convertView.findViewById(R.id.image), 
							ImageLoaderConfigs.displayImageOptions);
				}
				return convertView;
			}

		};
	}
	@Override
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id) {
		if(mDataList==null||mDataList.length()==0){
			return;
		}
		// The row index is shifted down by one. Position 0 gives index -1, for which optJSONObject
		// returns null, so nothing opens.
		JSONObject obj = mDataList.optJSONObject(position-1);
		if(obj!=null){
			String price = obj.optString("price");
			if(!Utils.isTextEmpty(price)&&price.equalsIgnoreCase("-1")){
				Toast.makeText(this, R.string.jd_soldout, Toast.LENGTH_SHORT).show();
				return;
			}
			try{
				KeplerApiManager.getWebViewService().openJDUrlWebViewPage(
						obj.optString("genclickurl"), "goods details");
			}catch(Exception ex){}
		}
	}
	@Override
	public void OnRefreshListener() {
		// A refresh always restarts at page 1 and will replace the whole list.
		mPageNo = 1;
		mIsReadMore = false;
		HashMap<String, Object> params  = new HashMap<String, Object>();
		params.put("pageno", mPageNo);
		params.put("pagesize", PageSize);
		if(getIntent().hasExtra("pkgid")){
			params.put("pkgid", getIntent().getStringExtra("pkgid"));
		}
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesKPL_JD, params, this);
	}

	@Override
	public void OnRemoreListener() {
		// The page number advances before the request. If page 3 fails, taskFinished steps back to
		// 2, so the next load-more asks for page 3 again.
		mPageNo++;
		mIsReadMore = true;
		HashMap<String, Object> params  = new HashMap<String, Object>();
		params.put("pageno", mPageNo);
		params.put("pagesize", PageSize);
		if(getIntent().hasExtra("pkgid")){
			params.put("pkgid", getIntent().getStringExtra("pkgid"));
		}
		DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_ServicesKPL_JD, params, this);
	}

	@Override
	public void taskFinished(TaskType type, Object result) {
		super.taskFinished(type,result);
		if(mListView!=null){
			// The spinner is stopped before any result check, so it also ends on a null result.
			mListView.complete();
		}
		if(result!=null){
			if(result instanceof Error){
				Toast.makeText(this, ((Error)result).getMessage(), Toast.LENGTH_SHORT).show();
				if(mIsReadMore){
					mIsReadMore = false;
					mPageNo--;
				}
			}else{
				switch (type) {
				case TaskOrMethod_ServicesKPL_JD:
					// A JSON reply whose "sucessed" key is false counts as a failure, with the
					// same rollback as an Error. A reply without that key is treated as success.
					if(result instanceof JSONObject&&((JSONObject)result).has("sucessed")&&!((JSONObject)result).optBoolean("sucessed",false)){
						Toast.makeText(this, ((JSONObject)result).optString("message"), Toast.LENGTH_SHORT).show();
						if(mIsReadMore){
							mIsReadMore = false;
							mPageNo--;
						}
						break;
					}
					if(result instanceof JSONObject&&((JSONObject)result).has("result")){
						JSONArray temp = ((JSONObject)result).optJSONArray("result");
						// a full page means more items may follow
						if(temp!=null&&temp.length()>(PageSize-1))mListView.setRemoreable(true);
						else mListView.setRemoreable(false);
						if(mIsReadMore){
							mIsReadMore = false;
							// Appending keeps the earlier pages in front of the new items.
							mDataList = DataLoader.getInstance().joinJSONArray(mDataList, temp);
						}else{
							mDataList = temp;
						}
					}else{
						// A reply without "result" disables load-more but leaves the current items
						// shown.
						mListView.setRemoreable(false);
					}
					if(mListAdapter!=null)mListAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		}
	}
}
