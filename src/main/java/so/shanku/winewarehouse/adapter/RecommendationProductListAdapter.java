/*
 * Shared adapter for several recommendation layouts, with the layout chosen by the flag passed to
 * the constructor. Before branching, every row that has an old-price view gets a struck-through,
 * two-decimal "MarketingPrice", which is hidden when it is zero. Flags 0 and 2 size the row image
 * from half the screen width. Flag 2 also wires a go-shop button to the add-to-cart callback, and
 * flag 3 wires an enter button that opens an advertised product list. The screen width is read
 * once in the constructor, which casts the context to Activity, so an Activity context is
 * required.
 */
package so.shanku.winewarehouse.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.asyimgview.AsyImgView;

import java.text.DecimalFormat;
import java.util.List;

import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.activity.ProductAdvertisListActivity;
import so.shanku.winewarehouse.util.UnitTransformUtil;

public class RecommendationProductListAdapter extends HasClickAdapter {

    private Context mContext;
    /**
     * Layout mode for the switch in getView: 0, 1, 2 or 3; any other value gets only the shared
     * old-price handling.
     */
    private int mFlag;
    private RecommendationProductListAdapter.AddToCartCallback mAddToCartCallback;
    private List<JsonMap<String, Object>> data;

    // 格式化数字类
    DecimalFormat fmt = new DecimalFormat("0.00");
    //得到手机屏幕的宽度
    private float widthPx;
    private UnitTransformUtil form;

    public RecommendationProductListAdapter(Context context, List<JsonMap<String, Object>> data, int resource, String[] from, int[] to, int defPic,
                                            int flag, AddToCartCallback addToCartCallback) {
        super(context, data, resource, from, to, defPic);
        mContext = context;
        mFlag = flag;
        mAddToCartCallback = addToCartCallback;
        this.data = data;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width in pixels, used for image sizes and for the 720-pixel font-size threshold in case
        // 2.
        widthPx = dm.widthPixels;
        form = new UnitTransformUtil();
    }

    /**
     * Variant without a cart callback.
     */
    public RecommendationProductListAdapter(Context context, List<JsonMap<String, Object>> data, int resource, String[] from, int[] to, int defPic,
                                            int flag) {
        this(context, data, resource, from, to, defPic, flag, null);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // Keeps "0" when the row layout has no old-price view.
        String marketingPrice = "0";
        TextView tv_new_sign = (TextView) v.findViewById(R.id.i_i_tv_new_product_price_sign);
        TextView tv_new = (TextView) v.findViewById(R.id.i_i_tv_new_product_price);
        TextView tv_old = (TextView) v.findViewById(R.id.i_i_tv_original_price);


        //公用的，判断要不要显示旧价格
        if (tv_old != null) {
            tv_old.getPaint().setAntiAlias(true);
            tv_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中间加横线
            // Parses with a "0" default and formats to two decimals, so "1280" becomes "1280.00".
            marketingPrice = fmt.format(Double.parseDouble(data.get(position).getStringNoNull("MarketingPrice", "0")));
            // A zero price hides the old-price view; any other price shows it again on a recycled row.
            if ("0.00".equals(marketingPrice))
                tv_old.setVisibility(View.GONE);
            else
                tv_old.setVisibility(View.VISIBLE);
            // Whenever the old-price view exists, the new-price views are hidden.
            if (tv_new != null && tv_new_sign != null) {
                tv_new_sign.setVisibility(View.GONE);
                tv_new.setVisibility(View.GONE);
            }

            // Drops ".00" only from long prices: "1280.00" (7 characters) becomes "1280", but
            // "128.00" (6 characters) stays as it is.
            if (marketingPrice.length() > 6) {
                if ("00".equals(marketingPrice.substring(marketingPrice.length() - 2))) {
                    marketingPrice = marketingPrice.substring(0, marketingPrice.length() - 3);
                }
            }
        }


        switch (mFlag) {
            case 0:
                AsyImgView aiv_rendian_pic = (AsyImgView) v.findViewById(R.id.i_i_aiv_rendian_pic);
                // Square image with side equal to half the screen width minus 14dp; on a
                // 1080-pixel screen where dip2px returns 42, that is 540 − 42 = 498 pixels.
                LinearLayout.LayoutParams image_parames = new LinearLayout.LayoutParams((int) (widthPx / 2 - form.dip2px(mContext, 14)), (int) (widthPx / 2 - form.dip2px(mContext, 14)));
                aiv_rendian_pic.setLayoutParams(image_parames);

                // Case 0 puts the original_price label and the money sign before the number.
                marketingPrice = v.getContext().getString(R.string.original_price) + v.getContext().getString(R.string.money_sign) + marketingPrice;
                tv_old.setText(marketingPrice);
                break;
            case 1:
                marketingPrice = v.getContext().getString(R.string.money_sign) + marketingPrice;
                tv_old.setText(marketingPrice);
                break;
            case 2:
                // Case 2 subtracts only 7dp, so its images are a little larger than in case 0.
                AsyImgView item_pic = (AsyImgView) v.findViewById(R.id.i_i_aiv_rendian_pic);
                //设置推荐商品图片的宽高一半
                image_parames = new LinearLayout.LayoutParams((int) (widthPx / 2 - form.dip2px(mContext, 7)), (int) (widthPx / 2 - form.dip2px(mContext, 7)));
                item_pic.setLayoutParams(image_parames);

                if (marketingPrice.length() > 6) {
                    if ("00" == marketingPrice.substring(marketingPrice.length() - 2)) {
                    } else {
                        TextView tv_new_advertis = (TextView) v.findViewById(R.id.i_i_tv_rendian_price);
                        // Screens narrower than 720 pixels get font sizes 8 and 6 for the two
                        // price texts; wider screens set only the advertised price, to 10.
                        if (widthPx < 720) {
                            tv_new_advertis.setTextSize(8);
                            tv_old.setTextSize(6);
                        } else {
                            tv_new_advertis.setTextSize(10);
                        }
                    }
                }


                TextView btn_goShop = (TextView) v.findViewById(R.id.i_i_btn_goShop);
                marketingPrice = v.getContext().getString(R.string.money_sign) + marketingPrice;
                tv_old.setText(marketingPrice);

                //添加点击事件
                btn_goShop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Called with no row data, so the receiver cannot tell from this call
                        // which row was tapped.
                        mAddToCartCallback.AddToCart();
                    }
                });
                break;
            case 3:

                //添加点击跳转事件
                TextView btn_enter = (TextView) v.findViewById(R.id.i_i_btn_enter);
                btn_enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ProductAdvertisListActivity.class);
                        // Uses the final position captured at bind time, so the tap opens the list
                        // for this row's "Title" (msg1) and "PlateInfoId" (msg2).
                        intent.putExtra("msg1", data.get(position).getString("Title"));
                        intent.putExtra("msg2", data.get(position).getString("PlateInfoId"));
                        mContext.startActivity(intent);
                    }
                });
                break;
        }

        return v;
    }


    /**
     * Receives go-shop taps from rows built with flag 2.
     */
    public interface AddToCartCallback {

        void AddToCart();
    }
}
