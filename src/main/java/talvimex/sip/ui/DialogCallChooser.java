/*
 * Places an ordinary phone call to the number through the system. The new-task flag lets the call
 * start from a context that is not an activity.
 */
package talvimex.sip.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DialogCallChooser {
	public static void SystemCall(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
