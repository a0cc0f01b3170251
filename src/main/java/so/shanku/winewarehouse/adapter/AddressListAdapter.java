/*
 * Address rows whose marker icon depends on the mode, and whose row, delete and edit clicks are
 * forwarded by position to three caller-supplied interfaces.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import aym.util.json.JsonMap;

import java.util.List;
import java.util.Map;

import so.shanku.winewarehouse.R;

/**
 * 收货地址列表适配器
 * fromWhere "0":点击设为/取消默认地址;"1":点击选择下单地址
 */
@SuppressWarnings("unchecked")
public class AddressListAdapter extends HasClickAdapter {

	private List<JsonMap<String, Object>> data;
	private String fromWhere;
	private IAddressSelectCallBack selectCallBack;
	private IAddressDeleteCallBack deleteCallBack;
	private IAddressEditCallBack editCallBack;

	public AddressListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource, String fromWhere,
			IAddressSelectCallBack selectCallBack, IAddressDeleteCallBack deleteCallBack, IAddressEditCallBack editCallBack) {
		super(context, data, resource, from, to, defaultImgResource);
		// Unchecked cast; rows must be JsonMap for the getBoolean reads in getView.
		this.data = (List<JsonMap<String, Object>>) data;
		this.fromWhere = fromWhere;
		this.selectCallBack = selectCallBack;
		this.deleteCallBack = deleteCallBack;
		this.editCallBack = editCallBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		// 选择模式显示选中标记,管理模式显示默认地址标记
		ImageView ivSelect = (ImageView) v.findViewById(R.id.item_address_iv_select);
		// Only the exact string "1" selects the select-mark mode; any other value, including null,
		// shows the default-address mark.
		if ("1".equals(fromWhere)) {
			ivSelect.setImageResource(data.get(position).getBoolean("select") ? R.drawable.select_yes : R.drawable.select_no);
		} else {
			ivSelect.setImageResource(data.get(position).getBoolean("isDefault") ? R.drawable.address_default_on : R.drawable.address_default_off);
		}

		// Listeners are re-attached on every getView because a recycled row view would otherwise
		// keep an old position; each bind captures its own final position.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// All three callbacks must be non-null, or the click throws NullPointerException.
				selectCallBack.SelectItem(position);
			}
		});
		// The delete and edit views sit inside the row, so their clicks go to their own listeners
		// rather than to the row's select listener.
		v.findViewById(R.id.item_address_tv_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteCallBack.DeleteItem(position);
			}
		});
		v.findViewById(R.id.item_address_tv_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editCallBack.EditItem(position);
			}
		});
		return v;
	}

	public interface IAddressSelectCallBack {
		void SelectItem(int position);
	}

	public interface IAddressDeleteCallBack {
		void DeleteItem(int position);
	}

	public interface IAddressEditCallBack {
		void EditItem(int position);
	}
}
