package com.prirefen.fitnesschair.DBmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database, shared by the DAOs. MyApplication calls init when it starts. Every
 * table has the local row id _id; status is 0 synced, 1 edited, 2 deleted, 3 added.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static DBHelper helper;

	private DBHelper(Context context) {
		super(context, "fitnesschair.db", null, 1);
	}

	public static void init(Context context) {
		helper = new DBHelper(context);
	}

	public static SQLiteDatabase getDatabase() {
		return helper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE home_member(_id INTEGER PRIMARY KEY AUTOINCREMENT, memberId INTEGER, name TEXT, sex INTEGER, height TEXT, heightUnit TEXT, birthday TEXT, imageUrl TEXT, status INTEGER DEFAULT 0, isUsing INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE massage_program(_id INTEGER PRIMARY KEY AUTOINCREMENT, programId TEXT, name TEXT, description TEXT, imageUrl TEXT, binUrl TEXT, userId TEXT, pressure INTEGER, speed INTEGER, power INTEGER, width INTEGER, isDownload INTEGER DEFAULT 0, commandId INTEGER)");
		db.execSQL("CREATE TABLE plan(_id INTEGER PRIMARY KEY AUTOINCREMENT, planId TEXT, massageName TEXT, massageProgramId TEXT, ptime TEXT, days TEXT, isOpen INTEGER, status INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE custom_program(_id INTEGER PRIMARY KEY AUTOINCREMENT, programId INTEGER, name TEXT, useTime INTEGER, useAim INTEGER, keyPart INTEGER, massageType INTEGER, massagePreference INTEGER, speed INTEGER, pressure INTEGER, power INTEGER, width INTEGER, status INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
