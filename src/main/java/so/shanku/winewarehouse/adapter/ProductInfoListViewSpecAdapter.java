/*
 * Binds each specification group row: its name, plus a nested grid that lists the group's values
 * through a fresh ProductInfoSpecAdapter. The row's position is passed into the nested adapter as
 * its parent index. A value tap therefore reaches the shared callback as (group position, value
 * position), letting one callback serve every group.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.List;
import java.util.Map;

import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.view.GridViewNoScroll;

/**
 * 商品详情规格适配器(listview)
 * 
 */
@SuppressWarnings("unchecked")
public class ProductInfoListViewSpecAdapter extends HasClickAdapter {

    private List<JsonMap<String, Object>> data;
    private ProductInfoSpecAdapter.ItemClickListenerCallBack itemClickListenerCallBack;

    private int resId = 0;
    private Context context;
    /**
     * Holds only the nested adapter built by the most recent getView call; each row's grid keeps
     * its own adapter.
     */
    private BaseAdapter adapter;

    public ProductInfoListViewSpecAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource, ProductInfoSpecAdapter.ItemClickListenerCallBack itemClickListenerCallBack) {
        super(context, data, resource, from, to, defaultImgResource);

        this.data = (List<JsonMap<String, Object>>) data;
        this.context = context;
        this.itemClickListenerCallBack = itemClickListenerCallBack;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        TextView tvSpecParent = (TextView) v.findViewById(R.id.item_tv_spec_name);
        tvSpecParent.setText(data.get(position).getStringNoNull("Name"));

        // svLst holds this group's values, and each of its maps is read for Name and IsChecked by
        // the nested adapter.
        List<JsonMap<String, Object>> dataSpecs = data.get(position).getList_JsonMap("svLst");
        GridViewNoScroll gvnsSpecs = (GridViewNoScroll) v.findViewById(R.id.item_gvns_spec);

        // A new nested adapter is built on every bind, so the grid reflects the current IsChecked
        // flags whenever the outer list is redrawn.
        if (dataSpecs.size() > 0) {
            //规格满足条件,规格gridview适配器
            adapter = new ProductInfoSpecAdapter(context, dataSpecs, R.layout.item_product_info_gridview_spec, new String[]{"Name"}, new int[]{R.id.productinfo_spec_gridview_item_tv_name}, 0, position, itemClickListenerCallBack);
            gvnsSpecs.setAdapter(adapter);
        } else {
            // 没有规格值时清掉复用行上一组的规格
            gvnsSpecs.setAdapter(null);
        }

        return v;

    }
}
