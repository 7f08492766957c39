/*
 * Fetches the recharge amounts available for the user's SIM type and turns each one into a
 * tappable row that starts a payment. initData reads GlobalVariable.user_sim_type. For a known
 * type it sets reqChannel and user_choose_sim_type and runs RechargeMoneyTask at once. Otherwise
 * it shows a tips layout, and doClick sets those two fields before fetching. RechargeMoneyTask
 * calls GetRechargeAmount off the UI thread, stores the result in the shared static
 * SaveCallApplication.moblieRechargeAmounts, and rebuilds ll_container with getRechargeView rows.
 * A row tap looks up the pay channel named by reqChannel and starts a MobileMarketTask, which
 * onDestroy cancels.
 */
package im.wecall.phone;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.entity.RechargeAmount;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.GetRechargeAmount;
import com.galriria.rmi.MobileMarketTask;
import com.galriria.rmi.MobileTelecomSubmit;
import com.galriria.rmi.bean.MobileTelecomSubmitResp;
import com.galriria.rmi.bean.PayChannel;

import java.util.Iterator;

public class MicroPaymentActivity extends BaseActivity {

	/**
	 * Holds the activity itself, so the inner tasks and click handlers can pass it to dialogs,
	 * toasts and the network helpers.
	 */
	private Context context = this;
	private LinearLayout ll_container;
	/**
	 * Only the latest MobileMarketTask started from a row tap is kept; earlier ones are no longer
	 * referenced and are not cancelled in onDestroy.
	 */
	private MobileMarketTask task;

	@Override
	public void initView() {
		setContentView(R.layout.micro_payment_activity);

		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		initPopView();
	}

	private void initPopView() {
	}


	@Override
	public void initData() {
		// For any other value, popview_phone_payment is added to the container at full size and
		// the method returns without fetching, so the amounts only load once doClick runs.
		switch(GlobalVariable.user_sim_type){
		// China Mobile
		case 16777217:
			reqChannel = "mmiap";
			user_choose_sim_type = 16777217;
			break;
		// China Telecom
		case 16777219:
			reqChannel = "telecomiap";
			user_choose_sim_type = 16777219;
			break;
		default:
			tipsView = LayoutInflater.from(context).inflate(R.layout.popview_phone_payment, null);
			tipsView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			ll_container.addView(tipsView);
			return ;
		}
		rechargeTask = new RechargeMoneyTask();
		rechargeTask.execute();
	}

	@Override
	public void bindEvent() {

	}

	/**
	 * The index i is captured as final, so the click handler reads entry i of the shared list at
	 * tap time; that list must still hold that index then.
	 */
	private View getRechargeView(final int i){
		View view = LayoutInflater.from(this).inflate(R.layout.recharge_list_item, null);
		TextView title = (TextView)view.findViewById(R.id.title);
		title.setText(SaveCallApplication.moblieRechargeAmounts.get(i).title);

		TextView desc = (TextView)view.findViewById(R.id.desc);
		ImageView icon = (ImageView)view.findViewById(R.id.icon);
		SaveCallApplication.getImageLoader().displayImage(SaveCallApplication.moblieRechargeAmounts.get(i).icon, icon);
		desc.setText(SaveCallApplication.moblieRechargeAmounts.get(i).description);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Iterator<PayChannel> it;
				PayChannel payChannel;
				String name;

				// The tips view is dropped from the container only when the container has
				// children, since removeView has nothing to remove otherwise.
				if(tipsView!=null){
						if(ll_container.getChildCount()!=0)
								ll_container.removeView(tipsView);
				}

				RechargeAmount amount = SaveCallApplication.moblieRechargeAmounts.get(i);
				// Only type 16777217 searches channels: it takes the first channel whose name
				// equals reqChannel, passes the amount value and that channel's payCode to
				// MobileMarketTask, and returns. If no name matches, the loop ends silently. Every
				// other type shows the not-found toast.
				switch(user_choose_sim_type){
				case 16777217:
					it = amount.payChannels.iterator();
					while(it.hasNext()){
						payChannel = it.next();
						name = payChannel.name;
						if(name.equals(reqChannel)){
							task = new MobileMarketTask("", 1, MicroPaymentActivity.this , 0  ,  amount.value, payChannel.payCode);
							task.execute();
							return ;
						}
					}
					break;
				default:
					ToastUtil.show(context, "没有找到相应的充值方案", Gravity.BOTTOM);
					break;

				}
			}
		});
		return view;
	}

	private RechargeMoneyTask rechargeTask;
	private String reqChannel = "mmiap";
	/**
	 * Starts at 4, which matches no case in the row click switch, until initData or doClick
	 * assigns a known type.
	 */
	private int user_choose_sim_type = 4;

	/** 支付方式选择按钮 **/
	public void doClick(View v) {

		// A new fetch starts after every call. An id other than these two leaves reqChannel and
		// the type unchanged.
		switch (v.getId()) {
		case R.id.rl_cmcc:
			reqChannel = "mmiap";
			user_choose_sim_type = 16777217;
			break;
		case R.id.rl_cnnet:
			reqChannel = "telecomiap";
			user_choose_sim_type = 16777219;
			break;
		}
		rechargeTask = new RechargeMoneyTask();
		rechargeTask.execute();

	}


	private View tipsView;

	/**
	 * 获取支持充值的面额;
	 */
	private final class RechargeMoneyTask extends AsyncTask<String, String, Boolean> {
		GetRechargeAmount getRechargeAmount = null ;
		ProgressDialog waitDlg;

		protected Boolean doInBackground(String... params) {
			// reqChannel is read here on the worker thread, so its value when the task runs
			// decides which amounts are requested.
			getRechargeAmount = new GetRechargeAmount(context, reqChannel);
			return getRechargeAmount.doSubmit();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitDlg = ProgressDialog.show(context, null, "正在获取充值信息...", true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			waitDlg.dismiss();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			waitDlg.dismiss();

			// On failure the shared list keeps its earlier contents, so rows from a previous fetch
			// can still be drawn below. The toast appends resp.iCode after '#'.
			if ( result  &&   getRechargeAmount.resp.iCode == 0 ) {
				SaveCallApplication.moblieRechargeAmounts = getRechargeAmount.resp.amounts;
			} else {
				ToastUtil.show(context, "充值信息获取失败，请稍后再试。#" + getRechargeAmount.resp.iCode);
			}

			if (SaveCallApplication.moblieRechargeAmounts != null && SaveCallApplication.moblieRechargeAmounts.size() > 0) {
				// Clearing the container first also removes the tips view before one row is added
				// per amount, in list order.
				ll_container.removeAllViews();
				for (int i = 0; i < SaveCallApplication.moblieRechargeAmounts.size(); i++) {
					ll_container.addView(getRechargeView(i));
				}
			} else {
				ToastUtil.show(context, "暂时没有支持移动手机支付的充值");
			}
		}

	}

	private class Tel189PayTask extends AsyncTask<Boolean, Boolean, Boolean> {
		RechargeAmount amount;
		MobileTelecomSubmit mobileTelecomSubmit;
		ProgressDialog ppd;
		String payCode;
		/**
		 * The dialog is shown in the constructor, on the caller's thread, before execute is
		 * called.
		 */
		public Tel189PayTask(RechargeAmount amount, String payCode ) {
			this.amount = amount;
			this.payCode = payCode;
			ppd = new ProgressDialog(context);
			ppd.setTitle("请稍后");
			ppd.setMessage("正在请求订单");
			ppd.show();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			mobileTelecomSubmit = new MobileTelecomSubmit(context);
			// The amount value and the user id are both converted to strings; the 0, 1 and null
			// arguments are fixed.
			return mobileTelecomSubmit.doSubmit( amount.value + "", 0, GlobalVariable.UserID + "", 1, null);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			ppd.dismiss();

			if(result){
                MobileTelecomSubmitResp resp = mobileTelecomSubmit.getResp();
                if( resp == null ){
                	ToastUtil.show(context,"服务器返回的数据非法",Gravity.BOTTOM);
                }else if( resp.code == 0 ){
					ToastUtil.show(context,"订单获取成功,正在进入支付，请稍后",Gravity.BOTTOM);
					LogUtil.i("载入的支付信息appID:"+resp.appID+"\tpayCode:"+payCode);
					// Only a response with code 0 stores its order number in the activity's
					// orderNo field.
					orderNo = resp.orderNo;
                }else{
                	ToastUtil.show(context,"请求订单错误"+ resp.code);
                }
			}else{
                ToastUtil.show(context,"网络连接失败，请检查后重试",Gravity.BOTTOM);
			}
		}
	}

	String orderNo =  null ;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) also allows the worker thread to be interrupted if the payment task is
		// still running.
		if(task!=null)
            task.cancel(true);
	}



}
