/*
 * Binds ranked rows. The Num field chooses a badge background for ranks 1 to 3, or a plain
 * background with the number as text otherwise. SetPrice is shown with two decimals and no money
 * sign.
 */
package so.shanku.winewarehouse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import so.shanku.winewarehouse.R;

/**
 * 有需要时间段销量统计信息adapter
 * 
 */
@SuppressWarnings("unchecked")
public class PriceListAdapter extends HasClickAdapter {
    private List<JsonMap<String, Object>> data;
    DecimalFormat fmt = new DecimalFormat("0.00");

    private Context context;

    public PriceListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int defaultImgResource) {
        super(context, data, resource, from, to, defaultImgResource);
        this.data = (List<JsonMap<String, Object>>) data;

        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
        int num = data.get(position).getInt("Num");
        
        // Ranks 1, 2 and 3 clear the text so only the badge drawable shows; text is set in every
        // branch because rows are reused. For example, Num 7 uses the plain background and
        // displays "7", and Num 0 also falls to that branch and shows "0".
        if(num==1){
        	tvNum.setBackgroundResource(R.drawable.no1);
        	tvNum.setText("");
        }else if(num==2){
        	tvNum.setBackgroundResource(R.drawable.no2);
        	tvNum.setText("");
        }else if(num==3){
        	tvNum.setBackgroundResource(R.drawable.no3);
        	tvNum.setText("");
        }else{
        	tvNum.setBackgroundResource(R.drawable.non);
        	tvNum.setText(""+num);
        }
        
        TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
        // SetPrice gets "0" as its default argument and is then parsed as a float, so "12.5"
        // displays as "12.50".
        String money = data.get(position).getStringNoNull("SetPrice", "0");
        tvPrice.setText(fmt.format(Float.valueOf(money)));
        return view;
    }

}
