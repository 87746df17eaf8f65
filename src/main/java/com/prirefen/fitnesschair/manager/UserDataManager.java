/*
 * Keeps the local family member table and the downloaded massage programs in step with the server.
 * A loop started by startCommitData calls getHomeMemberList every 30 seconds. That call snapshots
 * the members added, edited and deleted locally and loads the server list into netMembers. It then
 * runs a callback chain, commitAddMember, commitUpdateMember and commitDeleteMember, each walking
 * its list by index, and ends with updateLocalHomeMember, which rebuilds the local table from the
 * server and notifies the LoadFinishLinstener. Program sync is separate: commitDownloadProgram
 * sends the local downloaded IDs, and pullDownloadProgram marks the server-listed programs as
 * downloaded.
 */
package com.prirefen.fitnesschair.manager;

import android.content.Context;
import android.util.Log;

import com.network.api.ApiRquest;
import com.network.api.HttpException;
import com.network.api.RequestListener;
import com.prirefen.fitnesschair.DBmanager.dao.HomeMemberDao;
import com.prirefen.fitnesschair.DBmanager.dao.MassageProgramDao;
import com.prirefen.fitnesschair.data.HomeMemeber;
import com.prirefen.fitnesschair.data.MassageProgram;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个类用于同步服务器数据到本地数据库。
 * 本地修改的家庭成员数据提交到服务器，服务器成员数据存储到本地
 * 下载程序数据在服务器与本地之间提交和拉取
 */
public class UserDataManager {

	/**
	 * Built by the first getInstance call; apiRquest is static and is replaced whenever the
	 * constructor runs.
	 */
	private static UserDataManager userDataManager;
	private static ApiRquest apiRquest;
	private static final String TAG = "responseData";

	/**
	 * This round's server list, filled by getHomeMemberList; isHaveMember matches by memberId.
	 */
	private  static List<HomeMemeber> netMembers = new ArrayList<HomeMemeber>();
	/**
	 * Per-status snapshots replaced at the start of each round and read by index in the commit
	 * chain.
	 */
	private  static List<HomeMemeber> updateMembers = new ArrayList<HomeMemeber>();
	private  static List<HomeMemeber> addMembers = new ArrayList<HomeMemeber>();
	private  static List<HomeMemeber> deleteMembers = new ArrayList<HomeMemeber>();
	HomeMemberDao homeMemberDao;
	UserManager userManager;
	MassageProgramDao massageProgramDao;
	LoadFinishLinstener finishLinstener;
	/**
	 * Set by startCommitData and cleared by stopCommitData; the loop checks it before each pull,
	 * so a stop takes effect only after the current 30-second sleep.
	 */
	boolean isStart;

	public LoadFinishLinstener getFinishLinstener() {
		return finishLinstener;
	}

	public void setFinishLinstener(LoadFinishLinstener finishLinstener) {
		this.finishLinstener = finishLinstener;
	}

	/**
	 * Later calls return the first instance and ignore the context they pass.
	 */
	public static UserDataManager getInstance(Context context){
		if(userDataManager==null){
			userDataManager = new UserDataManager(context);
		}
		return userDataManager;
	}

	/**
	 * Public, so constructing the class directly bypasses getInstance and replaces the shared
	 * static apiRquest.
	 */
	public UserDataManager(Context context){
		apiRquest = new ApiRquest(context);
		userManager = UserManager.getInstance(context);
		homeMemberDao = HomeMemberDao.getInstance();
		massageProgramDao = MassageProgramDao.getInstance();
	}

	/**
	 * 更新本地家庭成员列表
	 */
	public void getHomeMemberList() {
		// Status codes: 1 means edited locally, 2 means deleted locally, 3 means added locally.
		// The three lists are taken before the server list is loaded. The commit chain reads them
		// by index; each step keeps the member it sends, so a round that overlaps the next one
		// still marks its own member.
		updateMembers = homeMemberDao.findHomeMemberByStatus(1);
		deleteMembers = homeMemberDao.findHomeMemberByStatus(2);
		addMembers = homeMemberDao.findHomeMemberByStatus(3);
		// The response is read as a JSON object whose "result" array holds one object per member.
		apiRquest.loadMember(new RequestListener() {

			@Override
			public void onException(HttpException e) {

			}

			@Override
			public void onError(String result) {

			}

			@Override
			public void onComplete(String result) {
				Log.e(TAG, "家庭列表"+result);
				JSONArray jsons;
				try {
					// The server list is only kept here: the commit chain sends the local changes
					// first, and its last step stores the server list anew and calls the listener.
					netMembers.clear();
					jsons = new JSONObject(result).getJSONArray("result");
					for(int i=0;i<jsons.length();i++){
						JSONObject jsonMember = jsons.getJSONObject(i);
						HomeMemeber homeMemeber = new HomeMemeber();
						homeMemeber.setBirthdayTime(jsonMember
								.getString("birthday"));
						homeMemeber.setHeight(jsonMember.getString("height"));
						homeMemeber.setHeightUnit(jsonMember
								.getString("heightUnit"));
						homeMemeber.setName(jsonMember.getString("name"));
						homeMemeber
								.setMemberId(jsonMember.getInt("memberId"));
						homeMemeber.setSex(jsonMember.getInt("sex"));						
						homeMemeber.setImageUrl(jsonMember.getString("imageUrl"));
						netMembers.add(homeMemeber);
					}
					// The chain starts only once netMembers is full, because the update and delete
					// steps check membership through isHaveMember; a JSONException before this
					// line stops the round here.
					commitAddMember(0);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});
	}

	/**
	 * 发送本地新增的成员数据
	 */
	public void commitAddMember(final int num){
		// Each success callback calls the next index, and reaching the size hands off to
		// commitUpdateMember(0). With two added members, index 0 sends and its callback calls 1,
		// which sends and calls 2, which moves on; an empty list moves on at once.
		if(num<addMembers.size()){
			final HomeMemeber homeMemeber = addMembers.get(num);
			apiRquest.addMemeber(homeMemeber, new RequestListener() {

				// onException and onError are empty, so a failed send ends this round's chain; the
				// member keeps status 3 and is sent again next round.
				@Override
				public void onException(HttpException e) {

				}

				@Override
				public void onError(String result) {

				}

				@Override
				public void onComplete(String result) {
					Log.e(TAG, "添加成员"+result);
					// Status 0 clears the mark, so the next round's findHomeMemberByStatus(3) no
					// longer returns it.
					homeMemeber.setStatus(0);
					homeMemberDao.update(homeMemeber);
					commitAddMember(num+1);
				}
			});
		}else{
			commitUpdateMember(0);
		}

	}
	/**
	 * 发送本地修改的成员数据
	 */
	public void commitUpdateMember(final int num){
		if(num<updateMembers.size()){
			final HomeMemeber homeMemeber = updateMembers.get(num);
			// A member whose memberId is not in netMembers (deleted on the server) is removed
			// locally and never sent to the server.
			if(isHaveMember(homeMemeber.getMemberId())){
				apiRquest.updateMember(homeMemeber, new RequestListener() {

					@Override
					public void onException(HttpException e) {

					}

					@Override
					public void onError(String result) {

					}

					@Override
					public void onComplete(String result) {
						Log.e(TAG, "更新成员"+result);
						homeMemeber.setStatus(0);
						homeMemberDao.update(homeMemeber);
						commitUpdateMember(num+1);

					}
				});

			}else{
				homeMemberDao.delete(homeMemeber);
				commitUpdateMember(num+1);
			}

		}else{
			commitDeleteMember(0);
		}
	}

	public void commitDeleteMember(final int num){
		if(num<deleteMembers.size()){
			final HomeMemeber homeMemeber = deleteMembers.get(num);
			// A request is sent only for memberIds still present in netMembers; anything else is
			// just removed locally.
			if(isHaveMember(homeMemeber.getMemberId())){
				apiRquest.deleteMember(homeMemeber.getMemberId(), new RequestListener() {

					@Override
					public void onException(HttpException e) {

					}

					@Override
					public void onError(String result) {

					}

					@Override
					public void onComplete(String result) {
						Log.e(TAG, "删除"+result);
						// The local row is removed only after the server answers.
						homeMemberDao.delete(homeMemeber);
						commitDeleteMember(num+1);
					}
				});
			}else{
				homeMemberDao.delete(homeMemeber);
				commitDeleteMember(num+1);
			}


		}else{
			updateLocalHomeMember();		
		}
	}


	public void updateLocalHomeMember(){
		apiRquest.loadMember(new RequestListener() {

			@Override
			public void onException(HttpException e) {

			}

			@Override
			public void onError(String result) {

			}

			@Override
			public void onComplete(String result) {
				Log.e(TAG, "更新本地数据库"+result);
				// Every local row is cleared before parsing, so a JSONException partway leaves
				// only the members added so far, and the listener is not called.
				homeMemberDao.deleteAll();
				JSONArray jsons;
				try {
					jsons = new JSONObject(result)
					.getJSONArray("result");
					for(int i=0;i<jsons.length();i++){
						JSONObject jsonMember = jsons.getJSONObject(i);
						HomeMemeber homeMemeber = new HomeMemeber();
						homeMemeber.setBirthdayTime(jsonMember
								.getString("birthday"));
						homeMemeber.setHeight(jsonMember.getString("height"));
						homeMemeber.setHeightUnit(jsonMember
								.getString("heightUnit"));
						homeMemeber.setName(jsonMember.getString("name"));
						homeMemeber
								.setMemberId(jsonMember.getInt("memberId"));
						homeMemeber.setSex(jsonMember.getInt("sex"));						
						homeMemeber.setImageUrl(jsonMember.getString("imageUrl"));
						// Stored with status 0, so rows that came from the server are not sent
						// back in the next round.
						homeMemeber.setStatus(0);
						homeMemberDao.add(homeMemeber);
					}
					// The listener is optional; without one, the rebuild happens silently.
					if(finishLinstener!=null){
						finishLinstener.loadfinish();
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
		});
	}

	/**
	 * Joins the IDs of the locally downloaded programs with commas, so IDs a, b and c give
	 * "a,b,c"; with no programs, massageId keeps its initial value.
	 */
	public void commitDownloadProgram(){
		List<MassageProgram> programs = massageProgramDao.findDownloadMassage();
		String massageId ="";
		for(int i=0;i<programs.size();i++){
			if(i==0){
				massageId = programs.get(i).getProgramId();
			}else{
				massageId = massageId + ","+programs.get(i).getProgramId();
			}
		}
		Log.e(TAG, "提交下载程序"+massageId);
		apiRquest.commitDownloadProgram(massageId, new RequestListener() {

			@Override
			public void onException(HttpException e) {

			}

			@Override
			public void onError(String result) {

			}

			@Override
			public void onComplete(String result) {
				Log.e(TAG, "提交反馈"+result);	
				// The programCommit flag in UserManager is cleared only after the server answers.
				userManager.setProgramCommit(false);
			}
		});
	}

	public void pullDownloadProgram(){
		apiRquest.getDownloadProgram(new RequestListener() {

			@Override
			public void onException(HttpException e) {

			}

			@Override
			public void onError(String result) {

			}

			@Override
			public void onComplete(String result) {
				Log.e(TAG, "下拉下载程序"+result);
				JSONArray jsons;
				try {
					jsons = new JSONObject(result)
					.getJSONArray("result");
					for(int i=0;i<jsons.length();i++){
						JSONObject json = jsons.getJSONObject(i);
						// Each entry names a program by "massageId"; the matching local program
						// gets isDownload 1 and is saved.
						MassageProgram program = massageProgramDao.findByProgramId(json.getString("massageId"));
						program.setIsDownload(1);
						massageProgramDao.update(program);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});
	}



	/**
	 * The isStart check means a second call made while the loop runs starts no new thread.
	 */
	public void startCommitData(){
		if(!isStart){
			isStart = true;
			new Thread(new updateThread()).start();
		}
	}

	public void stopCommitData(){
		isStart = false;
	}

	class updateThread implements Runnable{

		@Override
		public void run() {
			// Each pull runs the commit chain, which ends by storing the server list anew.
			while (isStart) {
				getHomeMemberList();
				try {
					// The requests of a round run asynchronously, so one round can still be in
					// progress when the next begins 30000 ms later.
					Thread.sleep(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}



	/**
	 * Linear search; it is false for every id while netMembers is empty, for example after a
	 * failed parse.
	 */
	public boolean isHaveMember(int memberId){
		for(int i=0;i<netMembers.size();i++){
			if(netMembers.get(i).getMemberId()==memberId){
				return true;
			}
		}
		return false;
	}


	/**
	 * Called by updateLocalHomeMember once the local table has been rebuilt.
	 */
	public interface LoadFinishLinstener{
		public void loadfinish();
	}

}
