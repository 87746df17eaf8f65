/*
 * Keeps per-program usage counts in SharedPreferences and reconciles them with the server. Each
 * entry is keyed by the massage id and holds "name,count"; addMassageCount writes entries, and
 * getMassageCount and getAllMassageCount parse them back. updateMassageCount downloads the
 * server's counts, keeps the larger count for ids already stored, adds ids missing locally, and
 * then has commitMassageCount upload the whole local set. The preferences file is reopened on each
 * call with MyConstant.Uid in its name, so reads and writes go to whichever user id is set at the
 * time of the call.
 */
package com.prirefen.fitnesschair.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.network.api.ApiRquest;
import com.network.api.HttpException;
import com.network.api.RequestListener;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.data.MassageCount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MassageCountManager {
	static MassageCountManager countManager = null;
	public ApiRquest apiRquest;
	Context context;
	private SharedPreferences countSharedPre;
	private SharedPreferences.Editor editor;
	List<MassageCount> netCounts = new ArrayList<MassageCount>();// 从服务器获取的使用次数，包括总的
	List<MassageCount> localCounts = new ArrayList<MassageCount>();// 本地更新

	private MassageCountManager(Context context) {
		this.context = context;
		apiRquest = new ApiRquest(context);
		// Loads the stored entries once here; updateMassageCount reloads them before it merges.
		localCounts = getAllMassageCount();
	}

	/**
	 * Creates the instance on the first call with that call's Context; later calls return it and
	 * ignore their Context.
	 */
	public static MassageCountManager getInstance(Context context) {
		if (countManager == null) {
			countManager = new MassageCountManager(context);

		}
		return countManager;
	}

	/**
	 * Returns 0 when the id is absent or the part after the last comma is not an integer. For
	 * example, "Relax,5" gives 5, and "Rest, relax,5" gives 5 too.
	 */
	public int getMassageCount(String massageId) {
		countSharedPre = context.getSharedPreferences(MyConstant.Uid + "count",
				context.MODE_PRIVATE);
		int count = 0;
		try {
			// stored value format: "name,count"
			String value = countSharedPre.getString(massageId, "");
			count = Integer.valueOf(value.substring(value.lastIndexOf(",") + 1));
		} catch (Exception e) {
		}
		return count;

	}

	/**
	 * Overwrites any earlier entry for the id. Readers take the part after the last comma as the
	 * count, so a name may contain commas.
	 */
	public void addMassageCount(MassageCount massageCount) {
		countSharedPre = context.getSharedPreferences(MyConstant.Uid + "count",
				context.MODE_PRIVATE);
		editor = countSharedPre.edit();
		Log.e("massage", massageCount.getMassageName() + ","
				+ massageCount.getCount() + " " + massageCount.getMassageId());
		editor.putString(massageCount.getMassageId(),
				massageCount.getMassageName() + "," + massageCount.getCount());
		editor.commit();

	}

	/**
	 * Returns the position of the id in localCounts, or -1 when absent; the position is read back
	 * from localCounts at once, so the list must not change between the two.
	 */
	public int isHaveCount(String massageId) {
		for (int i = 0; i < localCounts.size(); i++) {
			if (localCounts.get(i).getMassageId().equals(massageId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Builds one MassageCount per stored key by splitting the value at its last comma: key "12"
	 * with value "Rest, relax,5" gives id "12", name "Rest, relax" and count 5. An empty
	 * preferences file gives an empty list.
	 */
	public List<MassageCount> getAllMassageCount() {
		countSharedPre = context.getSharedPreferences(MyConstant.Uid + "count",
				context.MODE_PRIVATE);
		List<MassageCount> defaultCounts = new ArrayList<MassageCount>();
		Map<String, ?> prefs = countSharedPre.getAll();
		if (prefs != null) {
			for (String detailkey : prefs.keySet()) {
				String result = countSharedPre.getString(detailkey, null);
				int cut = result.lastIndexOf(",");
				MassageCount preCount = new MassageCount();
				preCount.setCount(Integer.valueOf(result.substring(cut + 1)));
				preCount.setMassageId(detailkey);
				preCount.setMassageName(result.substring(0, cut));
				defaultCounts.add(preCount);
			}
		}
		return defaultCounts;

	}

	/**
	 * A server count replaces the local one only when it is strictly larger: local 4 and server 6
	 * stores 6, while local 6 and server 4 keeps 6, so this merge never lowers a stored count. The
	 * error and exception callbacks do nothing, so a failed download also means no upload.
	 */
	public void updateMassageCount() {
		apiRquest.getMassageCount(new RequestListener() {

			@Override
			public void onException(HttpException arg0) {

			}

			@Override
			public void onError(String arg0) {

			}

			@Override
			public void onComplete(String response) {
				Log.e("获取用户使用次数", response);
				try {

					JSONObject jsonResponse = new JSONObject(response);
					JSONArray countList = jsonResponse.getJSONArray("result");
					netCounts.clear(); // this reply's counts only (the uid may have changed)
					for (int i = 0; i < countList.length(); i++) {
						// 使用次数
						MassageCount count = new MassageCount();
						count.setCount(countList.getJSONObject(i).getInt(
								"count"));
						count.setMassageId(countList.getJSONObject(i)
								.getString("programId"));
						count.setMassageName(countList.getJSONObject(i)
								.getString("name"));
						netCounts.add(count);
					}
					// Reloaded so the merge compares against what is stored now rather than what
					// the constructor read.
					localCounts = getAllMassageCount();
					for (int i = 0; i < netCounts.size(); i++) {
						int position = isHaveCount(netCounts.get(i)
								.getMassageId());
						if (position != -1)// 有
						{
							if (netCounts.get(i).getCount() > localCounts.get(
									position).getCount()) {
								addMassageCount(netCounts.get(i));
							}
						} else {
							addMassageCount(netCounts.get(i));
						}
					}
					// 将本地更新到服务器
					commitMassageCount();
				} catch (JSONException e) {
					e.printStackTrace();
					// The upload still runs when the reply cannot be parsed, so the local counts
					// reach the server even without a merge.
					commitMassageCount();
				}
			}
		});

	}

	/**
	 * Sends every stored entry, re-read from preferences at call time; the reply is only logged.
	 */
	public void commitMassageCount() {
		apiRquest.setMassageCount(getAllMassageCount(), new RequestListener() {

			@Override
			public void onException(HttpException arg0) {

			}

			@Override
			public void onError(String arg0) {

			}

			@Override
			public void onComplete(String response) {
				Log.e("上传用户使用次数", response);
			}
		});

	}

}
