/*
 * Right-hand category adapter in which each row shows a group name above a non-scrolling grid of
 * that group's child categories. Tapping a child opens the product list for it. The row at the
 * index given to setSelectPosition is drawn with red text. Each getView call gives the nested grid
 * a new adapter and click listener built from the current group, so a recycled row shows and opens
 * the right children.
 */
package so.shanku.winewarehouse.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import java.util.List;

import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.activity.ProductListActivity;
import so.shanku.winewarehouse.view.GridViewNoScroll;

/**
 * 商品分类界面的右侧数据适配器1
 */
@SuppressLint("ResourceAsColor")
public class ProductType2ListAdapter1 extends SimpleAsyImgAdapter {
    /**
     * -1 matches no position, so no group name is red until a position is set.
     */
    private int selectPosition = -1;//选中的数据项，默认-1
    private Context context;
    private List<JsonMap<String, Object>> data;

    public ProductType2ListAdapter1(Context context, List<JsonMap<String, Object>> data, int resource, String[] from, int[] to, int defPic) {
        super(context, data, resource, from, to, defPic);
        this.data = data;
        this.context = context;
    }

    /**
     * Only stores the index; the colour changes when rows are next bound in getView.
     */
    public void setSelectPosition(int position) {
        selectPosition = position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        TextView tv = (TextView) v.findViewById(R.id.i_p_t_tv_type2);
        tv.setText(data.get(position).getStringNoNull("GroupName"));
        // Every other row gets the normal dark colour, so a recycled row loses an earlier red.
        if (selectPosition == position) {
            tv.setTextColor(Color.RED);
        } else {
            tv.setTextColor(context.getResources().getColor(R.color.pro_text_black2));
        }
        GridViewNoScroll gv_product = (GridViewNoScroll) v.findViewById(R.id.i_product_type_gv_product);

        //给二级分类内部的商品设置数据
        final List<JsonMap<String, Object>> data_type3 = data.get(position).getList_JsonMap("ProductCategoryList");

        // Built from this group's "ProductCategoryList", binding each child's "CategotyMobilePic"
        // image and "name", with img_def_product as the default picture.
        BaseAdapter adapter_type3 = new SimpleAsyImgAdapter(context, data_type3, R.layout.item_product_typelist_type2, new String[]{"CategotyMobilePic", "name"}, new int[]{R.id.i_p_t_aiv_pic, R.id.i_p_t_tv_type2}, R.drawable.img_def_product);
        gv_product.setAdapter(adapter_type3);

        // The listener captures data_type3 for this position, so taps map to the current group's
        // children even on a recycled view.
        gv_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent intent = new Intent(context, ProductListActivity.class);
                // The child's "name" goes as msg1 and its "id" as msg2 to ProductListActivity.
                intent.putExtra("msg1", data_type3.get(pos).getString("name"));
                intent.putExtra("msg2", data_type3.get(pos).getString("id"));
                context.startActivity(intent);
            }
        });

        return v;
    }


}
