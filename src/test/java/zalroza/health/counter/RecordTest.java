/*
 * Runs the Record list screen under Robolectric over rows inserted through a second MCDBAdapter.
 * It checks row order and cell text, that a restart reloads the list and that destroy releases the
 * screen's database connection. It also checks the leave result, using EnvironmentTest's helpers.
 */
package zalroza.health.counter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	private final MCDBAdapter db = new MCDBAdapter(RuntimeEnvironment.getApplication()).open();

	private Record start() {
		return Robolectric.buildActivity(Record.class).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsEveryRecordNewestFirst() {
		int before = EnvironmentTest.openDatabases();
		db.insertRow("10", "01:00", "7", "00:50");
		String newest = db.insertRow("20", "02:00", "15", "01:30");
		ActivityController<Record> c = Robolectric.buildActivity(Record.class).setup();
		Record a = c.get();

		ListAdapter list = a.getListAdapter();
		assertEquals(2, list.getCount());
		// Position 0 must hold the last inserted row, with each stored value in its own view.
		View row = list.getView(0, null, a.getListView());
		assertEquals(newest, text(row, R.id.txt_rowid));
		assertEquals("20", text(row, R.id.txt_gcnt));
		assertEquals("02:00", text(row, R.id.txt_gtime));
		assertEquals("15", text(row, R.id.txt_pcnt));
		assertEquals("01:30", text(row, R.id.txt_ptime));
		// 19 characters matches a time like nnnn/nn/nn nn:nn:nn: 4+1+2+1+2+1+2+1+2+1+2 = 19.
		assertEquals(19, text(row, R.id.txt_rtime).length());

		db.insertRow("30", "03:00", "9", "02:10");
		// The row added after creation shows up once the screen restarts, so the list is read
		// again on that path.
		c.pause().stop().restart().start().resume();
		assertEquals(3, a.getListAdapter().getCount());
		c.pause().stop().destroy();
		assertEquals(before, EnvironmentTest.openDatabases());
	}

	@Test
	public void leavingReturnsListOk() {
		Record a = start();
		a.findViewById(R.id.btnBack).performClick();
		// Record leaves with the extra "list" set to "ok", where Environment uses "set".
		EnvironmentTest.assertLeftWith(a, "list");

		a = start();
		EnvironmentTest.pressBackKey(a);
		EnvironmentTest.assertLeftWith(a, "list");
	}
}
