/*
 * Binds one product row of a list. It formats the current price, reading it from a map key that
 * depends on the resId constructor argument. It shows a struck-through market price only when that
 * price is meaningful, and shows or hides the rebate and points sections depending on whether
 * their text is present. Quantity and add-to-cart taps go to three caller-supplied callbacks. The
 * adapter never edits the row maps; each tap wired here only reports the row position, plus a
 * change type for steps. The superclass getView runs first, and then each widget is overwritten,
 * so visibility and listeners are reset on every bind of a reused row.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import so.shanku.winewarehouse.R;

/**
 * 我的商品列表适配器
 * 
 */
@SuppressWarnings("unchecked")
public class MyProductListAdapter extends HasClickAdapter {

    /**
     * Same list the superclass received, cast so that typed getters such as getDouble and
     * getStringNoNull can be used; position indexes it directly.
     */
    private List<JsonMap<String, Object>> data;

    private IChangeNumCallBack iChangeNumCallBack;
    private IChangeNumDialogCallBack iChangeNumDialogCallBack;
    private IAddCartCallBack iAddCartCallBack;

    /**
     * Besides going to the superclass together with the click listener, this value picks the price
     * key in getView; it stays 0 if never set.
     */
    private int resId = 0;
    private Context context;

    /**
     * The callbacks are stored without null checks, and getView attaches listeners that call them
     * unconditionally, so callers must supply all three.
     */
    public MyProductListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource, int resId, ItemOneViewClickListener clickListener, IChangeNumCallBack iChangeNumCallBack, IAddCartCallBack iAddCartCallBack, IChangeNumDialogCallBack iChangeNumDialogCallBack) {
        super(context, data, resource, from, to, defaultImgResource, resId, clickListener);
        this.data = (List<JsonMap<String, Object>>) data;
        this.resId = resId;

        this.context = context;

        this.iChangeNumCallBack = iChangeNumCallBack;
        this.iAddCartCallBack = iAddCartCallBack;
        this.iChangeNumDialogCallBack = iChangeNumDialogCallBack;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        // 现价
        TextView tv = (TextView) v.findViewById(R.id.item_mylist_tv_price);
        // Key choice: 10 reads "price", 11 reads "ShowPrice", 13 reads "Price", and any other
        // value falls back to "ShowPrice". For example, resId 13 with Price 12.5 shows the money
        // sign followed by "12.50".
        String priceKey = "";
        if (10 == resId) {
            priceKey = "price";
        } else if (11 == resId) {
            priceKey = "ShowPrice";
        } else if (13 == resId) {
            priceKey = "Price";
        } else {
            priceKey = "ShowPrice";
        }
        tv.setText(context.getString(R.string.money_sign) + new DecimalFormat("0.00").format(data.get(position).getDouble(priceKey)));

        // 原价
        TextView tvMarketPrice = (TextView) v.findViewById(R.id.item_mylist_tv_marketprice);
        // The market price is hidden when its text is empty, is exactly "0", or is the same string
        // as the current price; otherwise the numeric check below decides.
        if (TextUtils.isEmpty(data.get(position).getStringNoNull("MarketPrice")) || data.get(position).getStringNoNull("MarketPrice").equals("0") || data.get(position).getStringNoNull("MarketPrice").equals(data.get(position).getStringNoNull(priceKey))) {
            tvMarketPrice.setVisibility(View.GONE);
        } else {
            // Only a market price at or above the current price is shown. A price of 25 with
            // MarketPrice 20 hides it, while a price of 15 shows the money sign and "20.00" struck
            // through.
            if (data.get(position).getDouble(priceKey) > data.get(position).getDouble("MarketPrice")) {
                tvMarketPrice.setVisibility(View.GONE);
            } else {
                tvMarketPrice.setVisibility(View.VISIBLE);
                tvMarketPrice.setText(context.getString(R.string.money_sign) + new DecimalFormat("0.00").format(data.get(position).getDouble("MarketPrice")));
                tvMarketPrice.getPaint().setAntiAlias(true);//抗锯齿
                // setFlags replaces the paint's whole flag set, so anti-aliasing is included in
                // the mask alongside the strike-through.
                tvMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }
        }

        // 返现
        LinearLayout llRedCash = (LinearLayout) v.findViewById(R.id.item_mylist_ll_redcash);
        TextView tvRedCash = (TextView) v.findViewById(R.id.item_mylist_tv_redcash);

        // Visibility is set in both branches because a reused row may still carry the previous
        // item's state.
        if (TextUtils.isEmpty(data.get(position).getStringNoNull("RebateMoneyText"))) {
            // 没有返现字段的情况下,不显示
            llRedCash.setVisibility(View.GONE);
        } else {
            tvRedCash.setText(data.get(position).getStringNoNull("RebateMoneyText"));
            llRedCash.setVisibility(View.VISIBLE);
        }

        // 积分
        LinearLayout llPoint = (LinearLayout) v.findViewById(R.id.item_mylist_ll_point);
        TextView tvPoint = (TextView) v.findViewById(R.id.item_mylist_tv_point);

        if (TextUtils.isEmpty(data.get(position).getStringNoNull("PointText"))) {
            // 没有积分字段的情况下,不显示
            llPoint.setVisibility(View.GONE);
        } else {
            tvPoint.setText(data.get(position).getStringNoNull("PointText"));
            llPoint.setVisibility(View.VISIBLE);
        }

        // 修改数量
        ImageView ivJian = (ImageView) v.findViewById(R.id.item_mylist_iv_changenum_jian);
        ImageView ivJia = (ImageView) v.findViewById(R.id.item_mylist_iv_changenum_jia);
        TextView tvNum = (TextView) v.findViewById(R.id.item_mylist_tv_num);
        // Listeners are re-created on each bind with the final position captured, so a reused row
        // reports its current index rather than the one it was first built for.
        tvNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改数量点击
                iChangeNumDialogCallBack.goChangeNum(position);
            }
        });
        // The two step buttons share one callback and are told apart by changeType: ivJian sends 0
        // and ivJia sends 1.
        ivJian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //修改数量点击,减少
                iChangeNumCallBack.goChangeNum(position, 0);
            }
        });

        ivJia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //修改数量点击,增加
                iChangeNumCallBack.goChangeNum(position, 1);
            }
        });

        // 加入购物车
        LinearLayout llAddCart = (LinearLayout) v.findViewById(R.id.item_mylist_ll_addcart);
        ImageView view = (ImageView) v.findViewById(R.id.item_mylist_iv_addcart);
        // The whole container, not only the icon looked up above it, receives the add-to-cart tap.
        llAddCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iAddCartCallBack.goAddCart(position);
            }
        });
        return v;
    }

    /**
     * changeType is 0 or 1 as sent from getView; the adapter never sends any other value.
     */
    public interface IChangeNumCallBack {
        public void goChangeNum(int position, int changeType);
    }

    /**
     * Separate from the step callback: it reports a tap on the quantity text itself rather than a
     * step change.
     */
    public interface IChangeNumDialogCallBack {
        public void goChangeNum(int position);
    }

    public interface IAddCartCallBack {
        public void goAddCart(int position);
    }

}
