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
		db.insertRow("10", "01:00", "7", "00:50");
		String newest = db.insertRow("20", "02:00", "15", "01:30");
		Record a = start();

		ListAdapter list = a.getListAdapter();
		assertEquals(2, list.getCount());
		View row = list.getView(0, null, a.getListView());
		assertEquals(newest, text(row, R.id.txt_rowid));
		assertEquals("20", text(row, R.id.txt_gcnt));
		assertEquals("02:00", text(row, R.id.txt_gtime));
		assertEquals("15", text(row, R.id.txt_pcnt));
		assertEquals("01:30", text(row, R.id.txt_ptime));
		assertEquals(19, text(row, R.id.txt_rtime).length());
	}

	@Test
	public void leavingReturnsListOk() {
		Record a = start();
		a.findViewById(R.id.btnBack).performClick();
		EnvironmentTest.assertLeftWith(a, "list");

		a = start();
		EnvironmentTest.pressBackKey(a);
		EnvironmentTest.assertLeftWith(a, "list");
	}
}
