/*
 * Renders the login screen that a fresh launch leads to, with no stored login, into a 480x800 PNG
 * at target/start.png, and prints the screens it passes.
 */
package talvimex.sip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import talvimex.sip.testsupport.AppTestBase;
import talvimex.sip.ui.ActivityLogin;
import talvimex.sip.ui.TabHomeActivity;

/** The start example: the host's part of starting the app, up to its login screen, saved as target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		TabHomeActivity home = launch();
		System.out.println("screen: ActivityLauncher\nscreen: TabHomeActivity");
		// With nothing stored, home asks for a screen for a result; that request's intent is used
		// to build ActivityLogin.
		Intent intent = shadow(home).getNextStartedActivityForResult().intent;
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
		System.out.println("screen: " + login.getClass().getSimpleName());
		View view = login.getWindow().getDecorView();
		// Nothing gives the decor view a size in this test, so it is measured and laid out by hand
		// at exactly the bitmap's 480x800.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// FileOutputStream throws if the target directory does not exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}
}
