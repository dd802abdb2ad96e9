/*
 * Entry menu that opens a recharge screen for the tapped item. The point-card item opens
 * ActivityRecharge. The three carrier items all open ActivityRechargeMobile and differ only in the
 * MyConfig type put under ConstValues.DATA_MONEY_TYPE, which that screen needs to pick its hints
 * and length checks. The last item opens ActivityWebAlipay, and nothing is returned to this
 * screen.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jc.sanqitongsip.R;

import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.MyConfig;

/**
 * 充值入口界面
 * 
 * 
 */
public class ActivityRecharges extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_recharges);
		initView();
	}

	/**
	 * All five entries route to this activity's onClick, which tells them apart by view id.
	 */
	private void initView() {
		this.findViewById(R.id.textView_recharge).setOnClickListener(this);
		this.findViewById(R.id.textView_recharge_cmcc).setOnClickListener(this);
		this.findViewById(R.id.textView_recharge_unicom).setOnClickListener(this);
		this.findViewById(R.id.textView_recharge_telcom).setOnClickListener(this);
		this.findViewById(R.id.tv_recharge_alipay).setOnClickListener(this);
		
		((TextView) findViewById(R.id.sys_title_txt)).setText(getString(R.string.title_recharges));
	}

	@Override
	public void onClick(View v) {
		// Assigned only in the branches that must attach the type extra; the other two build their
		// Intent inline.
		Intent intent;
		switch (v.getId()) {
			case R.id.textView_recharge:
				startActivity(new Intent(this, ActivityRecharge.class));
				break;
			case R.id.textView_recharge_cmcc:
				intent = new Intent(this, ActivityRechargeMobile.class);
				intent.putExtra(ConstValues.DATA_MONEY_TYPE, MyConfig.RECHARGE_TYPE_YD);
				startActivity(intent);
				break;
			case R.id.textView_recharge_unicom:
				intent = new Intent(this, ActivityRechargeMobile.class);
				intent.putExtra(ConstValues.DATA_MONEY_TYPE, MyConfig.RECHARGE_TYPE_LT);
				startActivity(intent);
				break;
			case R.id.textView_recharge_telcom:
				intent = new Intent(this, ActivityRechargeMobile.class);
				intent.putExtra(ConstValues.DATA_MONEY_TYPE, MyConfig.RECHARGE_TYPE_DX);
				startActivity(intent);
				break;
			case R.id.tv_recharge_alipay:
				startActivity(new Intent(this, ActivityWebAlipay.class));
				break;
			default:
				break;
		}
	}
}
