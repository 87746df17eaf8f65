package com.prirefen.fitnesschair.DBmanager.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.prirefen.fitnesschair.DBmanager.DBHelper;
import com.prirefen.fitnesschair.data.Plan;

import java.util.ArrayList;
import java.util.List;

/**
 * The timed plans (table plan), in the order they were added.
 */
public class PlanDao {
	private static final String TABLE = "plan";
	private static PlanDao instance;

	public static synchronized PlanDao getInstance() {
		if (instance == null) {
			instance = new PlanDao();
		}
		return instance;
	}

	/** Stores the plan and gives it its new row id. */
	public void add(Plan plan) {
		plan.setId((int) DBHelper.getDatabase().insert(TABLE, null, toValues(plan)));
	}

	public void update(Plan plan) {
		DBHelper.getDatabase().update(TABLE, toValues(plan), "_id=?",
				new String[] { String.valueOf(plan.getId()) });
	}

	public void delete(Plan plan) {
		DBHelper.getDatabase().delete(TABLE, "_id=?",
				new String[] { String.valueOf(plan.getId()) });
	}

	public void deleteAll() {
		DBHelper.getDatabase().delete(TABLE, null, null);
	}

	/** Every plan not marked deleted (status 2). */
	public List<Plan> findPlanWithoutDelete() {
		return find("status<>?", new String[] { "2" });
	}

	public List<Plan> findPlanByStatus(int status) {
		return find("status=?", new String[] { String.valueOf(status) });
	}

	private List<Plan> find(String selection, String[] args) {
		List<Plan> plans = new ArrayList<Plan>();
		Cursor c = DBHelper.getDatabase().query(TABLE, null, selection, args,
				null, null, "_id");
		while (c.moveToNext()) {
			Plan p = new Plan();
			p.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
			p.setPlanId(c.getString(c.getColumnIndexOrThrow("planId")));
			p.setMassageName(c.getString(c.getColumnIndexOrThrow("massageName")));
			p.setMassageProgramId(c.getString(c.getColumnIndexOrThrow("massageProgramId")));
			p.setTime(c.getString(c.getColumnIndexOrThrow("ptime")));
			p.setRepeat(c.getString(c.getColumnIndexOrThrow("days")));
			p.setIsOpen(c.getInt(c.getColumnIndexOrThrow("isOpen")));
			p.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
			plans.add(p);
		}
		c.close();
		return plans;
	}

	private ContentValues toValues(Plan p) {
		ContentValues v = new ContentValues();
		v.put("planId", p.getPlanId());
		v.put("massageName", p.getMassageName());
		v.put("massageProgramId", p.getMassageProgramId());
		v.put("ptime", p.getTime());
		v.put("days", p.getRepeat());
		v.put("isOpen", p.getIsOpen());
		v.put("status", p.getStatus());
		return v;
	}
}
