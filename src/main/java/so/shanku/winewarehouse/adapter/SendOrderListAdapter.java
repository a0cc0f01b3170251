/*
 * Distribution-order list in which each row shows the order number, status, item count and total.
 * It also holds a nested non-scrolling list of the order's products, parsed from the "Detail" JSON
 * string. Zero, one or two action buttons are shown, depending on how many of the IsPeiSong,
 * IsNoPeiSong and IsSettlement values are true. Taps on either button go to the
 * IBtnFunClickCallBack with the row position and data. Tapping a nested product opens the order
 * detail screen when flag is 1.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.activity.MyOrderDetailActivity;
import so.shanku.winewarehouse.view.ListViewNoScroll;

/**
 * 分销订单列表的数据适配器
 */
public class SendOrderListAdapter extends HasClickAdapter {
    private List<JsonMap<String, Object>> data;
    private Context context;
    private int resId = 0;
    private IBtnFunClickCallBack btnFunClickCallBack;
    /**
     * Set only by the third constructor; the other constructors leave it at 0, so nested taps do
     * not open the detail screen.
     */
    private int flag;

    public SendOrderListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defPic) {
        super(context, data, resource, from, to, defPic);
        this.context = context;
        this.data = (List<JsonMap<String, Object>>) data;
    }

    public SendOrderListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
                                int defPic, int resId, HasClickAdapter.ItemOneViewClickListener btnClickListener) {
        super(context, data, resource, from, to, defPic, resId, btnClickListener);
        this.data = (List<JsonMap<String, Object>>) data;
        this.context = context;
        this.resId = resId;

    }

    /**
     * Variant that stores the button callback and the flag instead of using the base class's resId
     * and click-listener overload.
     */
    public SendOrderListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defPic, IBtnFunClickCallBack btnFunClickCallBack,
                                int flag) {
        super(context, data, resource, from, to, defPic);
        this.context = context;
        this.data = (List<JsonMap<String, Object>>) data;
        this.btnFunClickCallBack = btnFunClickCallBack;
        this.flag = flag;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        final Button btnFun1 = (Button) v.findViewById(R.id.btn_function1);
        final Button btnFun2 = (Button) v.findViewById(R.id.btn_function2);

        // Adds one marker per true value; only the number of markers is used below, not which
        // values were true.
        List<JsonMap<String, Object>> btnStatus = new ArrayList<>();
        if (data.get(position).getBoolean("IsPeiSong")) {
            JsonMap<String, Object> item = new JsonMap<>();
            item.put("status", "IsPeiSong");
            btnStatus.add(item);
        }
        if (data.get(position).getBoolean("IsNoPeiSong")) {
            JsonMap<String, Object> item = new JsonMap<>();
            item.put("status", "IsNoPeiSong");
            btnStatus.add(item);
        }
        if (data.get(position).getBoolean("IsSettlement")) {
            JsonMap<String, Object> item = new JsonMap<>();
            item.put("status", "IsSettlement");
            btnStatus.add(item);
        }
        // Example: IsPeiSong and IsNoPeiSong true gives 2, so both buttons show with send and
        // no-send labels. Only IsSettlement true gives 1, so only the second button shows, with
        // the count label. Zero or all three true hides both buttons.
        if (btnStatus.size() == 2){
            btnFun1.setVisibility(View.VISIBLE);
            btnFun2.setVisibility(View.VISIBLE);
            btnFun1.setText(context.getString(R.string.sendorder_btn_send));
            btnFun2.setText(context.getString(R.string.sendorder_btn_nosend));
        }else if (btnStatus.size() == 1) {
            btnFun1.setVisibility(View.GONE);
            btnFun2.setVisibility(View.VISIBLE);
            btnFun2.setText(context.getString(R.string.sendorder_btn_count));
        }else{
            btnFun1.setVisibility(View.GONE);
            btnFun2.setVisibility(View.GONE);
        }

        // The callback gets the tapped Button as v, so the receiver tells the two actions apart by
        // the view; position and row data are captured for the row that was bound.
        btnFun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFunClickCallBack.btnFunClick(v,position,data.get(position));
            }
        });

        btnFun2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFunClickCallBack.btnFunClick(v,position,data.get(position));
            }
        });

        TextView tvNum = (TextView) v.findViewById(R.id.i_s_o_tv_ordernum);
        tvNum.setText("订单号：" + data.get(position).getStringNoNull("OrderNum"));
        TextView tvStatus = (TextView) v.findViewById(R.id.i_s_o_iv_status);
        tvStatus.setText(data.get(position).getStringNoNull("OrderStatusName"));
        TextView tvCount = (TextView) v.findViewById(R.id.i_s_o_tv_sumnum);
        tvCount.setText("共" + data.get(position).getStringNoNull("TotalAmount") + "件商品");
        TextView tv_realtotal = (TextView) v.findViewById(R.id.i_s_o_tv_realtotal);

        // "TotalMoney" defaults to "0" and is shown after the money sign with two decimals, so
        // "58.5" becomes "58.50".
        tv_realtotal.setText(context.getResources().getString(R.string.money_sign) + new DecimalFormat("0.00").format(Double.valueOf(data.get(position).getStringNoNull("TotalMoney", "0"))));

        // 订单中的商品单独做成ListView,显示在订单列表的每个订单项中
        String jsonStr = data.get(position).getStringNoNull("Detail");
        List<JsonMap<String, Object>> sonData;
        ListViewNoScroll lvns = (ListViewNoScroll) v.findViewById(R.id.i_s_o_lmlv_order_son);
        // The Detail JSON becomes the child rows, each binding its "Path" picture, "Name",
        // "SalePirce" and "Amount" fields.
        sonData = JsonParseHelper.getList_JsonMap(jsonStr);
        BaseAdapter adaper_sonList = new ShoppingSonOrderListAdapter(context, sonData, R.layout.item_shopping_addrder,
                new String[]{"Path", "Name", "SalePirce", "Amount"},
                new int[]{R.id.i_s_pl_aiv_pic1, R.id.i_s_a_o_tv_productname, R.id.i_s_a_o_tv_productprice, R.id.i_s_a_o_tv_productnum}, R.drawable.img_def_product);
        lvns.setAdapter(adaper_sonList);

        // Sends the parent order's "OrderNum" and the flag, whichever product was tapped; sonPos
        // is not used.
        lvns.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int sonPos, long id) {
                if (flag == 1) {
                    Intent intent = new Intent(context,  MyOrderDetailActivity.class);
                    intent.putExtra("msg1", data.get(position).getString("OrderNum"));
                    intent.putExtra("msg2", flag);
                    context.startActivity(intent);
                }else if (flag == 0) {
                }
            }
        });


        return v;
    }

    /**
     * Receives action-button taps with the tapped button, the order's row position and its data
     * map.
     */
    public interface IBtnFunClickCallBack {
        void btnFunClick(View v, int parentPos,JsonMap<String, Object> data);
    }
}
