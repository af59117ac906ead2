/*
 * Lets the user search for a place in the current city and returns its coordinates to the calling
 * activity. Each edit sends a keyword request whose JSON reply fills the autocomplete dropdown
 * through mHandler. Submitting text either geocodes it directly or first asks Baidu for a
 * suggestion list, depending on isSuggested. Choosing a dropdown keyword or a suggestion also
 * leads to geocoding. The geocode callback builds a LocationData from the returned point and
 * finishes with RESULT_OK. A delayed timeout message on the same handler ends the progress display
 * when no suggestion answer arrives.
 */
package com.draratia.android.roommate.activity.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionInfo;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.draratia.android.common.util.StringUtils;
import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.RoomMate;
import com.draratia.android.roommate.activity.BaseActivity;
import com.draratia.android.roommate.adapter.BaiduSuggestionAdapter;
import com.draratia.android.roommate.data.CityKeeper;
import com.draratia.android.roommate.data.LocationData;
import com.draratia.android.roommate.net.HttpRequest;
import com.draratia.android.roommate.utils.ActivityStackControlUtil;
import com.draratia.android.roommate.utils.CommonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener{
    public static final int SEARCH_TYPE_COMMUNITY = 1;
    public final static int SEARCH_TYPE_COMMUNITY_LOCATIONS = 0;
    /**
     * Handler code for the suggestion timeout; it shares mHandler's message codes with the keyword
     * reply code 4099, so the two must stay distinct.
     */
    private final static int SUGGESTION_TIME_OUT = 100;
    
    private AutoCompleteTextView mAutoSearchView;
    private TextView mSearch;
    private ListView mBaiDuSuggesttionList;

    /**
     * Read from the launching intent's "data" extra (default 0) in setListener; it is forwarded to
     * the keyword search and copied into the returned LocationData.
     */
    private int searchType = 0;
    private String mCity;
    private CityKeeper mCityKeeper;
    /**
     * True once a Baidu suggestion list has loaded since the last edit; every text change resets
     * it, and done() uses it to choose between geocoding and fetching suggestions.
     */
    private boolean isSuggested = false;
    
    private ArrayAdapter<String> mAdapter;
    private MKSearch mkSearch;
    
    private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch(msg.what){
	    		// Keyword reply: the JSON sits in the bundle's "data" string, and each
	    		// ResultSet.Result entry's sKey becomes one dropdown item. An empty reply leaves
	    		// the list untouched; a parse error before clear keeps the old items, and one
	    		// inside the loop keeps those added so far.
	    		case 4099:
	    			String result = msg.getData().getString("data");
	
	    			if(!TextUtils.isEmpty(result)){
	    				JSONObject json;
						try {
							json = new JSONObject(result);
			    			JSONObject resultObj = json.getJSONObject("ResultSet");
			    			JSONArray resultArray = resultObj.getJSONArray("Result");
			    			mAdapter.clear();
			    			for(int i = 0; i < resultArray.length(); i++){
			    				JSONObject o = resultArray.getJSONObject(i);
			    				mAdapter.add(o.getString("sKey"));
			    			}
						} catch (JSONException e) {
							e.printStackTrace();
						}
	    			}
	    			break;
    			// Posted 5 seconds after a suggestion request and removed when the suggestion
    			// answer arrives first.
    			case SUGGESTION_TIME_OUT:
    				CommonUtil.cancelProgress();
    				CommonUtil.showToast(SearchActivity.this, R.string.net_status_timeout);
    				break;
    		}
    	};
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map engine is started before MKSearch.init below, which takes the shared
		// BMapManager.
		RoomMate.startMapEngine();
		ActivityStackControlUtil.add(this);
		setContentView(R.layout.activity_search_location);
		initView();
		mkSearch = new MKSearch();
    	mkSearch.init(RoomMate.getBMapManager(), new MKSearchListener(){
    		@Override
    		public void onGetSuggestionResult(MKSuggestionResult res, int error) {
    			// The pending timeout is removed first so no timeout toast follows a real answer.
    			mHandler.removeMessages(SUGGESTION_TIME_OUT);
    			CommonUtil.cancelProgress();
    			// A non-zero error or a null result asks whether to geocode the typed text anyway;
    			// yes calls commitSearch with mCity and the current text.
    			if(error == 0 && res != null){
    				 isSuggested = true;
    				 List<MKSuggestionInfo> datas = res.getAllSuggestions();
    				 mBaiDuSuggesttionList.setAdapter(new BaiduSuggestionAdapter(SearchActivity.this, datas));
    			}else{
    				AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
    				builder.setMessage(R.string.search_no_suggestion);
    				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int id) {
    						String name = mAutoSearchView.getText().toString();
    						commitSearch(mCity, name);
    					}
    				});
    				builder.setNegativeButton(R.string.no, null);
    				builder.show();
    			}
    		}
    		
    		@Override
    		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
    		}
    		
    		@Override
    		public void onGetRGCShareUrlResult(String arg0, int arg1) {
    		}
    		
    		@Override
    		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
    		}
    		
    		@Override
    		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
    		}
    		
    		@Override
    		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
    		}
    		
    		@Override
    		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
    		}
    		
    		@Override
    		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
    			CommonUtil.cancelProgress();
    			// 0 means success; the E6 integers are divided down, e.g. latitude 31230416
    			// becomes 31.230416.
    			if(arg1 == 0){
    				LocationData d = new LocationData();
    				d.setName(arg0.strAddr);
    				d.setLatitude(arg0.geoPt.getLatitudeE6()/1e6);
    				d.setLongitude(arg0.geoPt.getLongitudeE6()/1e6);//百度地图是乘以1e6的整型，要转为double
    				returnData(d, true);
    			}else{
    				CommonUtil.showToast(SearchActivity.this, R.string.search_no_result);
    			}
    		}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
				
			}
    	});
	}
	
	private void initView(){
		mCityKeeper = new CityKeeper(this);
        // City order: a city the CityKeeper reports as changed wins, then Data's city if set,
        // otherwise the CityKeeper's stored city.
        if (mCityKeeper.isChanged()){
        	mCity = mCityKeeper.getCity();
        } else {
            if (Data.hasCity()) {
            	mCity = Data.getCity();
            } else {
            	mCity = mCityKeeper.getCity();
            }
        }
        // A trailing 市 is dropped, e.g. 上海市 becomes 上海, so getBaiduSuggestion can find the bare
        // name in a query and add 市 back itself.
        if(mCity.endsWith("市")) {
        	mCity = mCity.substring(0, mCity.length() - 1);
        }
		// findViews must run first because initAdapter and setListener use the views it looks up.
		findViews();
		initAdapter();
		setListener();
	}
	
	/**
	 * 根据搜索词条获取该位置的经纬度
	 * @param currentCity 所在城市
	 * @param address 地址搜索
	 */
	private void getLocationCoordate(String currentCity, String address){
		// The geocode answer arrives asynchronously in onGetAddrResult, which cancels the progress
		// and returns the result.
		if(!StringUtils.isEmpty(address)){
			//查询
			mkSearch.geocode(address, currentCity);
		}
		
	}
	
	/**
	 * 根据用户输入的信息获取提示列表
	 */
	private void getBaiduSuggestion(String query){
		CommonUtil.showProgress(this, this.getString(R.string.searching));
		// With mCity 上海 and query 人民广场 the request becomes "上海市 人民广场"; a query already containing
		// 上海 is sent unchanged.
		if(query.contains(mCity)){
			mkSearch.suggestionSearch(query);
		}else{
			//在查询词前加上城市名
			mkSearch.suggestionSearch(mCity+"市 "+query);
		}
		// Starts the 5-second timeout that onGetSuggestionResult removes on arrival.
		mHandler.sendEmptyMessageDelayed(SUGGESTION_TIME_OUT, 5000);
	}
	
	private void initAdapter(){
		mAdapter = new ArrayAdapter<String>(this, R.layout.auto_complete_item);
		mAutoSearchView.setAdapter(mAdapter);
		// Posted on mHandler, so it runs on the main thread after onCreate has returned.
		mHandler.postDelayed(new Runnable() {//延时200毫秒显示下拉菜单
			@Override
			public void run() {
				mAutoSearchView.showDropDown();
			}
		}, 200);
	}
	
	private void setListener(){
		mAutoSearchView.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		
		searchType = getIntent().getIntExtra("data", 0);
		mAutoSearchView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void afterTextChanged(Editable s) {
				// Any edit invalidates an earlier suggestion list, so the next submit fetches
				// suggestions again.
				isSuggested = false;
				invokeSuggestion(s);
			}
		});
		
    	mAutoSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Picking a dropdown keyword geocodes it in the current city, skipping the Baidu
				// suggestion step.
				commitSearch(mCity, mAdapter.getItem(pos));
				
			}
		});
    	mBaiDuSuggesttionList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				MKSuggestionInfo info = (MKSuggestionInfo) parent.getItemAtPosition(pos);
				// Baidu suggestions carry their own city, which is used instead of mCity.
				commitSearch(info.city, info.key);
			}});
	}
	
	private void findViews(){
		mAutoSearchView = (AutoCompleteTextView) findViewById(R.id.search_edit_text);
		mAutoSearchView.setDropDownWidth(RoomMate.getScreenWidth());
		mAutoSearchView.setOnKeyListener(this);
		
		mSearch = (TextView) findViewById(R.id.search_commit);
		Typeface tf = Data.getCustomedTypeface();
		mSearch.setTypeface(tf);
		
		TextView icon = (TextView) findViewById(R.id.search_icon);
		icon.setTypeface(tf);
		mBaiDuSuggesttionList = (ListView) findViewById(R.id.search_suggestion_list);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search_edit_text:
			invokeSuggestion(mAutoSearchView.getText().toString());
			break;
		case R.id.search_commit:
			done();
			break;
		}
	}
	
	private void done(){
		String name = mAutoSearchView.getText().toString();
		// Empty text only shows a toast; no request is sent.
		if(TextUtils.isEmpty(name)) {
			CommonUtil.showToast(this, R.string.search_empty);
		} else {
			// Text not yet backed by a suggestion list gets one first; a second submit without
			// further edits geocodes it directly.
			if(isSuggested){//搜索的是百度地点
				commitSearch(mCity, name);
			}else{
				getBaiduSuggestion(name);
			}
		}
	}
	
	private void invokeSuggestion(CharSequence s) {
		if(!TextUtils.isEmpty(s.toString())){
			// Each non-empty edit or tap on the field sends a keyword request; the reply comes
			// back to mHandler as message 4099.
			HttpRequest.search(mHandler, mCity, s.toString(), searchType);
		} 
	}
	
	private void commitSearch(String currentCity, String address) {
		// The progress shown here is cancelled in onGetAddrResult when the geocode answer arrives.
		CommonUtil.showProgress(this, this.getString(R.string.searching));
		getLocationCoordate(currentCity, address);
	}
	
	private void returnData(LocationData d, boolean isNew) {
		// The result is marked as map type 0 and carries the searchType this screen was opened
		// with.
		d.mapType = 0;
		Intent i = new Intent();
		d.searchType = searchType;
		i.putExtra("data", d);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		switch(event.getAction()){
		case KeyEvent.ACTION_DOWN:
			// Enter is handled only on key down, so one press calls done() once; returning false
			// still lets the view process the key.
			if(keyCode == KeyEvent.KEYCODE_ENTER){
				mAutoSearchView.dismissDropDown();
				CommonUtil.hideInputKeyBoard(this, mAutoSearchView);
				done();
			}
			break;
		case KeyEvent.ACTION_UP:
			break;
		}
		return false;
	}
}
