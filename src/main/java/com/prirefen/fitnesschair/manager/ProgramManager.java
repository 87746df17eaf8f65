/*
 * Synchronises user-defined massage programs between CustomProgramDao and the server, one round
 * every 30 seconds while started. getProgramList snapshots local programs by status, loads the
 * server list into netCus, and then chains commitAddProgram, commitUpdateProgram,
 * commitDeleteProgram and updateLocalProgram. A step that sends a request moves on only from that
 * request's success callback, and the error and exception callbacks are empty, so a failed request
 * ends that round's chain at that point. The program lists, netCus and apiRquest are static, so
 * every instance shares them.
 */
package com.prirefen.fitnesschair.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.network.api.ApiRquest;
import com.network.api.HttpException;
import com.network.api.RequestListener;
import com.prirefen.fitnesschair.DBmanager.dao.CustomProgramDao;
import com.prirefen.fitnesschair.data.CustomMassage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramManager {
	private static final String TAG = "responseData";
	public static ProgramManager programManager = null;
	private static ApiRquest apiRquest;
	
	private static List<CustomMassage> netCus = new ArrayList<CustomMassage>();
	private static List<CustomMassage> updateCus = new ArrayList<CustomMassage>();
	private static List<CustomMassage> addCus = new ArrayList<CustomMassage>();
	private static List<CustomMassage> deleteCus = new ArrayList<CustomMassage>();
	
	/**
	 * Checked before each round; stopCommitData clears it, and the loop exits after its current
	 * 30-second sleep.
	 */
	boolean isStart;
	/** Posted to the main thread once the final stage has stored the rows anew. */
	public Runnable reloaded;
	CustomProgramDao customProgramDao = CustomProgramDao.getInstance();

	/**
	 * Creates the instance on the first call only; later calls return it and ignore their Context.
	 */
	public static ProgramManager getInstance(Context context) {
		if (programManager == null) {
			programManager = new ProgramManager(context);
		}
		return programManager;
	}

	/**
	 * Also sets the static apiRquest, replacing it for every instance.
	 */
	public ProgramManager(Context context) {
		apiRquest = new ApiRquest(context);
		
	}


	
	/**
	 * Start of a round; the three status lists are fixed here, and the rest of the chain walks
	 * only them.
	 */
	public void getProgramList() {
		Log.d("error!!!", "shifou");
		// local status: 1 = updated, 2 = deleted, 3 = added
		updateCus = customProgramDao.findCustomProgramByStatus(1);
		deleteCus = customProgramDao.findCustomProgramByStatus(2);
		addCus = customProgramDao.findCustomProgramByStatus(3);
		Log.d("error!!!", "shifou");
		
		apiRquest.loadCustomProgram(new RequestListener() {

			@Override
			public void onException(HttpException arg0) {
			}

			@Override
			public void onError(String arg0) {
			}

			@Override
			public void onComplete(String response) {
				Log.e(TAG, "自定义程序列表" + response);
				try {

					JSONObject jsonResponse = new JSONObject(response);

					JSONArray programList;
					// A reply without a "result" array, or a program missing any of the parsed
					// fields, throws and ends the round before anything is sent.
					programList = jsonResponse.getJSONArray("result");
					netCus.clear(); // this round's server list only
					for (int i = 0; i < programList.length(); i++) {
						JSONObject jsonPrgram = programList.getJSONObject(i);
						CustomMassage cus = new CustomMassage();
						cus.setKeyPart(jsonPrgram.getInt("keyPart"));
						cus.setMassagePreference(jsonPrgram.getInt("messagePerfrence"));
						cus.setMassageType(jsonPrgram.getInt("messageType"));
						cus.setName(jsonPrgram.getString("name"));
						cus.setPower(jsonPrgram.getInt("power"));
						cus.setPressure(jsonPrgram.getInt("pressure"));
						// programId is the key that the update and delete steps match on through
						// isHaveProgram.
						cus.setProgramId(jsonPrgram.getInt("programId"));
						cus.setSpeed(jsonPrgram.getInt("speed"));
						cus.setUseAim(jsonPrgram.getInt("useAim"));
						cus.setUseTime(jsonPrgram.getInt("useTime"));
						cus.setWidth(jsonPrgram.getInt("width"));
						netCus.add(cus);
					}

					// 将本地更新到服务器
					commitAddProgram(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Programs are matched to the server list by programId, so a renamed program is sent. One that
	 * the server no longer holds is deleted locally rather than sent.
	 */
	public void commitUpdateProgram(final int count)
	{
		// When count passes the end, the updates are done and the delete chain starts at 0.
		if(count<updateCus.size())
		{
			final CustomMassage cusProgram = updateCus.get(count);
			if(isHaveProgram(cusProgram.getProgramId()))
			{
				apiRquest.updateCustomProgram(cusProgram, new RequestListener(){
					@Override
					public void onException(HttpException arg0) {
					}

					@Override
					public void onError(String arg0) {
					}

					@Override
					public void onComplete(String response) {
						Log.e(TAG,"更新成员"+response);
						cusProgram.setStatus(0);
						customProgramDao.update(cusProgram);
						commitUpdateProgram(count+1);
					}
					
				});
			}else {
				// The server has no copy to update, so the local row is dropped and the next index
				// follows at once.
				customProgramDao.delete(cusProgram);
				commitUpdateProgram(count+1);
			}
		}else {
			commitDeleteProgram(0);
		}
	}
	/**
	 * Deletion on the server goes through deleteCustomProgram, after the presence check by programId.
	 */
	public void commitDeleteProgram(final int count)
	{
		// Step number count of the delete chain; a program the server still lists is deleted there
		// first and locally only after the server acknowledges it.
		if(count<deleteCus.size())
		{
			final CustomMassage cusProgram = deleteCus.get(count);
			if(isHaveProgram(cusProgram.getProgramId()))
			{
				apiRquest.deleteCustomProgram(cusProgram, new RequestListener(){
	
					@Override
					public void onException(HttpException arg0) {
					}
	
					@Override
					public void onError(String arg0) {
					}
	
					@Override
					public void onComplete(String response) {
						Log.e(TAG,"删除"+response);
						customProgramDao.delete(cusProgram);
						commitDeleteProgram(count+1);
					}
					
				});
			}
			else {
				// Not on the server, so only the local row is removed.
				customProgramDao.delete(cusProgram);
				commitDeleteProgram(count+1);
			}
		}else{
			updateLocalProgram();
		}
	}
	
	/**
	 * Final stage. It clears the synced rows before parsing, so a malformed response leaves only
	 * the pending ones. A row changed since the round began (status 1, 2, 3) stays for the next
	 * round, and the server's copy of it is not stored. Then it posts reloaded.
	 */
	public void updateLocalProgram()
	{
	
			apiRquest.loadCustomProgram(new RequestListener() {
	
				@Override
				public void onException(HttpException arg0) {
				}
	
				@Override
				public void onError(String arg0) {
				}
	
				@Override
				public void onComplete(String response) {
					Log.e(TAG, "更新本地数据库"+response);
					// Runs before the reply is parsed.
					customProgramDao.deleteSynced();
					try {
	
						JSONObject jsonResponse = new JSONObject(response);
	
						JSONArray programList;
						programList = jsonResponse.getJSONArray("result");
						for (int i = 0; i < programList.length(); i++) {
							JSONObject jsonPrgram = programList.getJSONObject(i);
							CustomMassage cus = new CustomMassage();
							cus.setKeyPart(jsonPrgram.getInt("keyPart"));
							cus.setMassagePreference(jsonPrgram.getInt("messagePerfrence"));
							cus.setMassageType(jsonPrgram.getInt("messageType"));
							cus.setName(jsonPrgram.getString("name"));
							cus.setPower(jsonPrgram.getInt("power"));
							cus.setPressure(jsonPrgram.getInt("pressure"));
							cus.setProgramId(jsonPrgram.getInt("programId"));
							cus.setSpeed(jsonPrgram.getInt("speed"));
							cus.setUseAim(jsonPrgram.getInt("useAim"));
							cus.setUseTime(jsonPrgram.getInt("useTime"));
							cus.setWidth(jsonPrgram.getInt("width"));
							Log.e(TAG, "更新本地数据库"+cus);
							if (!customProgramDao.hasProgramId(cus.getProgramId())) {
								customProgramDao.add(cus);
							}
						}
						if (reloaded != null) {
							// Posted through a main-looper Handler, so reloaded runs on the main
							// thread whatever thread delivers this reply, and only after every row
							// has been stored.
							new Handler(Looper.getMainLooper()).post(reloaded);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
	
		
	
		}
	/**
	 * First step of the chain. The reply is not read: the program keeps its local programId and is
	 * stored with status 0 once the server acknowledges it, which takes it off the add list. Past
	 * the end it starts commitUpdateProgram(0).
	 */
	public void commitAddProgram(final int count) {
		
			if(count<addCus.size())
			{
				// Each step keeps the program it sends, so its callback marks that program even if a
				// new round has replaced the list.
				final CustomMassage customprogram = addCus.get(count);
				apiRquest.addCustomProgram(customprogram, new RequestListener() {
	
					@Override
					public void onError(String message) {
						
					}
		
					@Override
					public void onException(HttpException exception) {
						
					}
	
					@Override
					public void onComplete(String response) {
						//保存到数据库内
						Log.e(TAG,"添加成员"+response);
						customprogram.setStatus(0);
						customProgramDao.update(customprogram);
						commitAddProgram(count+1);
					}
				});
			}
			else {
				commitUpdateProgram(0);
			}
			
		
	}

	/**
	 * Each call starts another thread, which runs getProgramList at once and then every 30000 ms
	 * (30 s) while isStart stays true.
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
				getProgramList();
				try {
					Thread.sleep(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Compares the programId with every program of this round's server list.
	 */
	public boolean isHaveProgram(int programId) {
		for (int i = 0; i < netCus.size(); i++) {
			if (netCus.get(i).getProgramId() == programId) {
				return true;
			}
		}
		return false;
	}
}
