/*
 * Binds each shopping-cart row: a select image driven by the row's "select" flag, a price
 * formatted to two decimals, and quantity controls. It only reports taps by position through three
 * callbacks and never writes to the row maps. Any visible change therefore appears only once the
 * row data changes and getView runs again. The superclass builds or reuses the row view before
 * this class overwrites those widgets.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import so.shanku.winewarehouse.R;

/**
 * 购物车Adapter
 * 
 */
@SuppressWarnings("unchecked")
public class MyShoppingCarAdapter extends HasClickAdapter {
    /**
     * 实体类型数据
     */
    private List<JsonMap<String, Object>> data;

    /**
     * 选中回调
     */
    private ShoppingCarSelectCallBack selectCallBack;

    /**
     * 改变数量回调
     */
    private ShoppingCarChangeNumCallBack changeNumCallBack;

    /**
     * 输入修改数量回调
     */
    private IChangeNumDialogCallBack iChangeNumDialogCallBack;

    /**
     * This constructor uses the superclass form with no click-view id or item listener. The three
     * callbacks are required, since getView calls them without null checks.
     */
    public MyShoppingCarAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource, ShoppingCarSelectCallBack selectCallBack, ShoppingCarChangeNumCallBack changeNumCallBack, IChangeNumDialogCallBack iChangeNumDialogCallBack) {
        super(context, data, resource, from, to, defaultImgResource);
        this.data = (List<JsonMap<String, Object>>) data;
        this.selectCallBack = selectCallBack;
        this.changeNumCallBack = changeNumCallBack;
        this.iChangeNumDialogCallBack = iChangeNumDialogCallBack;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // 是否选中
        final ImageView ivSelect = (ImageView) view.findViewById(R.id.item_shoppingcar_iv_select);
        // The icon is set in both cases on each bind, so a reused row never keeps the previous
        // item's selection image.
        boolean select = data.get(position).getBoolean("select");
        ivSelect.setImageResource((select) ? R.drawable.shopping_select_allyes : R.drawable.shopping_select_allno);
        // Tapping only reports the position; the image is not flipped here, so it updates once
        // "select" changes and the row is rebound.
        ivSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选中/取消选中回调
                selectCallBack.selectNow(position);
            }
        });

        //商品金额
        TextView tvPrice = (TextView) view.findViewById(R.id.item_shoppingcar_tv_price);
        // ProductPrice is read as text and parsed, so "3" becomes "3.00". No money sign is
        // prepended, unlike the product and stock list adapters.
        String proprice = data.get(position).getStringNoNull("ProductPrice");
        tvPrice.setText(new DecimalFormat("0.00").format(Double.valueOf(proprice)));

        // 商品数量、修改增减数量
        ImageView ivDelete = (ImageView) view.findViewById(R.id.item_shoppingcar_iv_delete);
        ImageView ivAdd = (ImageView) view.findViewById(R.id.item_shoppingcar_iv_add);
        TextView tvNum = (TextView) view.findViewById(R.id.item_shoppingcar_tv_num);
        //点击输入修改数量
        tvNum.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                iChangeNumDialogCallBack.goChangeNum(position);
            }
        });
        // isAdd is false from ivDelete and true from ivAdd; both taps go through one callback.
        ivDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //改变数量回调
                changeNumCallBack.changeNum(position, false);
            }
        });

        ivAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //改变数量回调
                changeNumCallBack.changeNum(position, true);
            }
        });

        return view;
    }

    /**
     * 选中取消选中的回调
     * 
     */
    public interface ShoppingCarSelectCallBack {
        
        /**
         * 选中回调
         * @param position
         */
        public void selectNow(int position);
    }

    /**
     * 改变数量的回调
     * 
     */
    public interface ShoppingCarChangeNumCallBack {
        
        /**
         * 改变数量回调
         * @param position
         * @param isAdd
         */
        public void changeNum(int position, boolean isAdd);
    }

    /**
     * 修改数量
     * 
     */
    public interface IChangeNumDialogCallBack {
        /**
         * Called when the quantity text is tapped, separately from the step buttons.
         */
        public void goChangeNum(int position);
    }
}
