/*
 * A custom dialog with a title and message; constructor flags choose whether the OK button, cancel
 * button and progress indicator appear. Any button click calls the listener, if one is set, and
 * then dismisses the dialog. dismiss may be called from any thread, because off the main thread it
 * posts the real dismiss to the main looper, which lets worker threads close a progress dialog.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jc.sanqitongsip.R;

public class TalvimexDialog extends Dialog implements View.OnClickListener {

	public interface TalvimexDialogListener {
		void onOkClick();
		void onCancelClick();
	}

	private TalvimexDialogListener listener;

	/**
	 * This shorter form never shows a cancel button, and its flag order is ok, then progress.
	 */
	public TalvimexDialog(Context context, TalvimexDialogListener listener, String title, String message, boolean ok, boolean progress) {
		this(context, listener, title, message, ok, false, progress);
	}

	public TalvimexDialog(Context context, TalvimexDialogListener listener, String title, String message, boolean ok, boolean cancel, boolean progress) {
		super(context);
		this.listener = listener;
		// This must be called before setContentView, because the window feature cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_talvimex);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((TextView) findViewById(R.id.dialog_message)).setText(message);
		findViewById(R.id.btn_ok).setVisibility(ok ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_cancel).setVisibility(cancel ? View.VISIBLE : View.GONE);
		findViewById(R.id.dialog_progress).setVisibility(progress ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// Any click other than OK, which here means cancel, goes to onCancelClick.
			if (v.getId() == R.id.btn_ok) {
				listener.onOkClick();
			} else {
				listener.onCancelClick();
			}
		}
		// The dialog closes even without a listener, so a dialog with no listener simply closes on
		// any button.
		dismiss();
	}

	@Override
	public void dismiss() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.dismiss();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					TalvimexDialog.super.dismiss();
				}
			});
		}
	}
}
