/*
 * Payment-method adapter that picks each row's icon by matching its "Name" against four fixed
 * display names, with the default product image for any other name. A check mark is shown only on
 * rows whose "select" value is true. The selection lives in the data rows, so changing the chosen
 * method means updating those flags and binding the rows again.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import aym.util.json.JsonMap;

import java.util.List;

import so.shanku.winewarehouse.R;

public class SelectPayWayAdapter extends HasClickAdapter {
    private List<JsonMap<String, Object>> data;
    private int resId = 0;

    public SelectPayWayAdapter(Context context, List<JsonMap<String, Object>> data, int resource, String[] from, int[] to, int defPic) {
        super(context, data, resource, from, to, defPic);
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        ImageView ivIcon = (ImageView) v.findViewById(R.id.item_iv_icon);
        // Exact string match on the display name; any name not listed, including an empty one,
        // falls through to the default image.
        if (data.get(position).getStringNoNull("Name").equals("支付宝")) {
            ivIcon.setImageResource(R.drawable.payway_alipay);

        } else if (data.get(position).getStringNoNull("Name").equals("现金账户")) {
            ivIcon.setImageResource(R.drawable.payway_cash);
        } else if (data.get(position).getStringNoNull("Name").equals("线下支付")) {
            ivIcon.setImageResource(R.drawable.payway_offline);
        } else if (data.get(position).getStringNoNull("Name").equals("微信支付")) {
            ivIcon.setImageResource(R.drawable.payway_wechat);
        } else {
            ivIcon.setImageResource(R.drawable.img_def_product);
        }

        ImageView ivSelect = (ImageView) v.findViewById(R.id.item_iv_select);
        // Both branches set visibility, so a recycled row never keeps an earlier check mark.
        if (data.get(position).getBoolean("select")) {
            ivSelect.setVisibility(View.VISIBLE);
        } else {
            ivSelect.setVisibility(View.GONE);
        }
        return v;
    }
}
