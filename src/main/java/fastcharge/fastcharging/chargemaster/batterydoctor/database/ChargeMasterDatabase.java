/*
 * Keeps the app's settings as one row in a single SQLite table, with one column per setting name.
 * onCreate creates that table and seeds the row with defaults. Each setter updates one column of
 * the row with _id 1, and each getter reads one column back. Booleans are stored as the text
 * "true" or "false". The constructor must run getReadableDatabase before opening its own
 * connection by path, so the file and table exist before any get or set call.
 */
package fastcharge.fastcharging.chargemaster.batterydoctor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

public class ChargeMasterDatabase extends SQLiteOpenHelper {
	/**
	 * Static, so every instance shares it, and each constructor call overwrites it with the same
	 * directory path.
	 */
	private static String databasePath = "";
	/**
	 * Second connection, opened directly by file path; all getters and setters go through it
	 * rather than through the helper's own connection.
	 */
	private SQLiteDatabase database;
	/**
	 * Raising this number makes the helper call onUpgrade, which wipes every stored setting and
	 * restores the defaults.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * If anything here throws, the exception is only logged, so database can stay null; later
	 * setters then return -1 and getters return their fallback values.
	 */
	public ChargeMasterDatabase(Context _context) {
		super (_context, "charge_master_v_1.db", null,	DATABASE_VERSION);
		try {
			if (Build.VERSION.SDK_INT >= 4.2)
				databasePath = _context.getApplicationInfo().dataDir
						+ "/databases/";
			else
				databasePath = "/data/data/" + _context.getPackageName()
						+ "/databases/";
			
			// Lets the helper create the file and table through onCreate, or upgrade them, before
			// the direct open below; on a first launch, opening by path would otherwise find no
			// file.
			getReadableDatabase();
			database = SQLiteDatabase.openDatabase(databasePath + "charge_master_v_1.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			
			Log.i("db.log", "MyDataBase OK");

		} catch (Exception e) {

			Log.i("db.log", "Exception = " + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Takes the database as a parameter because it runs from onCreate, before the field is
	 * assigned. In a freshly created table the row gets _id 1, which every setter targets. Returns
	 * the new row id, or -1 if the insert fails.
	 */
	public long insertDefaultValues(SQLiteDatabase database) {
		Log.i("db.log", "MyDataBase setStaticValue OK");
		ContentValues values = new ContentValues();
		
		// default values
		values.put("KEY_SHOW_ADS_SPLASH", "false");
		// Boolean settings are text so that getBooleanValue can match them with "true".equals.
		values.put("KEY_FAST_CHARGE_ENABLE", "false");
		values.put("KEY_TEMP_UNIT_C", "true");
		values.put("KEY_SHOW_RATE_DIALOG", "false");
		values.put("KEY_FAST_CHARGE_STARTED", "false");
		values.put("KEY_FAST_APP_STARTED", "false");
		values.put("KEY_SHOW_HISTORY_CHARGING_POPUP", "false");
		values.put("KEY_LANGUAGE_LOCATION_DEFAULT", "N/A");
		values.put("KEY_LANGUAGE_LOCATION", "N/A");
		values.put("KEY_FAST_CHARGE_SETTING_ENABLE_WIFI", "true");
		values.put("KEY_FAST_CHARGE_SETTING_ENABLE_SYNC", "false");
		values.put("KEY_FAST_CHARGE_SETTING_ENABLE_BLUETOOTH", "false");
		values.put("KEY_FAST_CHARGE_SETTING_ENABLE_AUTO_BRIGHTNESS", "true");
		values.put("KEY_FAST_CHARGE_SETTING_FULL_CHARGE_REMINDER", "true");
		// Numeric settings start at 0 and are meant to be read through getLongValue.
		values.put("KEY_TIME_FAST_CHARGE_OPTIMIZE", 0);
		values.put("KEY_TIME_OPTIMIZE", 0);
		values.put("KEY_IS_REALLY_FULL", "false");
		values.put("KEY_IS_CHARGING", "false");
		// Text settings with no data yet hold the placeholder "No record" rather than SQL NULL.
		values.put("KEY_CHARGING_MODE", "No record");
		values.put("KEY_LAST_CHARGING_MODE", "No record");
		values.put("KEY_DURATION", "No record");
		values.put("KEY_DURATION_FULL_CHARGE", "No record");
		values.put("KEY_TIME_OVERCHARGED", "No record");
		values.put("KEY_QUANTITY", "No record");
		values.put("KEY_TIME_START", 0);
		values.put("KEY_LEVEL_START_CHARGE", 0);
		values.put("KEY_TIME_REALLY_FULL", 0);
		values.put("KEY_STATUS_HEALTHY", 0);
		values.put("KEY_STATUS_NORMAL", 0);
		values.put("KEY_STATUS_OVER", 0);
		values.put("KEY_STATUS_OVER", 0);
		// static value
		values.put("KEY_STATIC_VALUE_FLOAT_1", 0);
		values.put("KEY_STATIC_VALUE_FLOAT_2", 0);
		values.put("KEY_STATIC_VALUE_FLOAT_3", 0);
		values.put("KEY_STATIC_VALUE_FLOAT_4", 0);
		values.put("KEY_STATIC_VALUE_FLOAT_5", 0);

		// These hold the four-letter text "NULL", so getStringValue returns that string, not a
		// Java null.
		values.put("KEY_STATIC_VALUE_STRING_1", "NULL");
		values.put("KEY_STATIC_VALUE_STRING_2", "NULL");
		values.put("KEY_STATIC_VALUE_STRING_3", "NULL");
		values.put("KEY_STATIC_VALUE_STRING_4", "NULL");
		values.put("KEY_STATIC_VALUE_STRING_5", "NULL");

		values.put("KEY_STATIC_VALUE_BOOLEAN_1", "false");
		values.put("KEY_STATIC_VALUE_BOOLEAN_2", "false");
		values.put("KEY_STATIC_VALUE_BOOLEAN_3", "false");
		values.put("KEY_STATIC_VALUE_BOOLEAN_4", "false");
		values.put("KEY_STATIC_VALUE_BOOLEAN_5", "false");

		return database.insert("static_value", null,
				values);
	}

	/**
	 * The key becomes a column name in the UPDATE, so it must be one of the columns from onCreate.
	 * Returns the number of rows changed (1 when row 1 exists, 0 when it does not), or -1 when an
	 * exception is thrown.
	 */
	public long setLongValue(String key, long value) {
		long rs = -1;
		try {
			ContentValues values = new ContentValues();

			values.put(key, value);
			// 1 + "" produces the bind argument "1", which selects the single settings row.
			rs = database.update("static_value",
					values, "_id=?", new String[] { 1 + "" });

		} catch (Exception e) {
			rs = -1;
			e.printStackTrace();
		}
		return rs;

	}

	/**
	 * A null value is written as SQL NULL, and getStringValue then returns null for that key.
	 */
	public long setStringValue(String key, String value) {
		long rs = -1;
		try {
			ContentValues values = new ContentValues();
			values.put(key, value);
			rs = database.update("static_value",
					values, "_id=?", new String[] { 1 + "" });
		} catch (Exception e) {
			rs = -1;
			e.printStackTrace();
		}
		return rs;

	}

	public long setBooleanValue(String key, boolean value) {
		long rs = -1;
		try {
			ContentValues values = new ContentValues();
			// value + "" turns true into "true", the same text the defaults use.
			values.put(key, value + "");
			rs = database.update("static_value",
					values, "_id=?", new String[] { 1 + "" });
		} catch (Exception e) {
			rs = -1;
			e.printStackTrace();
		}
		return rs;

	}

	/**
	 * Reads every row and keeps the value from the last one; with only the seeded row, that is row
	 * 1. Returns null if the table is empty or the query fails.
	 */
	public String getStringValue(String key) {
		String rs = null;
		Cursor cursor = null;
		try {
			cursor = database.query("static_value",
					null, null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					rs = cursor.getString(cursor.getColumnIndex(key));
				}
			}

		} catch (Exception w) {
			w.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					rs = null;
				}
			}
		}
		return rs;
	}

	/**
	 * getLong converts the stored number, so a float column holding 0 yields 0. The method falls
	 * back to 0 on an empty table or an error.
	 */
	public long getLongValue(String key) {
		long rs = 0;
		Cursor cursor = null;
		try {
			cursor = database.query("static_value",
					null, null, null, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					rs = cursor.getLong(cursor.getColumnIndex(key));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception w) {
					rs = 0;
					w.printStackTrace();
				}

			}
		}

		return rs;
	}

	/**
	 * Returns true only when the stored text is exactly "true"; any other text, null, an empty
	 * table or an exception gives false.
	 */
	public boolean getBooleanValue(String key) {
		Cursor cursor = null;
		String rs = "false";
		try {
			cursor = database.query("static_value",
					null, null, null, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					rs = cursor.getString(cursor.getColumnIndex(key));
				}
			}
		} catch (Exception e) {
			rs = "false";
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					rs = "false";
				}
			}
		}
		// a missing (null) value counts as false
		return "true".equals(rs);
	}

	/**
	 * Closes the direct connection first and then the helper's own connection; after this call,
	 * getters fall back to their defaults.
	 */
	public void closeDatabase() {
		if (database != null)
			database.close();
		close();
	}

	@Override
	public void onCreate(SQLiteDatabase _db) {

		// The type name "String" matches none of SQLite's affinity keywords, so those columns get
		// NUMERIC affinity; non-numeric text such as "true" or "No record" is still kept as text.
		_db.execSQL("create table static_value("
				+ "_id integer primary key autoincrement,"
				+ "KEY_STATIC_VALUE_FLOAT_1 float, KEY_STATIC_VALUE_FLOAT_2 float, "
				+ "KEY_STATIC_VALUE_FLOAT_3 float, KEY_STATIC_VALUE_FLOAT_4 float, "
				+ "KEY_STATIC_VALUE_FLOAT_5 float, "
				+ "KEY_STATIC_VALUE_STRING_5 String, "
				+ "KEY_STATIC_VALUE_STRING_4 String, "
				+ "KEY_STATIC_VALUE_STRING_3 String, "
				+ "KEY_STATIC_VALUE_STRING_2 String, "
				+ "KEY_STATIC_VALUE_STRING_1 String, "
				+ "KEY_STATIC_VALUE_BOOLEAN_5 String, "
				+ "KEY_STATIC_VALUE_BOOLEAN_4 String, "
				+ "KEY_STATIC_VALUE_BOOLEAN_3 String, "
				+ "KEY_STATIC_VALUE_BOOLEAN_2 String, "
				+ "KEY_STATIC_VALUE_BOOLEAN_1 String, "
				+ "KEY_DURATION String, "
				+ "KEY_STATUS_NORMAL float, "
				+ "KEY_TIME_OVERCHARGED String, "
				+ "KEY_STATUS_HEALTHY float, "
				+ "KEY_STATUS_OVER float, "
				+ "KEY_QUANTITY String, "
				+ "KEY_DURATION_FULL_CHARGE String, "
				+ "DURATION_FULL_CHARGE String, "
				+ "KEY_LAST_CHARGING_MODE String, "
				+ "KEY_TIME_REALLY_FULL float, "
				+ "KEY_IS_REALLY_FULL String, "
				+ "KEY_LEVEL_START_CHARGE float, "
				+ "KEY_CHARGING_MODE String, "
				+ "KEY_TIME_START float, "
				+ "KEY_IS_CHARGING String, "
				+ "KEY_TIME_FAST_CHARGE_OPTIMIZE float, "
				+ "KEY_FAST_CHARGE_SETTING_FULL_CHARGE_REMINDER String, "
				+ "KEY_FAST_CHARGE_SETTING_ENABLE_AUTO_BRIGHTNESS String, "
				+ "KEY_FAST_CHARGE_SETTING_ENABLE_BLUETOOTH String,"
				+ "KEY_FAST_CHARGE_SETTING_ENABLE_SYNC String, "
				+ "KEY_FAST_CHARGE_SETTING_ENABLE_WIFI String, "
				+ "KEY_LANGUAGE_LOCATION String, "
				+ "KEY_LANGUAGE_LOCATION_DEFAULT String, "
				+ "KEY_SHOW_HISTORY_CHARGING_POPUP String, "
				+ "KEY_FAST_APP_STARTED String, "
				+ "KEY_FAST_CHARGE_STARTED String, "
				+ "KEY_SHOW_RATE_DIALOG String, "
				+ "KEY_SHOW_ADS_SPLASH String, "
				+ "KEY_FAST_CHARGE_ENABLE String, "
				+ "KEY_TEMP_UNIT_C String, "
				+ "KEY_TIME_OPTIMIZE float)");
		// Seeds the row right after creating the table, so setters, which only update and never
		// insert, have a row to change.
		insertDefaultValues(_db);
	}

	/**
	 * Upgrading keeps no data; the table is rebuilt and reseeded through onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
		// Drop table & create new one
		_db.execSQL("DROP TABLE IF EXISTS static_value");
		onCreate(_db);
	}

}
