/*
 * Left-hand category list adapter that styles each row's label from that row's own "IsSelect"
 * value. A true value gives the red-edged background and the main app colour, and false gives the
 * grey background and dark text. Both branches set the background and the text colour, so a
 * recycled view never keeps an earlier row's highlight.
 */
package so.shanku.winewarehouse.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import java.util.List;

import so.shanku.winewarehouse.R;

/**
 * 商品分类界面的左侧数据适配器1
 */
public class ProductType1ListAdapter1 extends SimpleAsyImgAdapter {
    private int selectPosition = -1;//选中的数据项，默认-1
    private Context context;
    private List<JsonMap<String, Object>> data;

    public ProductType1ListAdapter1(Context context, List<JsonMap<String, Object>> data, int resource, String[] from, int[] to, int defPic) {
        super(context, data, resource, from, to, defPic);
        this.data = data;
        this.context = context;
    }

    public void setSelectPosition(int position) {
        selectPosition = position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        TextView tv_type1 = (TextView) v.findViewById(R.id.i_p_t_tv_type1);
        // The highlight comes only from the row data, so moving the selection means changing
        // IsSelect in the list rows before the rows are bound again.
        if (data.get(position).getBoolean("IsSelect")) {
            tv_type1.setBackgroundResource(R.drawable.layer_list_comment_bg_red_left);
            tv_type1.setTextColor(context.getResources().getColor(R.color.AppMainColor));
        } else {
            tv_type1.setBackgroundResource(R.drawable.layer_list_comment_bg_gray_left);
            tv_type1.setTextColor(context.getResources().getColor(R.color.pro_text_black));
        }
        return v;
    }
}
