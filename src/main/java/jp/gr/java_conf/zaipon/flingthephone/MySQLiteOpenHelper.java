/*
 * Opens the score database as a file at the root of external storage. On first open it creates the
 * ranking table with an auto-increment _id, a user text column and a distance real column.
 */
package jp.gr.java_conf.zaipon.flingthephone;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	/*
	 * データベース名
	 */
	private static String DB_NAME = "ponfrisbee.db";
	/**
	 * Built once when the class loads, from the external storage root at that moment; the
	 * constructor uses this path, not DB_NAME.
	 */
	private static final String DB_NAME_sd = Environment.getExternalStorageDirectory()+"/ponfrisbee.db";

	/*
	 * データベースのバージョン
	 */
	private static int DB_VERSION = 1;


	public MySQLiteOpenHelper(Context context) {
		super(context, DB_NAME_sd, null, DB_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this only when the database has no version yet, which is normally
	 * when the file is first created.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// テーブル作成
		db.execSQL("CREATE TABLE IF NOT EXISTS ranking(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,user TEXT, "+
								   " distance REAL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}


}
