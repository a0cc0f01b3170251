/*
 * Shows the coupons the logged-in user can get in exchange for points, and redeems one after the
 * user confirms. onResume sets up the load-more list and asks for the list; the load-more listener
 * asks for it again the same way. Both list fetches and redemptions post to one shared callback,
 * which tells them apart by the queue's what code. A list response replaces the whole list. A
 * redemption response only shows the server's Msg. Tapping a row builds a "ChangePoint/Id" string
 * and opens a confirmation dialog, and only that dialog sends the redemption.
 */
package so.shanku.winewarehouse.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;
import aym.util.log.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.adapter.UserPointforCouponAdapter;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;
import so.shanku.winewarehouse.view.MyLoadMoreListView;

/**
 * 积分兑换优惠券
 */
public class UserPointsforCouponsActivity extends AymActivity {

	/**
	 * The itemClick attribute binds row taps to shoppingCartOnItemClick by method name, so
	 * renaming that method silently breaks taps.
	 */
	@ViewInject(id = R.id.s_lmlv_user_pointsforcoupons, itemClick = "shoppingCartOnItemClick")
	private MyLoadMoreListView lmlv_mymoneyList;
	/**
	 * Holds the most recently loaded list; item clicks index into it by position. It stays null
	 * until the first list response arrives.
	 */
	private List<JsonMap<String, Object>> data_couponslist;
	private BaseAdapter adapter_couponslist;

	/**
	 * The what codes tag each queued request so the shared callback knows whether to parse a
	 * coupon list or show a redemption message.
	 */
	private final int what_point = 0;
	private final int what_submit = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_points_for_coupons);
		initActivityTitle(R.string.point_for_coupons, true);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is set up and refetched on every resume, so each return to this screen reloads
		// the coupons from scratch.
		lmlv_mymoneyList.setAutoLoadMore(true);
		lmlv_mymoneyList.openAutoCorrectCurrentPage(10);
		lmlv_mymoneyList.setLoadMoreDataListener(loadMoreDataListener);
		getData_coupons();

	}

	private GetServicesDataUtil.IGetServicesDataCallBack callBack = new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			// isOk reflects the transport result, while ShowGetDataError.isOK judges the server's
			// reply; each failure branch below marks the list load as failed.
			if (entity.isOk()) {
				if (ShowGetDataError.isOK(UserPointsforCouponsActivity.this,
						entity.getInfo())) {

					if (entity.what == what_point) {
						// Only list responses are decrypted before parsing; the submit branch
						// below reads Msg straight from the raw reply.
						String temp = ShowGetDataCipher.DataDecryptCipher(
								UserPointsforCouponsActivity.this,
								entity.getInfo());
						List<JsonMap<String, Object>> data = JsonParseHelper
								.getList_JsonMap(temp);

						setAdatper_coupons_show(data);

					} else if (entity.what == what_submit) {

						toast.showToast(JsonParseHelper.getAttribute(
								entity.getInfo(), new String[] { "Msg" }));
					}
				} else {
					lmlv_mymoneyList.loadDataError();
				}
			} else {
				lmlv_mymoneyList.loadDataError();
				ShowGetDataError.showNetError(UserPointsforCouponsActivity.this);
			}

			// Dismissed on every path, matching the show call in getData_coupons and in the
			// confirm handler.
			loadingToast.dismiss();
		}
	};

	private MyLoadMoreListView.LoadMoreDataListener loadMoreDataListener = new MyLoadMoreListView.LoadMoreDataListener() {
		@Override
		public void loadMore() {
			// The request carries no page number, and the result replaces the list, so a load-more
			// fetch reloads the full list rather than appending a page.
			getData_coupons();
		}
	};

	/**
	 * 设置优惠劵
	 * 
	 * @param data
	 */
	private void setAdatper_coupons_show(List<JsonMap<String, Object>> data) {
		data_couponslist = data;
		// An empty result still goes on to build the adapter, so rows left from an earlier load
		// are cleared as well as the toast being shown.
		if (data.size() == 0) {
			Toast.makeText(UserPointsforCouponsActivity.this,
					getString(R.string.no_integral_subsidiary),
					Toast.LENGTH_SHORT).show();
		}

			// A new adapter is built on each response, with DiscountTypeName bound to the
			// coupon-type text view.
			adapter_couponslist = new UserPointforCouponAdapter(this,
					data_couponslist,
					R.layout.item_user_points_for_coupons, new String[] {
							"DiscountTypeName" }, new int[] {
							R.id.u_i_tv_favorable_type }, 0);
			lmlv_mymoneyList.setAdapter(adapter_couponslist);

	}

	/**
	 * 获取页面数据
	 */
	private void getData_coupons() {
		loadingToast.show();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Params_key", "data");
		params.put("userName", getMyApplication().getUserName());

		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/UserWebService.asmx/SelectCouponCanPointChange");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(what_point);

		getDataUtil.getData(queue);
	}

	public void shoppingCartOnItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		try {

			String couponname = data_couponslist.get(position).getStringNoNull(
					"Name");
			String couponid = data_couponslist.get(position).getStringNoNull("Id");
			String point = data_couponslist.get(position).getStringNoNull(
					"ChangePoint");

			// For example, ChangePoint "500" and Id "12" give "500/12", which is sent as the
			// single "point" parameter.
			String points = point + "/" + couponid;

			showsubmint(couponname, points);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showsubmint(String couponname, final String points) {
		AlertDialog.Builder builder = new AlertDialog.Builder(UserPointsforCouponsActivity.this);

		builder.setTitle(R.string.shopping_prompt);
		builder.setMessage(R.string.user_for_submit_coupons);

		// The positive button carries the Cancel label and calls onResume directly, which
		// reconfigures the list and fetches it again.
		builder.setPositiveButton(R.string.Cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onResume();
					}
				});
		// The negative button carries the Ensure label and is the one that sends the redemption.
		builder.setNegativeButton(R.string.Ensure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						loadingToast.show();

						Map<String, Object> params = new HashMap<String, Object>();
						params.put("Params_key", "data");
						params.put("userName", getMyApplication().getUserName());
						params.put("point", points);
						Log.i("---------", "___" + points);

						GetDataQueue queue = new GetDataQueue();
						queue.setActionName("/UserWebService.asmx/CouponBychangPoint");
						queue.setCallBack(callBack);
						queue.setParamsNoJson(params);
						// Tagged what_submit, so the callback only shows the returned Msg and the
						// coupon list is not refreshed after a redemption.
						queue.setWhat(what_submit);

						getDataUtil.getData(queue);
					}
				});

		builder.show();
	}

}
