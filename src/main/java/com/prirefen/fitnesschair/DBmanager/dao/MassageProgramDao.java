package com.prirefen.fitnesschair.DBmanager.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.prirefen.fitnesschair.DBmanager.DBHelper;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.data.MassageProgram;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's downloadable programs as last loaded (table massage_program), in load order.
 */
public class MassageProgramDao {
	private static final String TABLE = "massage_program";
	private static MassageProgramDao instance;

	public static synchronized MassageProgramDao getInstance() {
		if (instance == null) {
			instance = new MassageProgramDao();
		}
		return instance;
	}

	/** Stores the program and gives it its new row id. */
	public void add(MassageProgram program) {
		program.setId((int) DBHelper.getDatabase().insert(TABLE, null, toValues(program)));
	}

	public void update(MassageProgram program) {
		DBHelper.getDatabase().update(TABLE, toValues(program), "_id=?",
				new String[] { String.valueOf(program.getId()) });
	}

	public void deleteAll() {
		DBHelper.getDatabase().delete(TABLE, null, null);
	}

	public List<MassageProgram> getAllMassageProgram() {
		return find(null, null);
	}

	/** The programs installed on the chair. */
	public List<MassageProgram> findDownloadMassage() {
		return find("isDownload=?", new String[] { "1" });
	}

	/** The program with this id, or null. */
	public MassageProgram findByProgramId(String programId) {
		List<MassageProgram> programs = find("programId=?",
				new String[] { programId });
		return programs.size() == 0 ? null : programs.get(0);
	}

	/**
	 * The program in the chair's slot 0..3 (the id the chair reported for it), or null.
	 */
	public MassageProgram findProgramBySlotIndex(int slot) {
		return findByProgramId(String.valueOf(MyConstant.netMassageIds[slot]));
	}

	private List<MassageProgram> find(String selection, String[] args) {
		List<MassageProgram> programs = new ArrayList<MassageProgram>();
		Cursor c = DBHelper.getDatabase().query(TABLE, null, selection, args,
				null, null, "_id");
		while (c.moveToNext()) {
			MassageProgram p = new MassageProgram();
			p.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
			p.setProgramId(c.getString(c.getColumnIndexOrThrow("programId")));
			p.setName(c.getString(c.getColumnIndexOrThrow("name")));
			p.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
			p.setImageUrl(c.getString(c.getColumnIndexOrThrow("imageUrl")));
			p.setBinUrl(c.getString(c.getColumnIndexOrThrow("binUrl")));
			p.setUserId(c.getString(c.getColumnIndexOrThrow("userId")));
			p.setPressure(c.getInt(c.getColumnIndexOrThrow("pressure")));
			p.setSpeed(c.getInt(c.getColumnIndexOrThrow("speed")));
			p.setPower(c.getInt(c.getColumnIndexOrThrow("power")));
			p.setWidth(c.getInt(c.getColumnIndexOrThrow("width")));
			p.setIsDownload(c.getInt(c.getColumnIndexOrThrow("isDownload")));
			p.setCommandId(c.getInt(c.getColumnIndexOrThrow("commandId")));
			programs.add(p);
		}
		c.close();
		return programs;
	}

	private ContentValues toValues(MassageProgram p) {
		ContentValues v = new ContentValues();
		v.put("programId", p.getProgramId());
		v.put("name", p.getName());
		v.put("description", p.getDescription());
		v.put("imageUrl", p.getImageUrl());
		v.put("binUrl", p.getBinUrl());
		v.put("userId", p.getUserId());
		v.put("pressure", p.getPressure());
		v.put("speed", p.getSpeed());
		v.put("power", p.getPower());
		v.put("width", p.getWidth());
		v.put("isDownload", p.getIsDownload());
		v.put("commandId", p.getCommandId());
		return v;
	}
}
