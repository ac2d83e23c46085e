/*
 * Shows the current user's purchase records in a pull-to-refresh list and loads them lazily.
 * initView binds the views, sets isPrepared and calls lazyLoad, which starts a refresh only once
 * the fragment is prepared and visible and no refresh has begun yet. Starting a refresh fires
 * onBGARefreshLayoutBeginRefreshing, which posts "pb/list" with the userId. The response callbacks
 * refill the list and stop the refresh indicator. Tapping a row opens BuyInfoActivity with that
 * row's BuyBean.
 */
package com.renrenia.rain.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renrenia.rain.R;
import com.renrenia.rain.bean.BuyBean;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.shop.LazyFagment;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.ErrorUtils;
import com.renrenia.rain.util.RefreshUtil;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class NoStageFragment extends LazyFagment implements
		BGARefreshLayout.BGARefreshLayoutDelegate, APICallback.OnResposeListener {

	private View rootView;
	private ListView lv_buy;
	private BGARefreshLayout pull_refresh_view;
	/**
	 * The same list object is handed to BuyAdapter and indexed by the row click handler; responses
	 * refill it in place and then notify the adapter.
	 */
	private ArrayList<BuyBean> list = new ArrayList<>();
	private BuyAdapter adapter;
	/**
	 * isPrepared turns true once initView has bound the views; isFirst turns true when any refresh
	 * begins, so later visibility changes do not reload.
	 */
	private boolean isPrepared,isFirst;// 防止lazyload重复加载
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fg_nostage, null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	@Override
	protected void lazyLoad() {
		// isVisible comes from LazyFagment. If the fragment turns visible before initView,
		// isPrepared is false and nothing happens; the call at the end of initView then tries
		// again.
		if (isPrepared && isVisible && !isFirst) {
			Log.e("sssssss", "开始刷新");
			pull_refresh_view.beginRefreshing();
		}
	}

	@Override
	protected void onInvisible() {
		super.onInvisible();
		// Guarded because the fragment can turn invisible before initView has bound the layout.
		if (pull_refresh_view != null) {
			pull_refresh_view.endRefreshing();
		}
	}

	private void initView() {
		pull_refresh_view = (BGARefreshLayout) getView().findViewById(
				R.id.pull_refresh_view);
		lv_buy = (ListView) getView().findViewById(R.id.lv_buy);
		adapter = new BuyAdapter(getActivity(), list);
		lv_buy.setAdapter(adapter);
		pull_refresh_view.setDelegate(this);
		RefreshUtil.initRefresh(getActivity(), pull_refresh_view);
		isPrepared = true;
		lazyLoad();

		lv_buy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), BuyInfoActivity.class);
				// Passing the bean as an extra requires BuyBean to be Serializable or Parcelable.
				intent.putExtra("data", list.get(position));
				startActivity(intent);
			}
		});

	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(
			BGARefreshLayout bgaRefreshLayout) {
		// Set here rather than in lazyLoad so a manual pull also counts as the first load.
		isFirst = true;
		getListRequest();

	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(
			BGARefreshLayout bgaRefreshLayout) {
		// Returning false declines load-more, so the list holds only the latest "pb/list"
		// response.
		return false;
	}

	private void getListRequest() {

		HashMap<String, String> param = new HashMap<>();
		param.put("userId", SharedPreferencesUtils.getInstance().getString(
				"userId"));

		// The same path string is used for encryptMaps and PostAPI.
		// Keep the two identical.
		param = EncryptionMap.getInstance().encryptMaps(param, "pb/list");
		APIClient
				.getInstance()
				.getAPIService(BuyBean.class)
				.PostAPI("pb/list", param,
						new APICallback(NoStageFragment.this, 1));
	}

	@Override
	public void OnSuccessData(APIResponse apiResponse, Integer tag) {
		// Each response replaces the whole list; an empty result shows a toast and leaves the list
		// empty.
		list.clear();
		pull_refresh_view.endRefreshing();
		list.addAll(apiResponse.data.list);
		if (list.size() <= 0) {
			ToastUtil.showToast(getActivity(), "暂无购买记录", Toast.LENGTH_SHORT);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void OnErrorData(String code, Integer tag) {
		ErrorUtils.showErrorMsg(getActivity(), code);
		pull_refresh_view.endRefreshing();
	}

	@Override
	public void OnFailureData(String error, Integer tag) {
		// The toast appears only for a non-empty error text, but the refresh indicator stops
		// either way.
		if (!TextUtils.isEmpty(error)) {
			ToastUtil.showToast(getActivity(), "网络错误", Toast.LENGTH_SHORT);
		}
		pull_refresh_view.endRefreshing();
	}
}
