/*
 * Shows the signed-in user's coupons in one of three states, chosen by three tab views, and
 * fetches them from the user web service. onCreate selects the first state and requests it.
 * typeClick restyles the tabs and, only when a different tab is clicked, stores the new state in
 * type and requests again. getDataList sends the user name and type. The shared callback decrypts
 * the reply, parses it into a list and hands it to setAdatper2List, which swaps the empty and
 * filled layouts and builds a new adapter.
 */
package so.shanku.winewarehouse.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.MyCouponAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.ListViewNoScroll;

/**
 * 优惠券
 */
public class UserIntegralExchangeActivity extends AymActivity {

	private List<JsonMap<String, Object>> data;
	private BaseAdapter adapter;
	@ViewInject(id = R.id.ll_nodata)
	private LinearLayout llNoData;
	@ViewInject(id = R.id.ll_havedata)
	private LinearLayout llHaveData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_integral_exchange);
		initActivityTitle(R.string.user_tv_coupons, true);
		// Marks the unused tab as current, matching the starting type of 0, so a first click on
		// that tab restyles it without a second request.
		tv_current = tvNoUse;
		getDataList();
	}

	/**
	 * 优惠券列表布局。
	 */
	@ViewInject(id = R.id.mycoupon_list_lvns)
	private ListViewNoScroll lvnsCouponList;
	/**
	 * 未使用。
	 */
	@ViewInject(id = R.id.mycoupon_tv_nouse, click = "typeClick")
	private TextView tvNoUse;
	/**
	 * 已使用。
	 */
	@ViewInject(id = R.id.mycoupon_tv_used, click = "typeClick")
	private TextView tvUsed;
	/**
	 * 已过期。
	 */
	@ViewInject(id = R.id.mycoupon_tv_overdue, click = "typeClick")
	private TextView tvOverdue;
	/**
	 * 记录之前点击TextView
	 */
	private TextView tv_current;
	/**
	 * Coupon state sent as the num parameter and passed to the adapter: 0 for the unused tab, 1
	 * for used, 2 for overdue.
	 */
	private int type = 0;

	/**
	 * 每个TextView的点击事件
	 * 
	 * @param v
	 */
	public void typeClick(View v) {
		// All three tabs are reset to the gray style first, so after the switch below only the
		// clicked tab shows the red style.
		tvNoUse.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		tvNoUse.setTextColor(getResources().getColor(R.color.comment_text_gray));
		tvUsed.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		tvUsed.setTextColor(getResources().getColor(R.color.comment_text_gray));
		tvOverdue.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		tvOverdue.setTextColor(getResources().getColor(R.color.comment_text_gray));
		switch (v.getId()) {
		case R.id.mycoupon_tv_nouse:
			// A repeat click on the current tab skips the request, but the highlight is still
			// applied below.
			if (!v.equals(tv_current)) {
				tv_current = tvNoUse;
				type = 0;
				getDataList();
			}
			tvNoUse.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
			tvNoUse.setTextColor(getResources().getColor(R.color.AppMainColor));

			break;
		case R.id.mycoupon_tv_used:
			if (!v.equals(tv_current)) {
				tv_current = tvUsed;
				type = 1;
				getDataList();
			}
			tvUsed.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
			tvUsed.setTextColor(getResources().getColor(R.color.AppMainColor));

			break;
		case R.id.mycoupon_tv_overdue:
			if (!v.equals(tv_current)) {
				tv_current = tvOverdue;
				type = 2;
				getDataList();
			}
			tvOverdue.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
			tvOverdue.setTextColor(getResources().getColor(R.color.AppMainColor));
			break;
		default:
			break;
		}
	}

	private void setAdatper2List(List<JsonMap<String, Object>> data) {
		// An empty reply hides the list layout and shows the no-data layout; the adapter is still
		// rebuilt, so the list is left with no rows from the previous tab.
		if (data.size() <= 0) {
			llHaveData.setVisibility(View.GONE);
			llNoData.setVisibility(View.VISIBLE);
		} else {
			llNoData.setVisibility(View.GONE);
			llHaveData.setVisibility(View.VISIBLE);
		}
		this.data = data;
		// A new adapter is built on each reply with the current type, so switching tabs replaces
		// the whole list instead of adding to it; the four keys map in order onto the name,
		// discount, start and end views.
		adapter = new MyCouponAdapter(this, this.data, R.layout.item_coupon_list, new String[] { "CouponName", "DiscountTypeName", "StrValidateStart", "StrValidateEnd" }, new int[] { R.id.item_coupon_list_tv_description, R.id.item_coupon_list_tv_money, R.id.item_coupon_list_tv_start, R.id.item_coupon_list_tv_end }, 0,
				type);// 刷新适配器
		lvnsCouponList.setAdapter(adapter);
	}

	/**
	 * 优惠券列表
	 */
	private void getDataList() {
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userName", getMyApplication().getUserName());
		params.put("num", type);
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SelectCouponItem");
		queue.setCallBack(callBack);
		queue.setWhat(what_getdatalist);
		queue.setParamsNoJson(params);
		// The reply comes back through callBack with what set to what_getdatalist, and the loading
		// toast shown above is dismissed there.
		getDataUtil.getData(queue);
	}

	private final int what_getdatalist = 1;
	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {

		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// A failed request shows the network error and leaves the current list as it is.
			if (entity.isOk()) {
				switch (entity.what) {
				case what_getdatalist:
					// The reply text is decrypted before it is parsed into a list of maps.
					String temp = ShowGetDataCipher.DataDecryptCipher(UserIntegralExchangeActivity.this, entity.getInfo());
					List<JsonMap<String, Object>> data = JsonParseHelper.getList_JsonMap(temp);
					setAdatper2List(data);
					break;

				default:
					break;
				}
			} else {
				ShowGetDataError.showNetError(UserIntegralExchangeActivity.this);
			}
			// Dismissed on success and on failure alike, so the loading toast does not stay up
			// after a reply.
			loadingToast.dismiss();
		}
	};
}
