/*
 * Tests of the update check against the stub server. The launch queues an UpdateService start. The
 * tests take that intent, run the service by hand, click OK in its dialog and check the installer
 * intent and the saved apk. They also cover reuse of a cached apk, a failed download, which
 * versions count as newer, and the result dialog of a check asked for from the More tab.
 */
package talvimex.sip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import jc.sanqitongsip.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;
import talvimex.sip.services.UpdateService;
import talvimex.sip.testsupport.AppTestBase;
import talvimex.sip.ui.ActivityMoreSettings;
import talvimex.sip.ui.TabHomeActivity;
import talvimex.sip.utils.ConstValues;

public class UpdateTest extends AppTestBase {
	static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/**
	 * Takes started services from Robolectric's queue until it reaches UpdateService, dropping the
	 * others. When the queue runs out, getNextStartedService gives null and this throws
	 * NullPointerException.
	 */
	static Intent next() {
		Intent i;
		while (!(i = app().getNextStartedService()).getComponent().getClassName().equals(UpdateService.class.getName()));
		return i;
	}

	static void run(Intent i) {
		// Robolectric does not run started services by itself, so each call builds a new
		// UpdateService and calls onStartCommand with flags 0 and startId 1.
		Robolectric.buildService(UpdateService.class, i).create().startCommand(0, 1);
	}

	/**
	 * The latest dialog may be null or already dismissed; both cases count as not shown.
	 */
	static boolean shows(String s) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && dialogText().contains(s);
	}

	static void ok(String v) {
		waitFor(() -> shows(v));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
	}

	static Intent installer(TabHomeActivity home) {
		// Peeks first so the next started activity is only taken once it is the ACTION_VIEW
		// installer request.
		waitFor(() -> { Intent n = shadow(home).peekNextStartedActivity(); return n != null && Intent.ACTION_VIEW.equals(n.getAction()); });
		return shadow(home).getNextStartedActivity();
	}

	// offer, download, install; a cached apk of that version is kept; a failed download is reported
	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		loggedIn(NUMBER);
		TabHomeActivity home = launch();
		run(next());
		ok("1.1");
		Intent i = installer(home);
		assertEquals("application/vnd.android.package-archive", i.getType());
		File f = new File(i.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "sqtcall"), f.getParentFile());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/app.apk").toPath()), Files.readAllBytes(f.toPath()));
		// The cached file is replaced by one byte. After the next offer, the installer points at
		// the same file and the byte is still there, which shows the cached apk was reused and not
		// downloaded again.
		Files.write(f.toPath(), new byte[] { 7 });
		// An empty intent carries no DATA_UPDATE_SHOW_RESULT_DIALOG extra, so this is the quiet
		// check.
		run(new Intent());
		ok("1.1");
		assertEquals(f, new File(installer(home).getData().getPath()));
		assertArrayEquals(new byte[] { 7 }, Files.readAllBytes(f.toPath()));
		// The server now offers 1.2, so the cached 1.1 file does not match the offered version.
		StubServer.version = "1.2";
		run(new Intent());
		waitFor(() -> shows("1.2"));
		// The server stops after the offer is shown but before OK is clicked, so the download that
		// follows fails.
		StubServer.stop();
		ok("1.2");
		waitFor(() -> shows(home.getString(R.string.download_fail)));
		// After the failure the folder still holds exactly one file.
		assertEquals(1, f.getParentFile().list().length);
	}

	// quiet check offers only a newer version; asked check reports no update and closes the More dialog
	@Test
	public void ownVersionReportedOnlyWhenAskedAndClosesMoreDialog() {
		loggedIn(NUMBER);
		TabHomeActivity home = launch();
		Intent q = next();
		// Of these answers only 1.0.1 brings an offer, so 1.0.0 and 0.9 are treated like 1.0 and
		// are not newer.
		for (String v : new String[] { "1.0", "1.0.0", "0.9", "1.0.1" }) {
			StubServer.version = v;
			// With no dialog expected, a new broadcast is the only sign that the quiet check has
			// finished.
			int n = app().getBroadcastIntents().size();
			run(q);
			waitFor(() -> app().getBroadcastIntents().size() > n);
			assertEquals(v.equals("1.0.1"), ShadowDialog.getLatestDialog() != null);
		}
		StubServer.version = "1.0";
		// Index 3 is the tab whose activity is ActivityMoreSettings.
		home.getTabHost().setCurrentTab(3);
		ActivityMoreSettings more = ActivityMoreSettings.getInstance();
		more.findViewById(R.id.tv_update).performClick();
		assertTrue(more.dialog.isShowing());
		Intent i = next();
		// A check asked for from the More tab sets the extra to true, so the service reports even
		// when there is no update.
		assertTrue(i.getBooleanExtra(ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, false));
		run(i);
		waitFor(() -> shows(home.getString(R.string.download_no_update)));
		// Once the no-update result is shown, the More dialog is no longer showing.
		assertFalse(more.dialog.isShowing());
	}
}
