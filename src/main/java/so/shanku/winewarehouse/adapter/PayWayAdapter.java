/*
 * Binds payment-method rows. It picks an icon by exact match of the row's Name against two known
 * method names. It shows the check mark only on rows whose "select" flag is true. Selection is
 * read here, never changed, so which row is marked comes entirely from the data list.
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
 * 支付方式选择adapter
 * 
 */
@SuppressWarnings("unchecked")
public class PayWayAdapter extends HasClickAdapter {

    private List<JsonMap<String, Object>> data;

    private int resId = 0;
    private Context context;

    /**
     * Plain form: no clickable child id or item listener is passed to the superclass, and resId
     * stays 0.
     */
    public PayWayAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource) {
        super(context, data, resource, from, to, defaultImgResource);
        this.data = (List<JsonMap<String, Object>>) data;

        this.context = context;
    }

    /**
     * This form passes resId and the ItemOneViewClickListener through to the superclass; getView
     * itself does not read resId.
     */
    public PayWayAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource, int resId, ItemOneViewClickListener clickListener) {
        super(context, data, resource, from, to, defaultImgResource, resId, clickListener);
        this.data = (List<JsonMap<String, Object>>) data;
        this.resId = resId;

        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        // 图标
        ImageView ivIcon = (ImageView) v.findViewById(R.id.select_payway_iv_icon);
        String name = data.get(position).getStringNoNull("Name");
        // Matching is exact string equality on Name; any other name leaves the icon unchanged by
        // this method.
        if ("支付宝".equals(name)) {
            ivIcon.setImageResource(R.drawable.payway_alipay);
        } else if ("微信支付".equals(name)) {
            ivIcon.setImageResource(R.drawable.payway_wechat);
        }
        
        //选中图标
        ImageView ivSelect = (ImageView) v.findViewById(R.id.select_payway_iv_select);
        // GONE rather than INVISIBLE also removes the mark's space when the row is not selected.
        boolean select = data.get(position).getBoolean("select");
        if (select) {
            ivSelect.setVisibility(View.VISIBLE);
        } else {
            ivSelect.setVisibility(View.GONE);
        }

        return v;
    }

}
