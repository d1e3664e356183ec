/*
 * List screen showing every saved record, newest first, each row bound to six text views. On each
 * resume it opens the database adapter once if needed, queries all records and builds a fresh
 * SimpleCursorAdapter, so rows saved or deleted elsewhere appear when the screen returns. The back
 * button and the back key both finish with RESULT_OK and the "list" extra "ok".
 */
package zalroza.health.counter;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;

public class Record extends ListActivity {

	static final int ADD_CONTENT = 1;
	static final int CHG_CONTENT = 2;
	static final String ACTION_TYPE = "list";

	private SimpleCursorAdapter adapter;

	private MCDBAdapter mDbHelper;

	Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.record_list);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra(ACTION_TYPE, "ok");

				setResult(RESULT_OK, i);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// One adapter for the screen's life, closed in onDestroy.
		if (this.mDbHelper == null) {
			this.mDbHelper = new MCDBAdapter(this);

			this.mDbHelper.open();
		}

		this.mCursor = this.mDbHelper.fatchAllRows();

		startManagingCursor(this.mCursor);

		// Now create a simple cursor adapter
		this.adapter = new SimpleCursorAdapter(this, R.layout.list_view, mCursor,
				new String[] { MCDBAdapter.KEY_ROWID, MCDBAdapter.GOAL_CNT,
						MCDBAdapter.GOAL_TIME, MCDBAdapter.PLAY_CNT,
						MCDBAdapter.PLAY_TIME, MCDBAdapter.SET_TIME },
				new int[] { R.id.txt_rowid, R.id.txt_gcnt, R.id.txt_gtime,
						R.id.txt_pcnt, R.id.txt_ptime, R.id.txt_rtime });

		// The adapter pairs columns and view ids by position, _id to txt_rowid through set_time to
		// txt_rtime, so both arrays must keep the same order and length.
		setListAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		i.putExtra(ACTION_TYPE, "ok");

		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Closes the adapter opened in onResume; the null check covers a destroy that comes before any
	 * resume.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (this.mDbHelper != null) {
			this.mDbHelper.close();
		}
	}

}
