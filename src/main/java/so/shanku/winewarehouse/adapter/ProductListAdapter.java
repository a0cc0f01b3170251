/*
 * Binds product rows on top of the base click adapter, adding a two-decimal sale price and an
 * optional struck-through market price to each row. The resId given to the constructor picks which
 * JSON key holds the sale price. The list is kept cast to JsonMap rows so getView can read typed
 * values by position. Each visibility in getView is set in both branches, so a recycled row is
 * reset rather than left in the state of the row it last showed.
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
 * 商品列表
 */
public class ProductListAdapter extends HasClickAdapter {

    /**
     * The same list object handed to the superclass, cast so rows can be read as JsonMap; the cast
     * relies on callers passing JsonMap rows.
     */
    private List<JsonMap<String, Object>> data;
    private Context context;
    /**
     * Chooses the sale-price key in getView; the shorter constructor leaves it at 0, which falls
     * to the "ShowPrice" default.
     */
    private int resId = 0;

    public ProductListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defPic) {
        super(context, data, resource, from, to, defPic);
        this.data = (List<JsonMap<String, Object>>) data;
        this.context = context;
    }

    public ProductListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
                              int defPic, int resId, HasClickAdapter.ItemOneViewClickListener btnClickListener) {
        super(context, data, resource, from, to, defPic, resId, btnClickListener);
        this.data = (List<JsonMap<String, Object>>) data;
        this.resId = resId;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        String priceKey;
        TextView tv = (TextView) v.findViewById(R.id.i_p_l_tv_price);
        // Example: resId 10 reads "price" and 13 reads "Price", while 11 or any other value reads
        // "ShowPrice".
        if (10 == resId) {
            priceKey = "price";
        } else if (11 == resId) {
            priceKey = "ShowPrice";
        } else if (13 == resId) {
            priceKey = "Price";
        } else {
            priceKey = "ShowPrice";
        }
        // DecimalFormat "0.00" always gives two decimals, so 12.5 is shown as "12.50".
        tv.setText(new DecimalFormat("0.00").format(data.get(position).getDouble(priceKey)));
        if (tv != null && TextUtils.isEmpty(tv.getText().toString())) {
            v.findViewById(R.id.i_p_l_tv_price_qianzhui).setVisibility(View.INVISIBLE);
        } else {
            v.findViewById(R.id.i_p_l_tv_price_qianzhui).setVisibility(View.VISIBLE);
        }

        TextView tvMarketPrice = (TextView) v.findViewById(R.id.i_p_l_tv_marketprice);
        // Hidden when MarketPrice is empty, "0", or the same string as the sale price; this
        // compares raw strings, so "12" against "12.0" is not a match and goes on to the numeric
        // check below.
        if (TextUtils.isEmpty(data.get(position).getStringNoNull("MarketPrice")) || data.get(position).getStringNoNull("MarketPrice").equals("0") || data.get(position).getStringNoNull("MarketPrice").equals(data.get(position).getStringNoNull(priceKey))) {
            tvMarketPrice.setVisibility(View.GONE);
        } else {
            // A market price below the sale price is hidden too: price 120 with MarketPrice 99
            // hides it, while price 99 with MarketPrice 120 shows the money sign and "120.00".
            if (data.get(position).getDouble(priceKey) > data.get(position).getDouble("MarketPrice")) {
                tvMarketPrice.setVisibility(View.GONE);
            } else {
                tvMarketPrice.setVisibility(View.VISIBLE);
                tvMarketPrice.setText(context.getString(R.string.money_sign) + new DecimalFormat("0.00").format(data.get(position).getDouble("MarketPrice")));
                tvMarketPrice.getPaint().setAntiAlias(true);
                // setFlags replaces the whole flag set, so the anti-alias flag is set again here
                // together with the strike-through.
                tvMarketPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);//中间加横线
            }
        }


        return v;
    }
}
