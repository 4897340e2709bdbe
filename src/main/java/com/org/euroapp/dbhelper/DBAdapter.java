package com.org.euroapp.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SQLite connection to the bundled database.
 * */

public class DBAdapter extends SQLiteOpenHelper implements DBConstant {

	private SQLiteDatabase mDataBase;
	private Context appContext;
	private static String DB_PATH = "";
	private static int DB_VERSION = 1;

	/**
	 * Every call builds a fresh instance, repeating the existence check and opening another
	 * connection.
	 */
	public static DBAdapter getInstance(Context context) {
		return new DBAdapter(context);
	}

	public DBAdapter(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		try {
			String packageName = context.getPackageName();
			// DB_PATH is static, so all instances share the path written by the latest
			// constructor.
			DB_PATH = "/data/data/" + packageName + "/databases/";
			appContext = context;
			// Copy must come before open, because openDataBase reads the file copyDataBase writes.
			createDataBase();
			openDataBase();
		} catch (Exception e) {
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Without write-ahead logging the database stays in the single file named DB_NAME.
		db.disableWriteAheadLogging();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		mDataBase = db;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() {
		try {
			boolean dbExist = checkDataBase();
			if (dbExist) {
				// do nothing - database already exist
			} else {
				// By calling this method and empty database will be created
				// into the default system path
				// of your application so we are gonna be able to overwrite that
				// database with our database.
				this.getReadableDatabase();
				// The helper has just created an empty file at this path; the copy overwrites it
				// with the asset.
				try {
					copyDataBase();
				} catch (IOException e) {
					throw new Error("Error copying database");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
		try {
			mDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
					SQLiteDatabase.OPEN_READWRITE);
			// Any file that opens counts as existing, whatever tables it holds.
			return mDataBase != null ? true : false;
		} catch (SQLiteException e) {
			// database does't exist yet.
			return mDataBase != null ? true : false;
		} finally {
			// The check only probes for the file; closing here lets copyDataBase overwrite it.
			if (mDataBase != null)
				mDataBase.close();
		}
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder.
	 * */
	private void copyDataBase() throws IOException {
		// Path to the just created empty database
		File dir = new File(DB_PATH);
		dir.mkdirs();
		// Open your local db as the input stream
		InputStream myInput = appContext.getAssets().open(DB_NAME);
		// Path to the just created empty database
		String outFileName = DB_PATH + DB_NAME;
		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		// transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream; the loop also stops on a zero-length read.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	public void openDataBase() {
		// Open the database
		try {
			mDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces mDataBase with the helper's managed connection instead of the directly opened one.
	 */
	public DBAdapter open() throws SQLException {
		mDataBase = getWritableDatabase();
		return this;
	}

	@Override
	public synchronized void close() {
		// The directly opened connection is closed before the helper's own.
		if (mDataBase != null)
			mDataBase.close();
		super.close();
	}

	public long insertIntoTable(String tabelName, ContentValues value) {
		return mDataBase.insert(tabelName, null, value);
		
	}

	public long updateIntoTable(String tableName, ContentValues contentValues,
			String whereClause) {
		// whereClause goes in as written with no bound arguments; null updates every row.
		return mDataBase.update(tableName, contentValues, whereClause, null);
	}

	public Cursor executeRawQuery(String query) {
		return mDataBase.rawQuery(query, null);
	}

	public int deleteFromTable(String tabelName, String whereClause) {
		// A null whereClause deletes every row of the table.
		return mDataBase.delete(tabelName, whereClause, null);
	}
}
