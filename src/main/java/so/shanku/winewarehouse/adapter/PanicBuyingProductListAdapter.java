/*
 * Extends the product list adapter to show timed-sale rows: a struck-through market price, a
 * two-decimal current price, and a countdown view. The countdown is shown only when the limit time
 * is positive. Each price view is bound only when the inflated layout contains it, so layouts
 * lacking one or both still bind.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.text.DecimalFormat;
import java.util.List;

import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.view.LayoutPanicBuyingView;

public class PanicBuyingProductListAdapter extends ProductListAdapter {
    /**
     * Shared formatter that prints exactly two decimals.
     */
    DecimalFormat fmt = new DecimalFormat("0.00");
    private List<JsonMap<String, Object>> data;

    public PanicBuyingProductListAdapter(Context context, List<JsonMap<String, Object>> data, int resource, String[] from, int[] to, int defaultImgResource) {
        super(context, data, resource, from, to, defaultImgResource);
        this.data = data;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        TextView tv_old = (TextView) v.findViewById(R.id.i_p_l_tv_oldprice);
        TextView tv_price = (TextView) v.findViewById(R.id.i_p_l_tv_price);
        if (tv_old != null) {
            tv_old.getPaint().setAntiAlias(true);
            tv_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // "0" is passed to getStringNoNull as the default value for MarketingPrice before the
            // text is parsed below.
            String marketingPrice = data.get(position).getStringNoNull("MarketingPrice", "0");
            // For example, MarketingPrice "59" becomes the money sign followed by "59.00"; the
            // current price below gets no sign.
            marketingPrice = v.getContext().getString(R.string.money_sign) + fmt.format(Float.valueOf(marketingPrice));
            tv_old.setText(marketingPrice);
        }
        if (tv_price != null) {
            String showPrice = data.get(position).getStringNoNull("ShowPrice", "0");
            showPrice = fmt.format(Float.valueOf(showPrice));
            tv_price.setText(showPrice);
        }

        LayoutPanicBuyingView lpb = (LayoutPanicBuyingView) v.findViewById(R.id.i_p_l_tv_time);
        // EventLimitTime defaults to 0. Zero or a negative value hides the countdown, and
        // visibility is set in both branches so a recycled row does not keep another item's timer.
        int time = data.get(position).getInt("EventLimitTime", 0);
        if (time > 0) {
            lpb.setVisibility(View.VISIBLE);
            lpb.setTime(time);
        } else {
            lpb.setVisibility(View.GONE);
        }

        return v;
    }
}
