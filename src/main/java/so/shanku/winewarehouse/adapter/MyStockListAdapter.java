/*
 * Binds stock rows with a formatted price, a labelled stock count, and a text button that reports
 * the row position through a callback for stock updating.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.text.DecimalFormat;
import java.util.List;

import so.shanku.winewarehouse.R;

/**
 * 我的库存列表适配器
 * 
 */
@SuppressWarnings("unchecked")
public class MyStockListAdapter extends HasClickAdapter {


    private List<JsonMap<String, Object>> data;
    private IUpdateStockCallBack updateStockCallBack;
    /**
     * One formatter is shared by all rows; the pattern "0.00" always prints two decimals, so 19.9
     * prints "19.90".
     */
    DecimalFormat fmt = new DecimalFormat("0.00");
    private Context context;

    public MyStockListAdapter(Context context, List<JsonMap<String, Object>> data, int resource, String[] from, int[] to, int defaultImgResource, IUpdateStockCallBack updateStockCallBack) {
        super(context, data, resource, from, to, defaultImgResource);

        this.context = context;
        this.data = data;
        this.updateStockCallBack = updateStockCallBack;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        TextView tvPrice = (TextView) v.findViewById(R.id.item_tv_price);
        TextView tvStock = (TextView) v.findViewById(R.id.item_tv_stock);
        TextView tvUpdateStock = (TextView) v.findViewById(R.id.item_tv_updatestock);
        // ShowPrice is parsed as a float before formatting, and the result is placed after the
        // money sign string.
        tvPrice.setText(context.getString(R.string.money_sign) + fmt.format(Float.valueOf(data.get(position).getStringNoNull("ShowPrice"))));
        // ProductStock is shown as its raw string after the label, without numeric parsing.
        tvStock.setText(context.getString(R.string.client_stock_num) + data.get(position).getStringNoNull("ProductStock"));

        // The listener is set again on every bind with the captured position, so a reused row
        // reports the item it now shows.
        tvUpdateStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStockCallBack.goUpdateStock(position);
            }
        });

        return v;
    }

    public interface IUpdateStockCallBack {
        public void goUpdateStock(int position);
    }
}
