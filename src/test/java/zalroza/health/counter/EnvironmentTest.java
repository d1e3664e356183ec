/*
 * Drives the Environment settings screen under Robolectric and checks it against the database
 * through a separate MCDBAdapter opened on the application context. The tests click the option
 * views and reopen the screen over seeded setting rows. They also follow the records and delete
 * buttons, and leave by button or back key. They then read back stored rows, started intents,
 * dialogs, toasts and the activity result. The static helpers are shared with RecordTest, which
 * checks the same leave result and database cleanup for Record.
 */
package zalroza.health.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDebug;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentTest {

	/**
	 * IDS and CODES are parallel: the view at IDS[i] keeps its state under the setting code
	 * CODES[i], so chkTRStop is stored under "stop".
	 */
	static final int[] IDS = { R.id.chkTRStop, R.id.chkTRReset, R.id.chkTRExit, R.id.defaultGoalSet, R.id.defaultTimeSet };
	static final String[] CODES = { "stop", "reset", "exit", "goal", "time" };

	/**
	 * This adapter is never closed here, so it is counted in every "before" figure from
	 * openDatabases; only the activity's own connections have to be released for the counts to
	 * match.
	 */
	private final MCDBAdapter db = new MCDBAdapter(RuntimeEnvironment.getApplication()).open();

	private Environment start() {
		return Robolectric.buildActivity(Environment.class).setup().get();
	}

	/**
	 * Fails unless fatchDupChk gives 1 for the code. It then reads ITEM_VAL without moving the
	 * cursor, so it depends on fatchSetRowId returning a cursor already on its row.
	 */
	private String stored(String code) {
		assertEquals(1, db.fatchDupChk(code));
		Cursor c = db.fatchSetRowId(code);
		return c.getString(c.getColumnIndex(MCDBAdapter.ITEM_VAL));
	}

	@Test
	public void launcherOpensSettings() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("zalroza.health.counter");
		// Resolves the launcher activity from the package's launch intent instead of naming
		// Environment, so the instanceof check proves the settings screen is what opens first.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, launch).setup().get();

		assertTrue(a instanceof Environment);
		for (int id : new int[] { R.id.btnBack, R.id.btnVRecord, R.id.btnDRecord }) {
			View v = a.findViewById(id);
			assertTrue(v.isShown());
			assertFalse(v.getContentDescription().toString().isEmpty());
		}
		for (int id : IDS) {
			TextView v = a.findViewById(id);
			assertTrue(v.isShown());
			assertFalse(v.getText().toString().isEmpty());
		}
	}

	@Test
	public void clickSavesEachOptionInOneRow() {
		Environment a = start();
		for (int i = 0; i < IDS.length; i++) {
			View v = a.findViewById(IDS[i]);
			// Each click toggles the option: the first stores "0" and the second "1". Because
			// stored() requires fatchDupChk to stay at 1, the second save must not add a row for
			// the code.
			v.performClick();
			assertEquals("0", stored(CODES[i]));
			v.performClick();
			assertEquals("1", stored(CODES[i]));
		}
	}

	@Test
	public void reopenedScreenShowsOnlyZeroAsChecked() {
		db.insertSetRow("stop", "0");
		db.insertSetRow("reset", "1");
		db.insertSetRow("goal", "0");
		db.insertSetRow("time", "x");
		Environment a = start();
		// Only a stored "0" shows as checked; "1", the value "x" and the missing exit row all show
		// unchecked.
		boolean[] want = { true, false, false, true, false };
		for (int i = 0; i < IDS.length; i++) {
			assertEquals(CODES[i], want[i], ((CompoundButton) a.findViewById(IDS[i])).isChecked());
		}
	}

	static int openDatabases() {
		// Only this test's file: databases left by earlier tests may be collected at any time.
		String path = RuntimeEnvironment.getApplication().getDatabasePath("counter_bugsdev.db").getPath();
		int n = 0;
		for (SQLiteDebug.DbStats s : SQLiteDebug.getDatabaseInfo().dbStats) {
			if (s.dbName.startsWith(path)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void recordsButtonStartsRecord() {
		int before = openDatabases();
		ActivityController<Environment> c = Robolectric.buildActivity(Environment.class).setup();
		Environment a = c.get();
		a.findViewById(R.id.btnVRecord).performClick();
		assertEquals(Record.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// After a restart the screen must still write settings; after destroy, the count of open
		// connections must be back to its starting value.
		c.pause().stop().restart().start().resume();
		a.findViewById(R.id.chkTRStop).performClick();
		assertEquals("0", stored("stop"));
		c.pause().stop().destroy();
		assertEquals(before, openDatabases());
	}

	private void answerDelete(Environment a, int button) {
		a.findViewById(R.id.btnDRecord).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(a.getString(R.string.delARecord), shadowOf(d).getTitle().toString());
		assertEquals(a.getString(R.string.desDelARecord), shadowOf(d).getMessage().toString());
		d.getButton(button).performClick();
		// Runs the work the dialog button posted, such as the toast, before the caller checks for
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deleteAllRecordsAsksFirst() {
		db.insertRow("10", "01:00", "7", "00:50");
		db.insertRow("10", "01:00", "8", "00:40");
		db.insertSetRow("stop", "0");
		Environment a = start();

		answerDelete(a, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, db.fatchAllRows().getCount());
		assertNull(ShadowToast.getTextOfLatestToast());

		// Confirming removes both record rows, keeps the settings row and shows the success toast.
		answerDelete(a, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, db.fatchAllRows().getCount());
		assertEquals("0", stored("stop"));
		assertEquals(a.getString(R.string.delSuccess), ShadowToast.getTextOfLatestToast());

		// With no records left, another confirm must show no toast; resetting first clears the
		// earlier toast, so the null check proves this.
		ShadowToast.reset();
		answerDelete(a, DialogInterface.BUTTON_POSITIVE);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	static void assertLeftWith(Activity a, String extra) {
		// Both ways of leaving must finish with RESULT_OK and an intent whose named extra is "ok".
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("ok", shadowOf(a).getResultIntent().getStringExtra(extra));
	}

	static void pressBackKey(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void leavingReturnsSetOk() {
		Environment a = start();
		a.findViewById(R.id.btnBack).performClick();
		assertLeftWith(a, "set");

		a = start();
		pressBackKey(a);
		assertLeftWith(a, "set");
	}
}
