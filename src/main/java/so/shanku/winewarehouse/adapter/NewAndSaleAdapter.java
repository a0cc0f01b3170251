/*
 * Binds product rows with a current price formatted to two decimals without a sign. A market
 * price, with money sign and strike-through, appears only when it is non-empty, is not "0", and
 * differs from the current price as text. This class adds no click handling of its own.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import so.shanku.winewarehouse.R;

/**
 * 新品上市和热卖商品Adapter
 * 
 */
@SuppressWarnings("unchecked")
public class NewAndSaleAdapter extends HasClickAdapter {

    private List<JsonMap<String, Object>> data;
    private Context context;

    public NewAndSaleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource) {
        super(context, data, resource, from, to, defaultImgResource);
        this.data = (List<JsonMap<String, Object>>) data;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // 现价
        TextView tvPrice = (TextView) view.findViewById(R.id.i_p_l_tv_price);
        // ShowPrice text is parsed as a double, so "99" displays as "99.00".
        tvPrice.setText(new DecimalFormat("0.00").format(Double.valueOf(data.get(position).getStringNoNull("ShowPrice"))));

        // 原价
        TextView tvMarketPrice = (TextView) view.findViewById(R.id.i_p_l_tv_marketprice);

        // Only string equality is checked here, with no numeric comparison of the two prices. For
        // example, MarketPrice "120" with ShowPrice "99" shows the money sign and "120.00" struck
        // through.
        if (TextUtils.isEmpty(data.get(position).getStringNoNull("MarketPrice")) || data.get(position).getStringNoNull("MarketPrice").equals("0") || data.get(position).getStringNoNull("MarketPrice").equals(data.get(position).getStringNoNull("ShowPrice"))) {
            tvMarketPrice.setVisibility(View.GONE);
        } else {
            tvMarketPrice.setVisibility(View.VISIBLE);
            tvMarketPrice.setText(context.getString(R.string.money_sign) + new DecimalFormat("0.00").format(Double.valueOf(data.get(position).getStringNoNull("MarketPrice"))));
            tvMarketPrice.getPaint().setAntiAlias(true);//抗锯齿  
            // setFlags replaces the flag set, so anti-aliasing is repeated inside the mask.
            tvMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }

        return view;
    }
}
