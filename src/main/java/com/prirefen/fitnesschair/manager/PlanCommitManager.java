/*
 * Synchronises massage plans between the local PlanDao table and the server, one round every 30
 * seconds while started. A round snapshots local plans by status, fetches the server list into
 * netPlan, then runs a callback chain: commitAddPlan, commitUpdatePlan, commitDeletePlan and
 * finally updateLocalPlan, which replaces the local table with the server's list and calls the
 * finish listener. A step that sends a request moves on only from that request's success callback,
 * so an error or exception ends that round's chain at that point. The plan lists, netPlan and
 * apiRquest are static and shared by every instance.
 */
package com.prirefen.fitnesschair.manager;

import android.content.Context;
import android.util.Log;

import com.network.api.ApiRquest;
import com.network.api.HttpException;
import com.network.api.RequestListener;
import com.prirefen.fitnesschair.DBmanager.dao.PlanDao;
import com.prirefen.fitnesschair.data.Plan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanCommitManager {
	private static final String TAG = "responseData";
	public static PlanCommitManager planCommitManager = null;
	private static ApiRquest apiRquest;
	
	private static List<Plan> netPlan = new ArrayList<Plan>();
	private static List<Plan> updatePlan = new ArrayList<Plan>();
	private static List<Plan> addPlan = new ArrayList<Plan>();
	private static List<Plan> deletePlan = new ArrayList<Plan>();
	/**
	 * Called after updateLocalPlan has stored the server's list; it is not called when that
	 * request fails or its reply cannot be parsed.
	 */
	public interface LoadFinishLinstener
	{
		public void loadfinish();
	}
	LoadFinishLinstener finishLinstener;
	public LoadFinishLinstener getFinishLinstener() {
		return finishLinstener;
	}

	public void setFinishLinstener(LoadFinishLinstener finishLinstener) {
		this.finishLinstener = finishLinstener;
	}
	
	
	/**
	 * Read by the loop before each round; clearing it lets the current sleep finish and then ends
	 * the loop.
	 */
	boolean isStart;
	PlanDao planDao = PlanDao.getInstance();

	public static PlanCommitManager getInstance(Context context) {
		if (planCommitManager == null) {
			planCommitManager = new PlanCommitManager(context);
		}
		return planCommitManager;
	}

	/**
	 * Also sets the static apiRquest, so creating a second instance replaces the one the singleton
	 * uses.
	 */
	public PlanCommitManager(Context context) {
		apiRquest = new ApiRquest(context);
		
	}


	
	/**
	 * Starts a round. The three lists are fixed here, and the rest of the chain walks only them.
	 */
	public void getPlanList() {
		// local status: 1 = updated, 2 = deleted, 3 = added
		updatePlan = planDao.findPlanByStatus(1);
		deletePlan = planDao.findPlanByStatus(2);
		addPlan = planDao.findPlanByStatus(3);
		
		apiRquest.getPlan(new RequestListener() {

			@Override
			public void onException(HttpException arg0) {
			}

			@Override
			public void onError(String arg0) {
			}

			@Override
			public void onComplete(String response) {
				Log.e(TAG, "计划列表" + response);
				try {

					JSONObject jsonResponse = new JSONObject(response);

					JSONArray planList;
					// A reply without a "result" array, or a plan missing any parsed field, throws
					// and ends the round before anything is sent.
					planList = jsonResponse.getJSONArray("result");
					netPlan.clear(); // this round's server list only
					for (int i = 0; i < planList.length(); i++) {
						JSONObject jsonPlan = planList.getJSONObject(i);
						Plan plan = new Plan();
						plan.setMassageName(jsonPlan.getString("massageName"));
						plan.setMassageProgramId(jsonPlan.getString("massageProgramId"));
						plan.setPlanId(jsonPlan.getString("planId"));
						plan.setRepeat(jsonPlan.getString("days"));
						plan.setTime(jsonPlan.getString("ptime"));
						plan.setIsOpen(jsonPlan.getInt("isOpen"));
						netPlan.add(plan);
					}

					// 将本地更新到服务器
					commitAddPlan(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Update step number count: a plan the server still lists, matched by planId, is sent and,
	 * once acknowledged, stored with status 0; a plan the server no longer lists is dropped
	 * locally instead. Example: with two updates, the first listed and the second not, one request
	 * is sent, then the second is deleted locally, then commitDeletePlan(0) runs.
	 */
	public void commitUpdatePlan(final int count)
	{
		if(count<updatePlan.size())
		{
			final Plan plan = updatePlan.get(count);
			if(isHavePlan(plan.getPlanId()))
			{
				apiRquest.updatePlan(plan, new RequestListener(){
					@Override
					public void onException(HttpException arg0) {
					}

					@Override
					public void onError(String arg0) {
					}

					@Override
					public void onComplete(String response) {
						Log.e(TAG,"更新计划"+response);
						plan.setStatus(0);
						planDao.update(plan);
						commitUpdatePlan(count+1);
					}
					
				});
			}else {
				// The server has no copy to update, so the local edit is discarded rather than
				// sent.
				planDao.delete(plan);
				commitUpdatePlan(count+1);
			}
		}else {
			commitDeletePlan(0);
		}
	}
	/**
	 * Same pattern for deletions: the server delete is sent only when netPlan still holds the
	 * planId, the local row is removed in both cases, and past the end the chain moves to
	 * updateLocalPlan.
	 */
	public void commitDeletePlan(final int count)
	{
		if(count<deletePlan.size())
		{
			final Plan plan = deletePlan.get(count);
			if(isHavePlan(plan.getPlanId()))
			{
				apiRquest.deletePlan(plan, new RequestListener(){
	
					@Override
					public void onException(HttpException arg0) {
					}
	
					@Override
					public void onError(String arg0) {
					}
	
					@Override
					public void onComplete(String response) {
						Log.e(TAG,"删除计划"+response);
						planDao.delete(plan);
						commitDeletePlan(count+1);
					}
					
				});
			}
			else {
				planDao.delete(plan);
				commitDeletePlan(count+1);
			}
		}else{
			updateLocalPlan();
		}
	}
	
	/**
	 * Fetches the list again instead of reusing netPlan, so the table reflects the adds, updates
	 * and deletes just sent.
	 */
	public void updateLocalPlan()
	{
	
			apiRquest.getPlan(new RequestListener() {
	
				@Override
				public void onException(HttpException arg0) {
				}
	
				@Override
				public void onError(String arg0) {
				}
	
				@Override
				public void onComplete(String response) {
					Log.e(TAG, "更新本地数据库"+response);
					// deleteAll runs before parsing, so if the reply is not valid JSON the table
					// stays empty until a later round succeeds, and the listener is not called.
					planDao.deleteAll();
					try {
	
						JSONObject jsonResponse = new JSONObject(response);
	
						JSONArray planList;
						planList = jsonResponse.getJSONArray("result");
						for (int i = 0; i < planList.length(); i++) {
							JSONObject jsonPlan = planList.getJSONObject(i);
							Plan plan = new Plan();
							plan.setMassageName(jsonPlan.getString("massageName"));
							plan.setMassageProgramId(jsonPlan.getString("massageProgramId"));
							plan.setPlanId(jsonPlan.getString("planId"));
							plan.setRepeat(jsonPlan.getString("days"));
							plan.setTime(jsonPlan.getString("ptime"));
							plan.setIsOpen(jsonPlan.getInt("isOpen"));
							planDao.add(plan);
						}
						if(finishLinstener!=null)
						{
							finishLinstener.loadfinish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
	
		
	
		}
	/**
	 * First step of the chain; once the adds are done it starts commitUpdatePlan(0).
	 */
	public void commitAddPlan(final int count) {
		
			if(count<addPlan.size())
			{
				// Each step keeps the plan it sends, so its callback marks that plan even if a new
				// round has replaced the list.
				final Plan plan = addPlan.get(count);
				apiRquest.addPlan(plan, new RequestListener() {
	
					@Override
					public void onError(String message) {
						
					}
		
					@Override
					public void onException(HttpException exception) {
						
					}
	
					@Override
					public void onComplete(String response) {
						//保存到数据库内
						Log.e(TAG,"添加计划"+response);
						// Stays empty unless the reply carries result.planId, in which case the
						// plan is stored with the id the server assigned.
						String planid = "";
						try {
							planid = new JSONObject(response).getJSONObject(
									"result").getString("planId");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						plan.setPlanId(planid);
						// Status 0 takes the plan off the add list for later rounds.
						plan.setStatus(0);
						planDao.update(plan);
						commitAddPlan(count+1);
					}
				});
			}
			else {
				commitUpdatePlan(0);
			}
			
		
	}

	/**
	 * Each call starts another thread, which runs getPlanList at once and then every 30000 ms (30
	 * s) while isStart stays true.
	 */
	public void startCommitData() {
		isStart = true;
		new Thread(new updateThread()).start();
	}

	public void stopCommitData() {
		isStart = false;
	}

	class updateThread implements Runnable {

		@Override
		public void run() {
			// Sleeps only between rounds; an interrupt is printed and the loop goes on while
			// isStart is true.
			while (isStart) {
				getPlanList();
				try {
					Thread.sleep(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Linear search by planId equality over the server list from the latest getPlanList reply.
	 */
	public boolean isHavePlan(String planId) {
		for (int i = 0; i < netPlan.size(); i++) {
			if (netPlan.get(i).getPlanId().equals(planId)) {
				return true;
			}
		}
		return false;
	}
}
