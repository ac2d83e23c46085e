/*
 * Home screen with four tab pages, switched in place by showing one LinearLayout and hiding the
 * others. Every clickable view listed in CLICK_IDS goes to the one onClick, which either switches
 * tab or starts another screen. Three requests share OnSuccessData and are told apart by tag. Tags
 * 1 and 2 fill the home and shop ad carousels once in onCreate. Tag 3 refreshes the unread
 * second-hand count on each onResume. The shop page holds one GoodsListFragment per entry of the
 * shop_types array, and back exits the whole application.
 */
package com.renrenia.rain.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrenia.rain.R;
import com.renrenia.rain.base.BaseActivity;
import com.renrenia.rain.base.RainApplication;
import com.renrenia.rain.bean.SeriesList;
import com.renrenia.rain.http.APICallback;
import com.renrenia.rain.http.APIClient;
import com.renrenia.rain.http.APIResponse;
import com.renrenia.rain.serve.RadioActivity;
import com.renrenia.rain.serve.SecondhandActivity;
import com.renrenia.rain.serve.ServeActivity;
import com.renrenia.rain.shop.GoodsListFragment;
import com.renrenia.rain.shop.MyAddressActivity;
import com.renrenia.rain.shop.SearchActivity;
import com.renrenia.rain.shop.ShopCarActivity;
import com.renrenia.rain.shop.ShopPagerAdapter;
import com.renrenia.rain.user.BankActivity;
import com.renrenia.rain.user.BuyActivity;
import com.renrenia.rain.user.CollectActivity;
import com.renrenia.rain.user.HelpActivity;
import com.renrenia.rain.user.MyMsgActivity;
import com.renrenia.rain.user.RepaymentActivity;
import com.renrenia.rain.user.UserInfoActivity;
import com.renrenia.rain.util.DialogUtil;
import com.renrenia.rain.util.EncryptionMap;
import com.renrenia.rain.util.SharedPreferencesUtils;
import com.renrenia.rain.view.AutomaticViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主界面: 首页、商城、服务、我的四个标签
 */
public class MainActivity extends BaseActivity
{
	/**
	 * The first four entries must stay the tab views in the order home, shop, serve, mine.
	 * initView takes tabs from indexes 0 to 3, and showTab's indexes must match the tab cases in
	 * onClick.
	 */
	private static final int[] CLICK_IDS = {R.id.tv_tab_home, R.id.tv_tab_shop, R.id.tv_tab_serve,
		R.id.tv_tab_mine, R.id.tv_borrow, R.id.tv_search, R.id.tv_cart, R.id.tv_serve,
		R.id.tv_secondhand, R.id.tv_radio, R.id.tv_userinfo, R.id.tv_address, R.id.tv_bank,
		R.id.tv_buy, R.id.tv_repayment, R.id.tv_collect, R.id.tv_msg, R.id.tv_help, R.id.tv_logout};
	/**
	 * tabs[i] and pages[i] belong to the same tab, so showTab colours and shows them together.
	 */
	private TextView[] tabs = new TextView[4];
	private LinearLayout[] pages = new LinearLayout[4];
	private AutomaticViewPager vp_home, vp_shop;
	private List<SeriesList> homeList = new ArrayList<>();
	private List<SeriesList> shopList = new ArrayList<>();
	/**
	 * Keeps the latest count reply for the second-hand screen; it starts empty until tag 3
	 * succeeds.
	 */
	private String msgcount = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_main);
		initView();
		// The type values pick which ads to load, and the tags 1 and 2 route each reply to its
		// carousel.
		adsRequest("1", 1);
		adsRequest("2", 2);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 二手市场未读评论数, 进入二手市场时作为角标带过去
		HashMap<String, String> param = new HashMap<>();
		// Runs on every resume, so the count is fetched again each time this screen comes back to
		// the front; the reply arrives as tag 3.
		param.put("userId", SharedPreferencesUtils.getInstance().getString("userId"));
		param = EncryptionMap.getInstance().encryptMaps(param, "member/msgcount");
		APIClient.getInstance().getAPIService(null).PostAPI("member/msgcount", param, new APICallback(this, 3));
	}

	private void initView()
	{
		// Every listed id must exist in ac_main, since findViewById returning null would throw
		// here.
		for (int id : CLICK_IDS)
		{
			findViewById(id).setOnClickListener(this);
		}
		// Relies on the tab views being the first four CLICK_IDS.
		for (int i = 0; i < 4; i++)
		{
			tabs[i] = (TextView) findViewById(CLICK_IDS[i]);
		}
		pages[0] = (LinearLayout) findViewById(R.id.ll_home);
		pages[1] = (LinearLayout) findViewById(R.id.ll_shop);
		pages[2] = (LinearLayout) findViewById(R.id.ll_serve);
		pages[3] = (LinearLayout) findViewById(R.id.ll_mine);
		vp_home = (AutomaticViewPager) findViewById(R.id.vp_home);
		vp_shop = (AutomaticViewPager) findViewById(R.id.vp_shop);

		// 商城: 每个商品分类一页, 参数num从0起
		String[] titles = getResources().getStringArray(R.array.shop_types);
		// With three titles, the fragments get num 0, 1 and 2, and titleList keeps the same order
		// for the tab labels.
		List<Fragment> fragments = new ArrayList<>();
		List<String> titleList = new ArrayList<>();
		for (int i = 0; i < titles.length; i++)
		{
			GoodsListFragment fragment = new GoodsListFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("num", i);
			fragment.setArguments(bundle);
			fragments.add(fragment);
			titleList.add(titles[i]);
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new ShopPagerAdapter(getSupportFragmentManager(), fragments, titleList));
		((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
		// Starts on the home tab with the other three pages hidden.
		showTab(0);
	}

	private void showTab(int index)
	{
		for (int i = 0; i < 4; i++)
		{
			// Only the page whose index matches is shown; an index outside 0 to 3 would hide all
			// four.
			pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.main_tab_select_text : R.color.user_text));
		}
	}

	@Override
	public void onClick(View v)
	{
		// Lets BaseActivity handle its ids first; ids not listed in the switch do nothing.
		super.onClick(v);
		Intent intent;
		switch (v.getId())
		{
			case R.id.tv_tab_home:
				showTab(0);
				break;
			case R.id.tv_tab_shop:
				showTab(1);
				break;
			case R.id.tv_tab_serve:
				showTab(2);
				break;
			case R.id.tv_tab_mine:
				showTab(3);
				break;
			case R.id.tv_borrow:
				intent = new Intent(this, BorrowerActivity.class);
				// Flag 0 sends BorrowerActivity down its loan path.
				intent.putExtra("flag", 0);
				startActivity(intent);
				break;
			case R.id.tv_search:
				gotoOtherActivity(SearchActivity.class);
				break;
			case R.id.tv_cart:
				gotoOtherActivity(ShopCarActivity.class);
				break;
			case R.id.tv_serve:
				gotoOtherActivity(ServeActivity.class);
				break;
			case R.id.tv_secondhand:
				intent = new Intent(this, SecondhandActivity.class);
				// Passes whatever count arrived last; if this resume's request has not returned
				// yet, the previous value is sent.
				intent.putExtra("msgcount", msgcount);
				startActivity(intent);
				break;
			case R.id.tv_radio:
				gotoOtherActivity(RadioActivity.class);
				break;
			case R.id.tv_userinfo:
				gotoOtherActivity(UserInfoActivity.class);
				break;
			case R.id.tv_address:
				intent = new Intent(this, MyAddressActivity.class);
				intent.putExtra("flag", 0);
				startActivity(intent);
				break;
			case R.id.tv_bank:
				gotoOtherActivity(BankActivity.class);
				break;
			case R.id.tv_buy:
				gotoOtherActivity(BuyActivity.class);
				break;
			case R.id.tv_repayment:
				gotoOtherActivity(RepaymentActivity.class);
				break;
			case R.id.tv_collect:
				gotoOtherActivity(CollectActivity.class);
				break;
			case R.id.tv_msg:
				// 从这里进入的消息标为已读
				intent = new Intent(this, MyMsgActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
				break;
			case R.id.tv_help:
				gotoOtherActivity(HelpActivity.class);
				break;
			case R.id.tv_logout:
				DialogUtil.showEditDlg(this, 0, null);
				break;
		}
	}

	/**
	 * 广告图: type 1 首页, type 2 商城
	 */
	private void adsRequest(String type, int tag)
	{
		HashMap<String, String> param = new HashMap<>();
		param.put("type", type);
		param = EncryptionMap.getInstance().encryptMaps(param, "ads/list");
		// Built with SeriesList.class, so data.list in the reply parses as SeriesList items.
		APIClient.getInstance().getAPIService(SeriesList.class).PostAPI("ads/list", param,
			new APICallback(this, tag));
	}

	@Override
	public void OnSuccessData(APIResponse apiResponse, Integer tag)
	{
		super.OnSuccessData(apiResponse, tag);
		// 首页广告点开HomeDetailActivity(flag 0), 商城广告点开商品详情(flag 1)
		if (tag == 1)
		{
			// addAll appends, so every successful reply adds its ads to those already held.
			homeList.addAll(apiResponse.data.list);
			vp_home.start(this, 4000, (LinearLayout) findViewById(R.id.ll_home_dot), R.layout.fg_home_dot,
				R.id.ad_item_v, R.mipmap.red_cicle, R.mipmap.white_cicle, homeList, 0);
		}
		else if (tag == 2)
		{
			shopList.addAll(apiResponse.data.list);
			vp_shop.start(this, 4000, (LinearLayout) findViewById(R.id.ll_shop_dot), R.layout.fg_home_dot,
				R.id.ad_item_v, R.mipmap.red_cicle, R.mipmap.white_cicle, shopList, 1);
		}
		else
		{
			// Any tag other than 1 or 2 lands here. A count of "0" becomes an empty string, and
			// "5" is passed on as "5".
			msgcount = "0".equals(apiResponse.data.msgcount.num) ? "" : apiResponse.data.msgcount.num;
		}
	}

	@Override
	protected void onDestroy()
	{
		// The carousel timers are stopped before the activity is torn down.
		vp_home.stopTimer();
		vp_shop.stopTimer();
		super.onDestroy();
	}

	/**
	 * 在主界面按返回键退出应用
	 */
	@Override
	public void onBackPressed()
	{
		// Replaces BaseActivity's back behaviour, so back on this screen goes through
		// RainApplication.exit instead of just closing it.
		RainApplication.getInstance().exit();
	}
}
