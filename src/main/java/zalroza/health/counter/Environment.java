/*
 * Settings screen that stores five on/off options as code/value rows in the settings table, and
 * links to the saved records list and to a delete-all-records action. Each check box or toggle
 * click calls runDML, which updates the row for that code or inserts one if none exists, writing
 * "0" when checked and "1" when unchecked. On every resume setInitData reads each code back and
 * checks the matching control only when its stored value is "0", so a missing row shows as
 * unchecked. The back button and the back key both finish with RESULT_OK and the "set" extra "ok".
 */
package zalroza.health.counter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ToggleButton;

public class Environment extends Activity {
    
	/**
	 * Extra key under which the result Intent carries "ok" when this screen closes.
	 */
	static final String ACTION_TYPE = "set";
	static final String SET_STOP = "stop";
	static final String SET_RESET = "reset";
	static final String SET_EXIT = "exit";
	static final String SET_GOAL = "goal";
	static final String SET_TIME = "time";
	/**
	 * Stored value for an enabled option; "0" means on and UNSET_VAL "1" means off, and
	 * setInitData checks only for "0".
	 */
	static final String SET_VAL = "0";
	static final String UNSET_VAL = "1";

	/**
	 * Request code passed when opening the records list.
	 */
	static final int VIEW_RECORD = 0;

	private MCDBAdapter mDbHelper;
	/**
	 * Holds the last cursor opened by setInitData; each cursor is handed to startManagingCursor,
	 * so the activity owns its lifecycle.
	 */
	Cursor mCursor;

	private CheckBox chkTRStop, chkTRReset, chkTRExit;
	private ToggleButton defaultGoalSet, defaultTimeSet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.set_env);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra(ACTION_TYPE, "ok");

				setResult(RESULT_OK, i);
				finish();
			}
		});

		ImageButton btnVRecord = (ImageButton) findViewById(R.id.btnVRecord);
		btnVRecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),	Record.class);

				startActivityForResult(intent, VIEW_RECORD);
			}
		});

		ImageButton btnDRecord = (ImageButton) findViewById(R.id.btnDRecord);
		btnDRecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Asks for confirmation before removing every saved record row.
				AlertDialog.Builder ad = new AlertDialog.Builder(Environment.this);

				ad.setTitle(getString(R.string.delARecord));
				ad.setMessage(getString(R.string.desDelARecord));

				ad.setPositiveButton(getString(R.string.btnYes),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						
						// deleteAllRows returns true only when at least one row was deleted, so on
						// an empty table only the fail log line runs and no toast appears.
						if(mDbHelper.deleteAllRows())
						{
							Log.d("Message Convert", "update Success");
							Toast.makeText(getApplicationContext(),getString(R.string.delSuccess), Toast.LENGTH_SHORT).show();
						}else{
							Log.d("Message Convert", "update Fail");
						}
				
					}
				});

				ad.setNegativeButton(getString(R.string.btnNo),	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				ad.show();
			}
		});

		// set_stop
		this.chkTRStop = (CheckBox) findViewById(R.id.chkTRStop);
		// The click has already flipped the box, so isChecked gives the new state that gets
		// written.
		this.chkTRStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ( chkTRStop.isChecked()) {
					runDML(SET_STOP, SET_VAL);
				} else {
					runDML(SET_STOP, UNSET_VAL);
				}
			}
		});

		// set_reset
		this.chkTRReset = (CheckBox) findViewById(R.id.chkTRReset);
		this.chkTRReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// DML 처리
				if ( chkTRReset.isChecked()) {
					runDML(SET_RESET, SET_VAL);
				} else {
					runDML(SET_RESET, UNSET_VAL);
				}
			}
		});

		// set_exit
		this.chkTRExit = (CheckBox) findViewById(R.id.chkTRExit);
		this.chkTRExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ( chkTRExit.isChecked()) {
					runDML(SET_EXIT, SET_VAL);
				} else {
					runDML(SET_EXIT, UNSET_VAL);
				}
			}
		});
		// set_goal
		this.defaultGoalSet = (ToggleButton) findViewById(R.id.defaultGoalSet);
		this.defaultGoalSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (defaultGoalSet.isChecked()) {
					runDML(SET_GOAL, SET_VAL);
				} else {
					runDML(SET_GOAL, UNSET_VAL);
				}
			}
		});


		this.defaultTimeSet = (ToggleButton) findViewById(R.id.defaultTimeSet);
		this.defaultTimeSet.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (defaultTimeSet.isChecked()) {
					runDML(SET_TIME, SET_VAL);
				} else {
					runDML(SET_TIME, UNSET_VAL);
				}
			}
		});
	}

	/**
	 * Works as an upsert keyed by the item code, for example a first check of "stop" finds a count
	 * of 0 and inserts ("stop", "0"), and a later uncheck finds a count of 1 and updates that row
	 * to "1".
	 */
	private void runDML(final String type, final String value) {
		if (this.mDbHelper.fatchDupChk(type) > 0) {

			Log.d("Bug Counter", "Update");

			// updateSetRow returns the number of rows changed, so 0 means no row matched the code.
			int rtnVal = this.mDbHelper.updateSetRow(type, value);
			if (rtnVal == 0) {
				Log.d("Bug Counter", "update Fail");
			} else {
				Log.d("Bug Counter", "update Success");
			}
		} else {
			Log.d("Bug Counter", "Insert");
			
			// insertSetRow returns "" when the insert fails, otherwise the new row id as text.
			String rtnVal = mDbHelper.insertSetRow(type, value);
			if("".equals(rtnVal)){
				Log.d("Bug Counter", "insert Fail");
			}else {
				Log.d("Bug Counter", "insert Success");
			}
		}
		}
	@Override
	public void onResume() {
		super.onResume();
		// The adapter is opened on the first resume, not in onCreate, and closed in onDestroy. The
		// click handlers and setInitData use mDbHelper and rely on this having run first.
		if (this.mDbHelper == null) {
			this.mDbHelper = new MCDBAdapter(this);

			this.mDbHelper.open();
		}
		
		setInitData();
	}

	/**
	 * Repeats the same read for each of the five codes, in the same order as the click handlers:
	 * fetch the row, take item_val when a row exists, and set the control from it.
	 */
	public void setInitData() {
		this.mCursor = this.mDbHelper.fatchSetRowId(SET_STOP);
		startManagingCursor(this.mCursor);

		String strVal = "";

		// fatchSetRowId has already moved the cursor to its first row, so getString reads it
		// directly; with no rows strVal stays "" and the control ends up unchecked.
		if (this.mCursor.getCount() > 0) {
			strVal = this.mCursor.getString(this.mCursor
					.getColumnIndex(MCDBAdapter.ITEM_VAL));
		}

		if (SET_VAL.equals(strVal)) {
			this.chkTRStop.setChecked(true);
		} else {
			this.chkTRStop.setChecked(false);
		}

		this.mCursor.requery();
		// The field is reassigned for each code; the earlier cursors stay registered with
		// startManagingCursor.
		this.mCursor = this.mDbHelper.fatchSetRowId(SET_RESET);
		startManagingCursor(this.mCursor);

		strVal = "";

		if (this.mCursor.getCount() > 0) {
			strVal = this.mCursor.getString(this.mCursor
					.getColumnIndex(MCDBAdapter.ITEM_VAL));
		}

		if (SET_VAL.equals(strVal)) {
			this.chkTRReset.setChecked(true);
		} else {
			this.chkTRReset.setChecked(false);
		}

		this.mCursor = this.mDbHelper.fatchSetRowId(SET_EXIT);
		startManagingCursor(this.mCursor);

		strVal = "";

		if (this.mCursor.getCount() > 0) {
			strVal = this.mCursor.getString(this.mCursor
					.getColumnIndex(MCDBAdapter.ITEM_VAL));
		}

		if (SET_VAL.equals(strVal)) {
			this.chkTRExit.setChecked(true);
		} else {
			this.chkTRExit.setChecked(false);
		}

		this.mCursor = this.mDbHelper.fatchSetRowId(SET_GOAL);
		startManagingCursor(this.mCursor);

		strVal = "";

		if (this.mCursor.getCount() > 0) {
			strVal = this.mCursor.getString(this.mCursor
					.getColumnIndex(MCDBAdapter.ITEM_VAL));
		}

		if (SET_VAL.equals(strVal)) {
			this.defaultGoalSet.setChecked(true);
		} else {
			this.defaultGoalSet.setChecked(false);
		}
		
		this.mCursor = this.mDbHelper.fatchSetRowId(SET_TIME);
		startManagingCursor(this.mCursor);

		strVal = "";

		if (this.mCursor.getCount() > 0) {
			strVal = this.mCursor.getString(this.mCursor
					.getColumnIndex(MCDBAdapter.ITEM_VAL));
		}

		if (SET_VAL.equals(strVal)) {
			this.defaultTimeSet.setChecked(true);
		} else {
			this.defaultTimeSet.setChecked(false);
		}
	}

	/**
	 * Gives the same result as the on-screen back button, so the caller sees one outcome either
	 * way.
	 */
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
