package com.prirefen.fitnesschair.DBmanager.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.prirefen.fitnesschair.DBmanager.DBHelper;
import com.prirefen.fitnesschair.data.HomeMemeber;

import java.util.ArrayList;
import java.util.List;

/**
 * The family members stored on this phone (table home_member), in the order they were added.
 */
public class HomeMemberDao {
	private static final String TABLE = "home_member";
	private static HomeMemberDao instance;

	public static synchronized HomeMemberDao getInstance() {
		if (instance == null) {
			instance = new HomeMemberDao();
		}
		return instance;
	}

	/** Stores the member and gives it its new row id. */
	public void add(HomeMemeber member) {
		member.setId((int) DBHelper.getDatabase().insert(TABLE, null, toValues(member)));
	}

	public void update(HomeMemeber member) {
		DBHelper.getDatabase().update(TABLE, toValues(member), "_id=?",
				new String[] { String.valueOf(member.getId()) });
	}

	public void delete(HomeMemeber member) {
		DBHelper.getDatabase().delete(TABLE, "_id=?",
				new String[] { String.valueOf(member.getId()) });
	}

	public void deleteAll() {
		DBHelper.getDatabase().delete(TABLE, null, null);
	}

	public List<HomeMemeber> getAllHomeMember() {
		return find(null, null);
	}

	/** Every member not marked deleted (status 2). */
	public List<HomeMemeber> findHomeMemberWithoutDelete() {
		return find("status<>?", new String[] { "2" });
	}

	public List<HomeMemeber> findHomeMemberByStatus(int status) {
		return find("status=?", new String[] { String.valueOf(status) });
	}

	private List<HomeMemeber> find(String selection, String[] args) {
		List<HomeMemeber> members = new ArrayList<HomeMemeber>();
		Cursor c = DBHelper.getDatabase().query(TABLE, null, selection, args,
				null, null, "_id");
		while (c.moveToNext()) {
			HomeMemeber m = new HomeMemeber();
			m.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
			m.setMemberId(c.getInt(c.getColumnIndexOrThrow("memberId")));
			m.setName(c.getString(c.getColumnIndexOrThrow("name")));
			m.setSex(c.getInt(c.getColumnIndexOrThrow("sex")));
			m.setHeight(c.getString(c.getColumnIndexOrThrow("height")));
			m.setHeightUnit(c.getString(c.getColumnIndexOrThrow("heightUnit")));
			m.setBirthdayTime(c.getString(c.getColumnIndexOrThrow("birthday")));
			m.setImageUrl(c.getString(c.getColumnIndexOrThrow("imageUrl")));
			m.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
			m.setUsing(c.getInt(c.getColumnIndexOrThrow("isUsing")) == 1);
			members.add(m);
		}
		c.close();
		return members;
	}

	private ContentValues toValues(HomeMemeber m) {
		ContentValues v = new ContentValues();
		v.put("memberId", m.getMemberId());
		v.put("name", m.getName());
		v.put("sex", m.getSex());
		v.put("height", m.getHeight());
		v.put("heightUnit", m.getHeightUnit());
		v.put("birthday", m.getBirthdayTime());
		v.put("imageUrl", m.getImageUrl());
		v.put("status", m.getStatus());
		v.put("isUsing", m.isUsing() ? 1 : 0);
		return v;
	}
}
