/*
 * Shows a product's price history as a line chart over a week, a month or a year. The product id
 * comes from the "msg1" intent extra, and onCreate selects the week range and calls getData, which
 * posts the id and the range code in type to the price service. The callback decrypts the reply
 * and reads each SetPrice from SetPriceList into a float array. It then runs setAxisXLables,
 * setPointData and initLineChart in that order, because the chart is built from the mAxisXValues
 * and mPointValues the first two fill. tabChange changes type and repeats the request, and of the
 * three chart views, one per range, only the one for type is shown.
 */
package so.shanku.winewarehouse.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;
import so.shanku.winewarehouse.util.getdata.GetDataQueue;
import so.shanku.winewarehouse.util.getdata.ShowGetDataCipher;
import so.shanku.winewarehouse.util.getdata.ShowGetDataError;

public class PriceDetailActivity extends AymActivity{

	@ViewInject(id=R.id.linechart_week)
	private LineChartView lineChartWeek;
	@ViewInject(id=R.id.linechart_month)
	private LineChartView lineChartMonth;
	@ViewInject(id=R.id.linechart_year)
	private LineChartView lineChartYear;
	@ViewInject(click="tabChange",id=R.id.pricedetail_tv_week)
	private TextView tvTabWeek;
	@ViewInject(click="tabChange",id=R.id.pricedetail_tv_month)
	private TextView tvTabMonth;
	@ViewInject(click="tabChange",id=R.id.pricedetail_tv_year)
	private TextView tvTabYear;
	/**
	 * Request tag; the callback draws the chart only when entity.what equals it.
	 */
	private static final int WHAT_GET_DATA=1;
	private List<AxisValue> mAxisXValues;
	private List<PointValue> mPointValues;
	private List<AxisValue> mAxisYValues;
	private String productId;//商品ID
	private int type;//周，月，年  1/2/3
	/**
	 * Tab whose click last set type; tabChange compares the clicked view with it before switching
	 * range.
	 */
	private TextView tv_current;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pricedetail);
		initActivityTitle(getString(R.string.pricedetail_title), true);
		productId=getIntent().getStringExtra("msg1");
		// Starts on the week range, matching type 1, before the first request is sent.
		tv_current=tvTabWeek;
		type=1;
		getData();
	}

	// 设置 x轴 坐标
	private void setAxisXLables() {
		mAxisXValues=new ArrayList<AxisValue>();
		if(mAxisXValues!=null&&mAxisXValues.size()>0){
			mAxisXValues.clear();
		}
		// Label count follows the range: 7 weekday names for 1, the day numbers 1 to 30 for 2, and
		// 12 month names for 3, while any other type leaves the list empty. Each label sits at x
		// equal to its index, the same x setPointData gives each price, so price i lands under
		// label i.
		if(type==1){
			String[] weekArr = new String[] { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
			for (int i = 0; i < weekArr.length; i++) {
				mAxisXValues.add(new AxisValue(i).setLabel(weekArr[i]));
			}
		}else if(type==2){
			String[] MonthArr = new String[30];
			for (int i = 0; i < 30; i++) {
				MonthArr[i] = i + 1 +"";
			}
			for (int i = 0; i < MonthArr.length; i++) {
				mAxisXValues.add(new AxisValue(i).setLabel(MonthArr[i]));
			}
		}else if(type==3){
			String[] yearArr = new String[] { "一月", "二月", "三月", "四月", "五月", "六月","七月", "八月","九月", "十月", "十一月", "十二月" };
			for (int i = 0; i < yearArr.length; i++) {
				mAxisXValues.add(new AxisValue(i).setLabel(yearArr[i]));
			}
		}
	}
	// 设置 y轴 坐标
	private void setAxisYLables(float MaxPrice) {
		mAxisYValues=new ArrayList<AxisValue>();
		if(mAxisYValues!=null&&mAxisYValues.size()>0){
			mAxisYValues.clear();
		}
		String[] priceArr = new String[10];
		/**
		 * 最大价格，10个有序分布
		 * 找一个最接近MaxPrice的50的倍数
		 */
		int result=(int)MaxPrice/50;
		int last=(int)MaxPrice%50;
		if(last==0){
			result=result*50;
		}else{
			result=(result+1)*50;
		}
		for (int i = 0; i < 10; i++) {
			int item=result/10;
			priceArr[i] = item*i+item+"";
		}
		for (int i = 0; i < priceArr.length; i++) {
			mAxisYValues.add(new AxisValue(i).setLabel(priceArr[i]));
		}
	}
	// 设置 数据 坐标
	private void setPointData(float[] price) {
		mPointValues=new ArrayList<PointValue>();
		if(mPointValues!=null&&mPointValues.size()>0){
			mPointValues.clear();
		}
		for (int i = 0; i < price.length; i++) {
			// Each price becomes a point at x equal to its index, so {12.5, 13} gives (0, 12.5)
			// and (1, 13), and an empty array gives a line with no points.
			mPointValues.add(new PointValue(i, price[i]));
		}
	}
	// 初始化图表
	private void initLineChart(){
		LineChartData data=new LineChartData();
		// One line in the app's main colour drawn from mPointValues, so setPointData must run
		// before this.
		Line line=new Line(mPointValues).setColor(getResources().getColor(R.color.AppMainColor));
		List<Line> mLines=new ArrayList<Line>();
		line.setShape(ValueShape.DIAMOND);// 表现形状
		line.setCubic(false);// 是否做平点处理
		line.setFilled(false);// 是否是做填充
		line.setHasLabels(true);// 是否在节点显示数字
		line.setHasLines(true);// 是否用线显示。如果为false 则没有曲线只有点显示
		line.setHasPoints(true);// 是否显示圆点 如果为false 则没有原点只有点显示
		mLines.add(line);
		data.setLines(mLines);
		//坐标轴
		Axis axisX=new Axis();
		axisX.setHasTiltedLabels(true);
		if(type==1){
			axisX.setName("近一周");
		}else if(type==2){
			axisX.setName("近一月");
		}else if(type==3){
			axisX.setName("近一年");
		}
		axisX.setTextSize(10);
		// For the week the label width cap is the label count, 7. The year uses 12, and the month
		// range keeps the library default.
		if(type==1){
			axisX.setMaxLabelChars(mAxisXValues.size());
		}else if(type==3){
			axisX.setMaxLabelChars(12);
		}
		// mAxisXValues must already hold the labels for the current type; the callback runs
		// setAxisXLables just before building the chart.
		axisX.setValues(mAxisXValues);
		axisX.setHasLines(true);
		data.setAxisXBottom(axisX);
		// No values are set on the Y axis, so only its name and text size are fixed here.
		Axis axisY=new Axis();
		axisY.setName("价格（元）");
		axisY.setTextSize(10);
		data.setAxisYLeft(axisY);
		//初始化当前的lineview
		if(type==1){
			initLine(lineChartWeek,data);
		}else if(type==2){
			initLine(lineChartMonth,data);
		}else if(type==3){
			initLine(lineChartYear,data);
		}
	}
	//初始化line view
	private void initLine(LineChartView currlinechart,LineChartData data){
		// Allows horizontal pinch zoom up to 2x and horizontal scrolling inside a scrolling
		// parent.
		currlinechart.setInteractive(true);
		currlinechart.setZoomType(ZoomType.HORIZONTAL);
		currlinechart.setMaxZoom((float) 2);
		currlinechart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
		currlinechart.setLineChartData(data);
		currlinechart.setVisibility(View.VISIBLE);
		// Read after setLineChartData so the maximum viewport covers the new points; only left and
		// right change, which keeps the full price height in view.
		Viewport v=new Viewport(currlinechart.getMaximumViewport());
		v.left=0;
		// The visible window spans x 0 to 7 for a week and 0 to 12 for a year. For a month it
		// spans 0 to 6, so about a week of the 30 days shows and the rest is reached by scrolling.
		if(type==1){
			v.right=7;
		}else if(type==2){
			v.right=6;
		}else if(type==3){
			v.right=12;
		}
		currlinechart.setCurrentViewport(v);
	}
	
	//切换周/月/年标签，改变选中颜色并重新加载数据
	public void tabChange(View v) {
		// Bound by name through the click attributes of the three tab fields. All three tabs are
		// greyed first, then the clicked one is highlighted in its case below.
		tvTabWeek.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		tvTabWeek.setTextColor(getResources().getColor(R.color.comment_text_gray));
		tvTabMonth.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		tvTabMonth.setTextColor(getResources().getColor(R.color.comment_text_gray));
		tvTabYear.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
		tvTabYear.setTextColor(getResources().getColor(R.color.comment_text_gray));
		int id = v.getId();
		switch (id) {
		case R.id.pricedetail_tv_week:
			// type and tv_current change only when a different tab is clicked, but the request is
			// sent again on every click, even for the tab already selected.
			if(!v.equals(tv_current)){
				tv_current=tvTabWeek;
				type=1;
			}
			tvTabWeek.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
			tvTabWeek.setTextColor(getResources().getColor(R.color.AppMainColor));
			getData();
			break;
		case R.id.pricedetail_tv_month:
			if(!v.equals(tv_current)){
				tv_current=tvTabMonth;
				type=2;
			}
			tvTabMonth.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
			tvTabMonth.setTextColor(getResources().getColor(R.color.AppMainColor));
			getData();
			break;
		case R.id.pricedetail_tv_year:
			if(!v.equals(tv_current)){
				tv_current=tvTabYear;
				type=3;
			}
			tvTabYear.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
			tvTabYear.setTextColor(getResources().getColor(R.color.AppMainColor));
			getData();
			break;
		default:
			break;
		}
	}
	
	//加载数据
	private void getData(){
		// Shows the loading toast, which the callback dismisses once a reply arrives. The body
		// carries productId and the current type, so type must be set before this runs.
		loadingToast.show();
		Map<String,Object> params=new HashMap<String,Object>();
		params.put("Params_key", "data");
		params.put("productId", productId);
		params.put("type", type);
		GetDataQueue queue=new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/TodayliquorPrice");
		queue.setCallBack(callBack);
		queue.setParamsNoJson(params);
		queue.setWhat(WHAT_GET_DATA);
		getDataUtil.getData(queue);
	}

	/**
	 * The reply must pass entity.isOk and then ShowGetDataError.isOkAndCodeIsNot1 before it is
	 * decrypted and drawn. A failed isOk shows the network error instead.
	 */
	private GetServicesDataUtil.IGetServicesDataCallBack callBack=new GetServicesDataUtil.IGetServicesDataCallBack() {
		@Override
		public void onLoaded(GetServicesDataQueue entity) {
			JsonParseHelper.getAttribute(entity.getInfo(), new String[]{"Msg"});
			if (entity.isOk()) {
				if(ShowGetDataError.isOkAndCodeIsNot1(PriceDetailActivity.this, entity.getInfo())){
					switch (entity.what) {
					case WHAT_GET_DATA:
						String temp=ShowGetDataCipher.DataDecryptCipher(PriceDetailActivity.this,entity.getInfo());
						JsonMap<String,Object> priceData=JsonParseHelper.getJsonMap(temp);
						//只显示当前的lineview
						if(type==1){
							lineChartWeek.setVisibility(View.VISIBLE);
							lineChartMonth.setVisibility(View.GONE);
							lineChartYear.setVisibility(View.GONE);
						}else if(type==2){
							lineChartWeek.setVisibility(View.GONE);
							lineChartMonth.setVisibility(View.VISIBLE);
							lineChartYear.setVisibility(View.GONE);
						}else if(type==3){
							lineChartWeek.setVisibility(View.GONE);
							lineChartMonth.setVisibility(View.GONE);
							lineChartYear.setVisibility(View.VISIBLE);
						}
			
						// 设置坐标轴
						setAxisXLables();
						List<JsonMap<String,Object>> listDatas=priceData.getList_JsonMap("SetPriceList");
						float[] price=new float[listDatas.size()];
						for (int i = 0; i < listDatas.size(); i++) {
							// A missing SetPrice reads as 0, so every list entry still yields a
							// point.
							price[i]=listDatas.get(i).getFloat("SetPrice", 0);
						}
						//设置点的坐标
						setPointData(price);
						// 生成图表
						initLineChart();
						break;
					default:
						break;
					}
				}
			} else {
				ShowGetDataError.showNetError(PriceDetailActivity.this);
			}
			// Runs for every reply, drawn or not, closing the toast opened in getData.
			loadingToast.dismiss();
		}
	};
}
