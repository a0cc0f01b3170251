/*
 * Shows the outcome of a payment from the extras the caller passes: msg1 order number, msg2
 * success flag, msg3 amount, msg4 pay type id, and, for pay type "3", msg5 to msg7 bank details.
 * Pay type "3" gets its own title, its own message and the bank block, whatever the success flag
 * says. Other pay types get success or failure texts. onCreate sets the title and the bank block,
 * then goRefrush fills the texts.
 */
package so.shanku.winewarehouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.winewarehouse.AymActivity;
import so.shanku.winewarehouse.R;

/**
 * 支付结果
 * 
 * 
 */
public class ShoppingPayResultActivity extends AymActivity {

	@ViewInject(id = R.id.payresult_tv_ordernumber)
	private TextView tvOrderNum;
	@ViewInject(id = R.id.payresult_tv_money)
	private TextView tvMoney;
	@ViewInject(id = R.id.payresult_tv_result)
	private TextView tvResult;
	@ViewInject(id = R.id.payresult_tv_msg)
	private TextView tvMsg;
	@ViewInject(click = "goOrderList", id = R.id.payresult_btn_order)
	private Button btnGoOrderDetail;
	@ViewInject(id=R.id.tv_bankaccount)
	private TextView tvBankAccount;
	@ViewInject(id=R.id.tv_bankname)
	private TextView tvBankName;
	@ViewInject(id=R.id.tv_banknum)
	private TextView tvBankNum;
	@ViewInject(id=R.id.ll_bankinfo)
	private LinearLayout llBankInfo;
	
	private String	orderNum,
					//订单编号
	 				payMoney;
					//支付金额
	private boolean isSuccess;
	private String PayTypeId,
					//支付方式Id
					  BankName,
					  //银行开户银行
					  BankCardNum,
					  //银行卡号
					  BankAccount;
				 //银行开户账户
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_payresult);
		Intent intent=getIntent();
		orderNum=intent.getStringExtra("msg1");
		// A missing msg2 counts as failure.
		isSuccess=intent.getBooleanExtra("msg2", false);
		payMoney=intent.getStringExtra("msg3");
		PayTypeId=intent.getStringExtra("msg4");
		// Here and in goRefrush the "3" check comes before isSuccess, so the pay type wins over
		// the flag.
		if("3".equals(PayTypeId)){
			initActivityTitle(R.string.payresult_title_market, true);
			llBankInfo.setVisibility(View.VISIBLE);
			BankName=intent.getStringExtra("msg5");
			BankCardNum=intent.getStringExtra("msg6");
			BankAccount=intent.getStringExtra("msg7");
			
			tvBankAccount.setText(BankAccount);
			tvBankName.setText(BankName);
			tvBankNum.setText(BankCardNum);
		}else{
			llBankInfo.setVisibility(View.GONE);
			if(isSuccess){
				initActivityTitle(R.string.payresult_title_success, true);
			}else{
				initActivityTitle(R.string.payresult_title_failure, true);
			}
		}
		goRefrush();
	}
	
	/**
	 * 刷新结果页面
	 */
	private void goRefrush(){
		tvOrderNum.setText(orderNum);
		tvMoney.setText(payMoney);
		if("3".equals(PayTypeId)){
			tvResult.setText(getString(R.string.payresult_title_market));
			tvMsg.setText(getString(R.string.payresult_tv_msg_market));
		}else if(isSuccess){
			tvResult.setText(getString(R.string.payresult_title_success));
			tvMsg.setText(getString(R.string.payresult_tv_msg_success));
		}else{
			tvResult.setText(getString(R.string.payresult_title_failure));
			tvMsg.setText(getString(R.string.payresult_tv_msg_failure));
		}		
	}
	
	
	/**
	 * 跳转到查看订单
	 * @param v
	 */
	public void goOrderList(View v){
		Intent intent = new Intent(this, AllOrderListActivity.class);
		startActivity(intent);
		// Finishing removes this page, so pressing Back from the order list does not return here.
		finish();
	}

}
