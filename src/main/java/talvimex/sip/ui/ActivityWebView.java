/*
 * Shows one web page under a title, both passed as intent extras. startWebActivity is the entry
 * point that packs them under the private keys this screen reads in onCreate. No WebViewClient is
 * set, so links the page opens are handed to the system.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import jc.sanqitongsip.R;

public class ActivityWebView extends Activity {

	private static final String DATA_TITLE = "data.web.title";
	private static final String DATA_URL = "data.web.url";

	public static void startWebActivity(Context context, String title, String url) {
		Intent intent = new Intent(context, ActivityWebView.class);
		intent.putExtra(DATA_TITLE, title);
		intent.putExtra(DATA_URL, url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		((TextView) findViewById(R.id.sys_title_txt)).setText(getIntent().getStringExtra(DATA_TITLE));
		((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra(DATA_URL));
	}
}
