/*
 * Keeps heads-up items in one SQLite table. Each row holds an address, coordinates stored as text,
 * a selected flag, and distance, miles and time thresholds chosen between by a type code. A caller
 * constructs the handler with a Context, calls open() before any query and close() afterwards,
 * because every other method works on the dbSqlite connection that open() sets. insert and the two
 * list getters map rows to and from Bean objects, update and delete act on one _id, and the cursor
 * methods leave closing to the caller. A row with selected = 1 is an item still being watched.
 */
package com.pellatec.headsup.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.pellatec.headsup.log.Log;

import java.util.ArrayList;

/**
 * This is a sample of HeadsUpTableHandler which uses an Android SQLite
 * Database. This class also provides functions for data manipulation like
 * insert, update, get, delete records.
 */
public class HeadsUpTableHandler {

	// table name
	public static final String TABLE_NAME = "headsupitems";

	/**
	 * SQLiteOpenHelper receives only this name and places the file in the app's own database
	 * directory.
	 */
	public static final String DATABASE_NAME = "headsup.db";
	
	public static final String DATABASE_PATH = "/data/data/com.pellatec.headsup/";
	
	/**
	 * Created anew by each open(); it compares DATABASE_VERSION with the version stored in the
	 * file.
	 */
	private DatabaseHelper dbHelper;

	/**
	 * Raising this value makes the helper run onUpgrade on the next open(), which drops the table
	 * and every stored item.
	 */
	public static final int DATABASE_VERSION = 1;
	
	// database fields
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_ADDRESS = "address";
	public static final String COLUMN_SELECTED = "selected";
	/**
	 * Queries and getColumnIndex look the column up by this exact string, so it must match the
	 * name used in TABLE_CREATE.
	 */
	public static final String COLUMN_LATITUTE = "latitute";
	public static final String COLUMN_LONGITUDE = "longitude";		
	public static final String COLUMN_MILES = "miles";
	public static final String COLUMN_DISTANCE = "distance";
	public static final String COLUMN_TIME = "time";
	public static final String COLUMN_TYPE = "type";	
	/**
	 * Stays null until open() runs, and every query method dereferences it, so calling any of them
	 * first throws NullPointerException.
	 */
	public SQLiteDatabase dbSqlite;

	private final Context myContext;

	// Table create statement
	private static final String TABLE_CREATE = 
			"create table if not exists headsupitems (_id integer primary key autoincrement, address text, selected integer, latitute text, longitude text, distance integer, miles integer, time integer, type integer ); ";

	/**
	 * Constructor
	 * 
	 * @param ctx
	 *            - context used to open the database
	 */
	public HeadsUpTableHandler(Context ctx) {
		// Only stores the context; no database work happens until open().
		this.myContext = ctx;
	}

	/**
	 * To open the database connection
	 * 
	 * @return this handler
	 * @throws SQLException
	 */
	public HeadsUpTableHandler open() throws SQLException {
		// getWritableDatabase creates the file and runs onCreate on first use, or runs onUpgrade
		// when the stored version is lower.
		dbHelper = new DatabaseHelper(myContext);
		dbSqlite = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * To close the database connection
	 */
	public void close() {
		// After this the handler needs open() again before any other call.
		dbSqlite.close();
	}


	/**
	 * Creates the table on first use and recreates it when the version changes.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// "if not exists" lets onUpgrade reuse this method right after its drop without
			// failing.
			db.execSQL(TABLE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("SqlHelper", "Upgrading database from version " + oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			// The drop comes before recreation, so an upgrade discards all rows rather than
			// migrating them.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);

		}

	}

	/**
	 * This method inserts a new Bean object.
	 * 
	 * @param beanObject
	 * @return - Row id of the new row if success, otherwise -1.
	 */
	public long insert(Bean beanObject) {

		// Every Bean field except the id is written; the autoincrement _id supplies the new key,
		// which is the returned row id.
		ContentValues values = new ContentValues();
		values.put(COLUMN_ADDRESS, beanObject.getAddress());
		values.put(COLUMN_SELECTED, beanObject.getSelected());
		values.put(COLUMN_LATITUTE, beanObject.getLatitute());
		values.put(COLUMN_LONGITUDE, beanObject.getLongitude());
		values.put(COLUMN_DISTANCE, beanObject.getDistance());
		values.put(COLUMN_MILES, beanObject.getMiles());
		values.put(COLUMN_TIME, beanObject.getTime());
		values.put(COLUMN_TYPE, beanObject.getType());	
		return dbSqlite.insert(TABLE_NAME, null, values);
	}

	/**
	 * This method updates the values of ContentValue, with the id given.
	 * 
	 * @param values
	 * @param selected_id
	 * @return number of rows affected
	 */
	public long update(ContentValues values, String selected_id) {
		// The id is bound as an argument. The result is 0 when no row has that id. checkForDB
		// passes only COLUMN_SELECTED here to clear an item's flag.
		return dbSqlite.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[] { selected_id });
	}

	public long delete(long rowId) {
		// Returns 1 when the row existed and 0 otherwise.
		return dbSqlite.delete(TABLE_NAME, COLUMN_ID + "=?", new String[] { String.valueOf(rowId) });
	}

	public boolean isEmpty() {
		boolean result = true;
		// COUNT(*) always yields exactly one row, so moveToFirst lands on it even for an empty
		// table.
		Cursor cur = dbSqlite.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, null);
		if (cur != null) {
			cur.moveToFirst();
			if (cur.getInt(0) == 0) {
				result = true;
			} else {
				result = false;
			}
			cur.close();
		}
		return result;
	}	
	
	public boolean isHeadUpAvailable() {
		boolean result = false;
		// Returns true for any count above zero, whatever the other columns hold.
		Cursor cur = dbSqlite.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE selected = 1", null);
		if (cur != null) {
			cur.moveToFirst();
			if (cur.getInt(0) == 0) {
				result = false;
			} else {
				result = true;
			}
			cur.close();
		}
		return result;
	}	

	public ArrayList<Bean> getAllSelectedRecord() {
		ArrayList<Bean> listArray = new ArrayList<Bean>();
		// Each numeric column is read as a string and passed to Integer.parseInt, so a NULL in any
		// of them makes that call throw.
		Cursor cursor = dbSqlite.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE selected = 1", null);

		if (cursor.moveToFirst()) {
			do {
				Bean beanObject = new Bean();
				beanObject.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_ID))));
				beanObject.setAddress(cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS)));
				beanObject.setSelected(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_SELECTED))));
				beanObject.setLatitute(cursor.getString(cursor.getColumnIndex(COLUMN_LATITUTE)));
				beanObject.setLongitude(cursor.getString(cursor.getColumnIndex(COLUMN_LONGITUDE)));
				beanObject.setDistance(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_DISTANCE))));
				beanObject.setMiles(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_MILES))));
				beanObject.setTime(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_TIME))));
				beanObject.setType(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_TYPE))));
				listArray.add(beanObject);
			} while (cursor.moveToNext());
		}
		// The cursor is closed before returning, so the list no longer depends on the database.
		cursor.close();
		return listArray;	
	}

	/**
	 * Same mapping as getAllSelectedRecord without the filter; an empty table yields an empty
	 * list.
	 */
	public ArrayList<Bean> getAllRecord() {
		ArrayList<Bean> listArray = new ArrayList<Bean>();
		Cursor cursor = dbSqlite.rawQuery("SELECT * FROM " + TABLE_NAME, null);

		if (cursor.moveToFirst()) {
			do {
				Bean beanObject = new Bean();
				beanObject.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_ID))));
				beanObject.setAddress(cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS)));
				beanObject.setSelected(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_SELECTED))));
				beanObject.setLatitute(cursor.getString(cursor.getColumnIndex(COLUMN_LATITUTE)));
				beanObject.setLongitude(cursor.getString(cursor.getColumnIndex(COLUMN_LONGITUDE)));
				beanObject.setDistance(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_DISTANCE))));
				beanObject.setMiles(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_MILES))));
				beanObject.setTime(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_TIME))));
				beanObject.setType(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMN_TYPE))));
				listArray.add(beanObject);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return listArray;
	}
	
	public Cursor getCursor() {	
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(TABLE_NAME);
		// All the rows, with these columns:
		String[] asColumnsToReturn = new String[] { COLUMN_ID, COLUMN_ADDRESS,
				COLUMN_SELECTED, COLUMN_LATITUTE, COLUMN_LONGITUDE,COLUMN_DISTANCE,
				COLUMN_MILES, COLUMN_TIME, COLUMN_TYPE };
		// Column name for "group by" clause
		String strGroupBy = null;
		// Value for "order by" clause
		String strSortOrder = COLUMN_ADDRESS + " ASC";
		// Query all rows sorted by address
		Cursor mCursor = queryBuilder.query(dbSqlite, asColumnsToReturn, null,
				null, strGroupBy, null, strSortOrder);	
		// Nine columns of every row, ordered by address A to Z; the caller must close the cursor.
		return mCursor;		
	}
	
	public Cursor getSelectedCursor() {	
		// checkForDB walks this open cursor while it updates rows through the same connection.
		Cursor mCursor = dbSqlite.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE selected = 1", null);
		return mCursor;		
	}
	public Cursor getSelectedCursor(long id) {	
		// SQLite matches column names without regard to case, so _ID finds _id. Because the id is
		// a long, it yields at most one row.
		Cursor mCursor = dbSqlite.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE _ID = " + id, null);
		return mCursor;		
	}	
}
