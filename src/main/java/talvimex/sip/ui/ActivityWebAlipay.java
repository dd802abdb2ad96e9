/*
 * Loads a payment page in an embedded WebView. The user types an amount, and OK loads the URL that
 * AbstractCallBack builds from the saved phone number and that amount. Setting a plain
 * WebViewClient keeps link navigation inside this WebView instead of handing it to an external
 * browser.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import jc.sanqitongsip.R;

import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

public class ActivityWebAlipay extends Activity implements View.OnClickListener {

	private EditText etAmount;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_alipay);
		((TextView) findViewById(R.id.sys_title_txt)).setText(R.string.alipay_title);
		etAmount = (EditText) findViewById(R.id.et_amount);
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient());
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String amount = etAmount.getText().toString().trim();
		// An empty amount does nothing; any other text is passed on exactly as typed.
		if (StringTools.isNull(amount)) {
			return;
		}
		webView.loadUrl(AbstractCallBack.getInstance().getAlipayUrl(CallBackPreferencesWrapper.getInstance().getPhoneNumber(), amount));
	}
}
