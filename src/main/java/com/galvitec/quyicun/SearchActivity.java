/*
 * Runs a search screen with two states: a hint area and a result list that replaces it once a
 * search starts. The hint area shows hot words, fetched from the server or read from a disk cache
 * when offline, and a locally stored history. A search from the button, a history item or a hot
 * word resets list_result and mLastId and calls loadData. Each response's last_id is kept so the
 * next onLoadMore call asks for the following page, and its items are appended to list_result.
 * Only button searches are saved to history. Clearing the input or pressing back returns to the
 * hint area.
 */
package com.galvitec.quyicun;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.SearchHotHistoryAdapter;
import com.adapter.SearchResultAdapter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.base.BaseActivity;
import com.bean.Series;
import com.dao.SearchDao;
import com.dao.SimpleName;
import com.entity.PathConsts;
import com.http.okhttp.OkHttpUtils;
import com.lanvoZo.LoadMoreAdapter;
import com.util.FileDownloadUtil;
import com.util.MyToast;
import com.util.NetworkUtil;
import com.views.DividerListItemDecoration;
import com.views.UnScrollableGridView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Implements OnLoadMoreListener so the result adapter, which registers this activity in initView,
 * can request the next page.
 */
public class SearchActivity extends BaseActivity implements LoadMoreAdapter.OnLoadMoreListener {
	private EditText edit_search_content;
	private RecyclerView mRecyclerView;
	/**
	 * Results of the current search across every page loaded so far. It is replaced by a new list
	 * at each new search and appended to in parseResult.
	 */
	private List<Series> list_result = new ArrayList<Series>();
	private SearchResultAdapter mAdapter;
	private TextView start_search;
	private String search_content;
	/**
	 * Paging cursor sent as last_id. The value "0" marks the first page of a search, and
	 * parseResult overwrites it with the server's value after each response.
	 */
	private String mLastId = "0";
	/**
	 * The have_next flag from the latest response, handed to the adapter with each data set.
	 */
	private boolean mHaveNext = false;
	/**
	 * Rows read from SearchDao. Grid click positions index into this list, so it must stay the
	 * same list the history adapter was given.
	 */
	private List<SimpleName> list_history = new ArrayList<SimpleName>();
	/**
	 * Hot words from the server, each stored with id 0.
	 */
	private List<SimpleName> list_hot = new ArrayList<SimpleName>();
	private Activity mActivity;
	private SearchHotHistoryAdapter adapter_history, adapter_hot;
	// 热门搜索和历史搜索
	private UnScrollableGridView gridView_history, gridView_hot;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		mActivity = this;
		// initView must run before the others, because initListener and both loaders use the views
		// and adapters it creates.
		init();
	}

	private void init() {
		initView();
		initListener();
		loadHotData();
		initHistoryData();
	}

	// 设置历史列表
	public void initHistoryData() {
		// Ordered by Id descending. addSearchHistory stores the current time in milliseconds as the
		// Id, so the newest search comes first.
		list_history = QuyiApplication.searchDao.queryBuilder().orderDesc(SearchDao.Properties.Id).list();
		// With no history, both the history header and its grid are hidden.
		if (list_history == null || list_history.size() == 0) {
			findViewById(R.id.linear_history).setVisibility(View.GONE);
			findViewById(R.id.layout_history).setVisibility(View.GONE);
		} else {
			findViewById(R.id.linear_history).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_history).setVisibility(View.VISIBLE);
		}
		adapter_history.setData(list_history);
	}

	// **************************** 热搜数据
	// *****************************
	public void loadHotData() {
		// Offline, the last cached hotwords.json is shown if present, and the no-network toast
		// appears either way.
		if (!NetworkUtil.dataConnected(mActivity)) {
			String json = FileDownloadUtil.getDataFromDisk("hotwords.json");
			if (!TextUtils.isEmpty(json))
				parseHotWords(JSONObject.parseObject(json));
			MyToast.showShortToast(mActivity, R.string.no_network);
		} else {
			showDialog(mActivity);
			OkHttpUtils.get().url(PathConsts.getUrlSearchHotWords(null)).tag("first").build().execute(new com.http.okhttp.callback.Callback() {
				@Override public Object parseNetworkResponse(Response response) throws Exception {
					return JSON.parseObject(response.body().string());
				}

				@Override public void onError(Call call, Exception e) {}

				@Override public void onResponse(final Object response) {
					final JSONObject jsonObject = (JSONObject) response;
					// An errorCode of 1 closes the screen and shows the server's message.
					if (jsonObject.getInteger("errorCode") == 1) {
						mActivity.finish();
						MyToast.makeText(mActivity, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
					} else {
						// The response is written to hotwords.json on a separate thread, so the
						// disk write stays off the thread delivering the response. This file is
						// what the offline branch reads.
						new Thread(new Runnable() {
							@Override public void run() {
								FileDownloadUtil.cacheResult("hotwords.json", jsonObject.toString());
							}
						}).start();
						parseHotWords(jsonObject);
					}
				}

				// onAfter hides the progress dialog whatever the outcome.
				@Override public void onAfter() {
					super.onAfter();
					dissMissDialog();
				}
			});
		}
	}

	// 解析热搜信息
	private void parseHotWords(JSONObject jsonObject) {
		// Expects data.list to be an array. Each element's toString becomes the text that a grid
		// click later reads back with getChannel. Items are appended to list_hot.
		JSONArray jsonHot = jsonObject.getJSONObject("data").getJSONArray("list");
		for (int i = 0; i < jsonHot.size(); i++) {
			SimpleName hot = new SimpleName(0l, jsonHot.get(i).toString());
			list_hot.add(hot);
		}
		adapter_hot.setData(list_hot);
	}

	// ***************************** 搜索信息 *****************************
	public void loadData() {
		if (!NetworkUtil.dataConnected(mActivity)) {
			MyToast.makeText(mActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
			// Clearing the loading flag lets the adapter request more again once the network
			// returns.
			mAdapter.setLoading(false);
		} else {
			// The dialog only appears for the first page of a search; later pages rely on the
			// adapter's loading state.
			if (mLastId.equals("0")) {
				showDialog(mActivity);
			}
			hideSearchHint();
			// Example: with mLastId "0" and the text "a b", the query part is
			// "&last_id=0&name=a%20b".
			String mUrl = PathConsts.getUrlSearch("&last_id=" + mLastId + "&name=" + Uri.encode(search_content));
			OkHttpUtils.get().url(mUrl).tag("first").build().execute(new com.http.okhttp.callback.Callback() {
				@Override public Object parseNetworkResponse(Response response) throws Exception {
					return JSON.parseObject(response.body().string());
				}

				@Override public void onError(Call call, Exception e) {
					MyToast.makeText(mActivity, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}

				@Override public void onResponse(Object response) {
					JSONObject jsonObject = (JSONObject) response;
					if (jsonObject.getInteger("errorCode") == 1) {
						mActivity.finish();
						MyToast.makeText(mActivity, jsonObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
					} else {
						parseResult(jsonObject);
					}
				}

				@Override public void onAfter() {
					super.onAfter();
					dissMissDialog();
					// Loading is cleared here so that success and failure both re-enable further
					// onLoadMore calls.
					mAdapter.setLoading(false);
				}
			});
		}
	}

	private void initListener() {
		start_search.setOnClickListener(onClickListener);
		findViewById(R.id.clear_history).setOnClickListener(onClickListener);
		findViewById(R.id.clear_search).setOnClickListener(onClickListener);
		findViewById(R.id.bt_back).setOnClickListener(onClickListener);
		edit_search_content.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text hides the results and the clear button. INVISIBLE keeps the button's
				// layout space.
				if (TextUtils.isEmpty(s)) {
					hideSearchResult();
					findViewById(R.id.clear_search).setVisibility(View.INVISIBLE);
				} else {
					findViewById(R.id.clear_search).setVisibility(View.VISIBLE);
				}
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override public void afterTextChanged(Editable s) {}
		});

		gridView_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same reset as the search button, but history and hot-word taps do not call
				// addSearchHistory.
				search_content = list_history.get(position).getChannel();
				edit_search_content.setText(search_content);
				list_result = new ArrayList<Series>();
				mLastId = "0";
				loadData();
			}
		});
		gridView_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				search_content = list_hot.get(position).getChannel();
				edit_search_content.setText(search_content);
				list_result = new ArrayList<Series>();
				mLastId = "0";
				loadData();
			}
		});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_back:finish();
				break; // 退出
			case R.id.clear_search: {
				// 清空输入框
				search_content = "";
				edit_search_content.setText("");
				hideSearchResult();
				break;
			}
			case R.id.start_search: // 搜索
				search_content = edit_search_content.getText().toString();
				if (TextUtils.isEmpty(search_content)) {
					MyToast.makeText(mActivity, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				} else {
					list_result = new ArrayList<Series>();
					mLastId = "0";
					loadData();
					// addSearchHistory reads search_content, so it must have been set before this
					// call.
					addSearchHistory();
				}
				break;
			case R.id.clear_history: // 清空历史搜索
				// After deleteAll, initHistoryData finds an empty table and hides the history
				// section.
				QuyiApplication.searchDao.deleteAll();
				initHistoryData();// 更新布局
				break;
			default:break;
			}
		}
	};

	private void initView() {
		// 搜索
		start_search = (TextView) findViewById(R.id.start_search);
		start_search.requestFocus();
		edit_search_content = (EditText) findViewById(R.id.search_content);
		// history and hot
		gridView_history = (UnScrollableGridView) findViewById(R.id.grid_history);
		gridView_hot = (UnScrollableGridView) findViewById(R.id.grid_hot);
		// result
		mRecyclerView = (RecyclerView) findViewById(R.id.search_result);
		mRecyclerView.setHasFixedSize(true);
		// 布局管理器
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mActivity);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		// 添加分割线
		mRecyclerView.addItemDecoration(new DividerListItemDecoration(mActivity, LinearLayoutManager.VERTICAL, 1));
		// 设置Adapter
		mAdapter = new SearchResultAdapter(mActivity);
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.setOnLoadMoreListener(this);
		adapter_history = new SearchHotHistoryAdapter(mActivity);
		adapter_hot = new SearchHotHistoryAdapter(mActivity);
		gridView_hot.setAdapter(adapter_hot);
		gridView_history.setAdapter(adapter_history);
	}

	@Override public void onDestroy() {
		super.onDestroy();
	}

	@Override public void onLoadMore() {
		loadData();
	}

	private void parseResult(JSONObject jsonObject) {
		JSONObject data = jsonObject.getJSONObject("data");
		// mHaveNext and mLastId are updated before the list is checked, so a page without a list
		// still advances the cursor.
		mHaveNext = data.getBoolean("have_next");
		mLastId = data.getString("last_id");
		JSONArray jsonArray = data.getJSONArray("list");
		if (jsonArray != null) {
			// An empty page shows the empty view unless an earlier page of this search has results.
			// The adapter gets list_result either way, so a new search with no hits leaves no
			// earlier results behind.
			if (jsonArray.size() == 0) {
				findViewById(R.id.empty_view).setVisibility(list_result.isEmpty() ? View.VISIBLE : View.GONE);
				mAdapter.setDatas(list_result, mHaveNext, search_content);
			} else {
				findViewById(R.id.empty_view).setVisibility(View.GONE);
				for (int i = 0; i < jsonArray.size(); i++) {
					Series series = new Series();
					JSONObject object = jsonArray.getJSONObject(i);
					// Maps the server's id, title, pic, duration, format_name and update_time
					// fields onto a Series.
					series.setVideo_id(object.getString("id"));
					series.setName(object.getString("title"));
					series.setPic(object.getString("pic"));
					series.setDuration(object.getString("duration"));
					series.setVideo_format(object.getString("format_name"));
					series.setUpdateTime(object.getString("update_time"));
					list_result.add(series);
				}
				mAdapter.setDatas(list_result, mHaveNext, search_content);
			}
		}
	}

	// 添加历史搜索记录
	private void addSearchHistory() {
		// The delete-then-insert below keeps one row per search text, so this lookup matches at
		// most one row. Re-searching a term gives it a new time-based id, which moves it to the
		// front.
		SimpleName simpleName = QuyiApplication.searchDao.queryBuilder()
				.where(SearchDao.Properties.Vname.eq(search_content)).unique();
		SimpleName history_content = new SimpleName(System.currentTimeMillis(), search_content);
		if (simpleName != null)
			QuyiApplication.searchDao.delete(simpleName);
		QuyiApplication.searchDao.insert(history_content);
	}

	// 当清空输入框内容时隐藏搜索结果列表，布局显示
	private void hideSearchResult() {
		// The results stay in list_result and the adapter; only the views are switched.
		mRecyclerView.setVisibility(View.GONE);
		findViewById(R.id.empty_view).setVisibility(View.GONE);
		findViewById(R.id.layout_hint).setVisibility(View.VISIBLE);
	}

	// 开始刷新 搜索结果列表 的时候隐藏 搜索推荐
	private void hideSearchHint() {
		mRecyclerView.setVisibility(View.VISIBLE);
		findViewById(R.id.layout_hint).setVisibility(View.GONE);
	}

	@Override public void onBackPressed() {
		// Back first leaves the result or empty view for the hint area. A second press leaves the
		// screen.
		if (mRecyclerView.getVisibility() == View.VISIBLE || findViewById(R.id.empty_view).getVisibility() == View.VISIBLE)
			hideSearchResult();
		else super.onBackPressed();
	}
}
