/*
 * Binds one specification value cell in a grid. IsChecked chooses a selected or unselected
 * background with white or black text, and the Name is shown. Built with the parent-index
 * constructor, it reports taps as a pair of group index and cell index through
 * ItemClickListenerCallBack. The other constructor hands a click-view id and listener to the
 * superclass instead. The flags are only read, so the highlighted cell changes when the data's
 * IsChecked values change and the grid is rebound.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.List;
import java.util.Map;

import so.shanku.winewarehouse.R;

/**
 * 商品详情规格适配器(gridview)
 * 
 */
@SuppressWarnings("unchecked")
public class ProductInfoSpecAdapter extends HasClickAdapter {

    private List<JsonMap<String, Object>> data;

    private int resId = 0;
    private Context context;
    private ItemClickListenerCallBack itemClickListenerCallBack;

    /**
     * Position of the owning group in the outer list; it stays 0 when the first constructor is
     * used.
     */
    private int parentPos;

    public ProductInfoSpecAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource, int resId, ItemOneViewClickListener clickListener) {
        super(context, data, resource, from, to, defaultImgResource, resId, clickListener);

        this.data = (List<JsonMap<String, Object>>) data;
        this.resId = resId;

        this.context = context;
    }

    /**
     * Used by ProductInfoListViewSpecAdapter, which passes its row position as parent; no
     * click-view id goes to the superclass.
     */
    public ProductInfoSpecAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource, int parent, ItemClickListenerCallBack itemClickListenerCallBack) {
        super(context, data, resource, from, to, defaultImgResource);

        this.data = (List<JsonMap<String, Object>>) data;

        this.context = context;
        this.itemClickListenerCallBack = itemClickListenerCallBack;
        this.parentPos = parent;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        //规格名称
        TextView tvSpecName = (TextView) v.findViewById(R.id.productinfo_spec_gridview_item_tv_name);

        // 是否选中状态
        boolean select = data.get(position).getBoolean("IsChecked");

        // Background and text color are both set in each branch, so a reused cell never keeps the
        // previous value's highlight.
        if (select) {
            tvSpecName.setBackgroundResource(R.drawable.item_productinfo_spec_yes);
            tvSpecName.setTextColor(context.getResources().getColor(R.color.TextColorWhite));
        } else {
            tvSpecName.setBackgroundResource(R.drawable.item_productinfo_spec_no);
            tvSpecName.setTextColor(context.getResources().getColor(R.color.TextColorBlack));
        }

        tvSpecName.setText(data.get(position).getStringNoNull("Name"));
        // Built with the first constructor there is no callback, and the superclass listener on
        // resId handles clicks.
        if (itemClickListenerCallBack != null) {
            tvSpecName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // parentPos is fixed per adapter instance while position varies per cell. For
                    // example, the third value of the second group sends (1, 2).
                    itemClickListenerCallBack.sendData(parentPos, position);
                }
            });
        }

        return v;
    }

    /**
     * GridView选中点击回调
     * 
     */
    public interface ItemClickListenerCallBack {
        /**
         * 
         * 点击位置索引
         * 
         * @param parent 所在parent位置
         * @param position gridview当中的位置
         */
        public void sendData(int parent, int position);
    }


}
