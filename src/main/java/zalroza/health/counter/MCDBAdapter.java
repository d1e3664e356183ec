/*
 * Wraps one SQLite database with two tables: count_record, where each row holds goal and played
 * counts and times as text plus the time it was saved, and count_set, a list of item-code/value
 * pairs for settings. Callers construct it with a Context, call open before any query, and close
 * when done, because every query method uses the database handle that open stores. The nested
 * helper creates both tables on first use and, when the schema version rises, drops and recreates
 * them, which discards all stored data.
 */
package zalroza.health.counter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MCDBAdapter {

	private static final String DB = "counter_bugsdev.db";
	private static final String TAG = "MCDBAdapter";
	/**
	 * Raising this value makes onUpgrade run on existing installs, and it wipes both tables.
	 */
	private static final int DB_VERSION = 2;

	private static final String RECORD_TABLE = "count_record";
	private final Context mCtx;

	private DatabaseHelper mDBHelper;
	private SQLiteDatabase mDb;

	public static final String KEY_ROWID = "_id";
	public static final String GOAL_CNT = "goal_cnt";
	public static final String GOAL_TIME = "goal_time";
	public static final String PLAY_CNT = "play_cnt";
	public static final String PLAY_TIME = "play_time";
	public static final String SET_TIME = "set_time";

	/**
	 * Every count and time column is text; play_cnt and set_time are not null, so a record insert
	 * with no played count is rejected.
	 */
	private static final String CREATE_RECORD_TABLE = "create table " + RECORD_TABLE
			+ " (" + KEY_ROWID + " integer primary key autoincrement, "
			+ GOAL_CNT + " varchar(3)," + GOAL_TIME + " varchar(5),"
			+ PLAY_CNT + " varchar(3) not null," + PLAY_TIME + " varchar(5),"
			+ SET_TIME + " varchar(20) not null)";

	private static final String DROP_RECORD_TABLE = "drop table " + RECORD_TABLE + ";";

	private static final String SET_TABLE = "count_set";
	public static final String ITEM_CD = "item_cd";
	public static final String ITEM_VAL = "item_val";

	/**
	 * item_cd has no primary key or unique constraint, so callers keep one row per code by
	 * checking fatchDupChk before inserting.
	 */
	private static final String CREATE_SET_TABLE = "create table " + SET_TABLE
			+ " (" + ITEM_CD + " varchar(10) not null,"
			+ ITEM_VAL + " varchar(2))";

	private static final String DROP_SET_TABLE = "drop table " + SET_TABLE + ";";
	
	public MCDBAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Tries for a writable handle and, on SQLiteException, logs it and takes a readable handle
	 * instead; returns this so construction and open can be chained.
	 */
	public MCDBAdapter open() throws SQLException {
		this.mDBHelper = new DatabaseHelper(mCtx);
		
		try {
			this.mDb = this.mDBHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			Log.e("Message Convert", ex.toString());
			this.mDb = this.mDBHelper.getReadableDatabase();
		}
		return this;
	}

	/**
	 * Closing the helper closes the database handle that open obtained.
	 */
	public void close() {
		this.mDBHelper.close();
	}

	/**
	 * Stamps the row with the current local time formatted as yyyy/MM/dd HH:mm:ss and returns the
	 * new row id as text, or "" when insert reports failure with -1.
	 */
	public String insertRow(String GCnt, String GTime,String PCnt,String PTime)
	{

		ContentValues values = new ContentValues();
		
		java.util.Calendar c = java.util.Calendar.getInstance();
		int iYear = c.get(java.util.Calendar.YEAR);
		// Calendar.MONTH counts from 0, so one is added to get the calendar month.
		int iMonth = (c.get(java.util.Calendar.MONTH)+ 1);
		int iDay = c.get(java.util.Calendar.DAY_OF_MONTH);
		int iHour = c.get(java.util.Calendar.HOUR_OF_DAY);
		int iMinute = c.get(java.util.Calendar.MINUTE);
		int iSecond = c.get(java.util.Calendar.SECOND);
		
		String strCurTime = "";
		
		strCurTime = iYear + "/";
		
		// Each field below the year is padded to two digits, for example month 3 becomes "03/" and
		// minute 7 becomes "07:", giving 19 characters with a four-digit year, within set_time's
		// varchar(20).
		if( iMonth < 10)
			strCurTime += "0"+ iMonth+ "/";
		else
			strCurTime += iMonth+ "/";
		
		if( iDay < 10)
			strCurTime += "0"+ iDay+ " ";
		else
			strCurTime += iDay+ " ";
		
		if( iHour < 10)
			strCurTime += "0"+ iHour+ ":";
		else
			strCurTime += iHour+ ":";
		
		if( iMinute < 10 )
			strCurTime += "0"+ iMinute+ ":";
		else
			strCurTime += iMinute+ ":";
		
		if( iSecond < 10 )
			strCurTime += "0"+ iSecond; 
		else
			strCurTime += iSecond;
		
		values.put(GOAL_CNT, GCnt);
		values.put(GOAL_TIME, GTime);
		values.put(PLAY_CNT, PCnt);
		values.put(PLAY_TIME, PTime);
		values.put(SET_TIME, strCurTime);

		long id = this.mDb.insert(RECORD_TABLE, null, values);

		return id < 0 ? "" : Long.toString(id);
	}
	
	/**
	 * A count query always returns exactly one row, so getInt(0) reads the number of setting rows
	 * with this code, 0 when there are none.
	 */
	public int fatchDupChk(String ItemCd) {
		int rtnCnt  = 0;

		String[] selValues = { ItemCd };

		Cursor rs  = this.mDb.rawQuery("select count(1) from " + SET_TABLE+ " where "+ ITEM_CD+ "= ?", selValues);
		
		rs.moveToFirst();
		
		rtnCnt = rs.getInt(0);
		rs.close();
		
		return rtnCnt;
	}
	
	public String insertSetRow(String ItemCd, String ItemVal) {

		ContentValues values = new ContentValues();

		values.put(ITEM_CD, ItemCd);
		values.put(ITEM_VAL, ItemVal);

		long id = this.mDb.insert(SET_TABLE, null, values);

		return id < 0 ? "" : Long.toString(id);
	}

	
	/**
	 * Distinct query for one code, moved to the first row so callers can read it without moving;
	 * with no match the cursor is empty and getCount is 0.
	 */
	public Cursor fatchSetRowId(String ItemCd) throws SQLException {

		String[] selValues = { ItemCd };
		Cursor mCursor = this.mDb.query(true, SET_TABLE, new String[] { ITEM_CD, ITEM_VAL },
				ITEM_CD + "= ?", selValues, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}

	/**
	 * Changes item_val on every row with this code and returns how many rows changed, 0 when the
	 * code is absent.
	 */
	public int updateSetRow(String ItemCd, String ItemVal) {

		ContentValues updateValues = new ContentValues();
		updateValues.put(ITEM_VAL, ItemVal);

		// Which row to update, based on the item code
		String where = ITEM_CD + "= ?";
		String[] whereArgs = { ItemCd };

		return this.mDb.update(SET_TABLE, updateValues, where, whereArgs);
	}
	
	/**
	 * True when a record with that id was removed.
	 */
	public boolean deleteRow(int rowId) {

		return this.mDb.delete(RECORD_TABLE, KEY_ROWID + "=" + rowId,
				null) > 0;
	}
	
	/**
	 * A null where clause deletes every record; the result is false when the table was already
	 * empty.
	 */
	public boolean deleteAllRows() {

		return this.mDb.delete(RECORD_TABLE, null,
				null) > 0;
	}
	
	/**
	 * Includes _id, which cursor-backed list adapters need, and orders newest first by descending
	 * id.
	 */
	public Cursor fatchAllRows() {
		return this.mDb.query(RECORD_TABLE,new String[] { KEY_ROWID, GOAL_CNT, GOAL_TIME, PLAY_CNT, PLAY_TIME ,SET_TIME },
				null, null, null, null, KEY_ROWID + " desc", null);
	}
	
	/**
	 * The limit "1" with descending id returns only the most recently inserted record, already
	 * positioned on it.
	 */
	public Cursor fatchRecentRows() {
		Cursor mCursor =  this.mDb.query(RECORD_TABLE,new String[] { GOAL_CNT, GOAL_TIME, PLAY_CNT, PLAY_TIME ,SET_TIME },
				null, null, null, null, KEY_ROWID + " desc", "1");
		
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}


	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DB, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_RECORD_TABLE);
			db.execSQL(CREATE_SET_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops and recreates both tables rather than migrating them, whatever the old and new
			// versions are.
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "+ newVersion + ", which will destroy all old data");
			db.execSQL(DROP_RECORD_TABLE);
			db.execSQL(DROP_SET_TABLE);
			onCreate(db);
		}

	}
}
