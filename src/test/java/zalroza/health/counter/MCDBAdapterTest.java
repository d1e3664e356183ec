/*
 * Checks MCDBAdapter's record rows under Robolectric: insert, recent and full listing, delete, and
 * opening over a version-1 database with a smaller schema.
 */
package zalroza.health.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MCDBAdapterTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void recordCalls() {
		MCDBAdapter db = new MCDBAdapter(ctx).open();
		String first = db.insertRow("10", "01:00", "7", "00:50");
		String second = db.insertRow("20", "02:00", "15", "01:30");
		// insertRow returns the new row id as text, and consecutive inserts get consecutive ids; a
		// null play count makes it return "" instead.
		assertEquals(Long.parseLong(first) + 1, Long.parseLong(second));
		assertEquals("", db.insertRow("10", "01:00", null, "00:50"));

		// Only the newest row comes back, already positioned, and its SET_TIME holds a four-digit,
		// slash-separated date and a colon-separated time.
		Cursor recent = db.fatchRecentRows();
		assertEquals(1, recent.getCount());
		assertEquals("15", recent.getString(recent.getColumnIndex(MCDBAdapter.PLAY_CNT)));
		assertTrue(recent.getString(recent.getColumnIndex(MCDBAdapter.SET_TIME))
				.matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));

		assertTrue(db.deleteRow(Integer.parseInt(second)));
		// A second delete of the same id returns false, and the older row then becomes the recent
		// one.
		assertFalse(db.deleteRow(Integer.parseInt(second)));
		recent = db.fatchRecentRows();
		assertEquals(1, db.fatchAllRows().getCount());
		assertEquals("7", recent.getString(recent.getColumnIndex(MCDBAdapter.PLAY_CNT)));
	}

	@Test
	public void upgradeFromVersionOneRecreatesEmptyTables() {
		// Writes the adapter's database file with a reduced schema, one row and version 1, so
		// opening the adapter has to run its upgrade.
		SQLiteDatabase old = ctx.openOrCreateDatabase("counter_bugsdev.db", 0, null);
		old.execSQL("create table count_record (_id integer primary key, play_cnt varchar(3))");
		old.execSQL("create table count_set (item_cd varchar(10))");
		old.execSQL("insert into count_record (play_cnt) values ('5')");
		old.setVersion(1);
		old.close();

		MCDBAdapter db = new MCDBAdapter(ctx).open();
		assertEquals(0, db.fatchAllRows().getCount());
		// After the upgrade the old row is gone and both tables accept full inserts; "" would mean
		// an insert failed.
		assertFalse("".equals(db.insertRow("10", "01:00", "7", "00:50")));
		assertFalse("".equals(db.insertSetRow("stop", "0")));
	}
}
