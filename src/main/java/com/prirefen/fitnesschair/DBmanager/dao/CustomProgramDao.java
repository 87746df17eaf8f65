package com.prirefen.fitnesschair.DBmanager.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.prirefen.fitnesschair.DBmanager.DBHelper;
import com.prirefen.fitnesschair.data.CustomMassage;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own programs (table custom_program), in the order they were added.
 */
public class CustomProgramDao {
	private static final String TABLE = "custom_program";
	private static CustomProgramDao instance;

	public static synchronized CustomProgramDao getInstance() {
		if (instance == null) {
			instance = new CustomProgramDao();
		}
		return instance;
	}

	/** Stores the program and gives it its new row id. */
	public void add(CustomMassage custom) {
		custom.setId((int) DBHelper.getDatabase().insert(TABLE, null, toValues(custom)));
	}

	/** By row id, or by the server's id once it has one (each sync stores the rows anew). */
	public void update(CustomMassage custom) {
		DBHelper.getDatabase().update(TABLE, toValues(custom), "_id=? OR (programId<>0 AND programId=?)",
				new String[] { String.valueOf(custom.getId()), String.valueOf(custom.getProgramId()) });
	}

	public void delete(CustomMassage custom) {
		DBHelper.getDatabase().delete(TABLE, "_id=?",
				new String[] { String.valueOf(custom.getId()) });
	}

	public void deleteAll() {
		DBHelper.getDatabase().delete(TABLE, null, null);
	}

	/** Drops the rows that hold no change still to be sent (status 0). */
	public void deleteSynced() {
		DBHelper.getDatabase().delete(TABLE, "status=?", new String[] { "0" });
	}

	/** Whether a stored row has this server id. */
	public boolean hasProgramId(int programId) {
		Cursor c = DBHelper.getDatabase().query(TABLE, null, "programId=?",
				new String[] { String.valueOf(programId) }, null, null, null);
		boolean has = c.getCount() > 0;
		c.close();
		return has;
	}

	public List<CustomMassage> getAllCustomProgram() {
		return find(null, null);
	}

	public List<CustomMassage> findCustomProgramByStatus(int status) {
		return find("status=?", new String[] { String.valueOf(status) });
	}

	private List<CustomMassage> find(String selection, String[] args) {
		List<CustomMassage> customs = new ArrayList<CustomMassage>();
		Cursor c = DBHelper.getDatabase().query(TABLE, null, selection, args,
				null, null, "_id");
		while (c.moveToNext()) {
			CustomMassage m = new CustomMassage(
					c.getString(c.getColumnIndexOrThrow("name")),
					c.getInt(c.getColumnIndexOrThrow("useTime")),
					c.getInt(c.getColumnIndexOrThrow("useAim")),
					c.getInt(c.getColumnIndexOrThrow("keyPart")),
					c.getInt(c.getColumnIndexOrThrow("massageType")),
					c.getInt(c.getColumnIndexOrThrow("massagePreference")),
					c.getInt(c.getColumnIndexOrThrow("speed")),
					c.getInt(c.getColumnIndexOrThrow("pressure")),
					c.getInt(c.getColumnIndexOrThrow("power")),
					c.getInt(c.getColumnIndexOrThrow("width")),
					c.getInt(c.getColumnIndexOrThrow("status")));
			m.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
			m.setProgramId(c.getInt(c.getColumnIndexOrThrow("programId")));
			customs.add(m);
		}
		c.close();
		return customs;
	}

	private ContentValues toValues(CustomMassage m) {
		ContentValues v = new ContentValues();
		v.put("programId", m.getProgramId());
		v.put("name", m.getName());
		v.put("useTime", m.getUseTime());
		v.put("useAim", m.getUseAim());
		v.put("keyPart", m.getKeyPart());
		v.put("massageType", m.getMassageType());
		v.put("massagePreference", m.getMassagePreference());
		v.put("speed", m.getSpeed());
		v.put("pressure", m.getPressure());
		v.put("power", m.getPower());
		v.put("width", m.getWidth());
		v.put("status", m.getStatus());
		return v;
	}
}
