/*
 * Logs a user in by phone number and password, or through QZone or SinaWeibo authorization via
 * ShareSDK, then prepares local data before opening the app. A non-empty stored uid skips all of
 * this and goes straight to MainActivity. Both login paths put the server's uid into
 * MyConstant.Uid and call getDefultMassage, which replaces the stored massage programs and then
 * starts UserDataManager's commit. The commit ends in loadfinish, which works only because
 * initData registered this activity as the finish listener. Results of server requests reach the
 * UI through `handler` (codes 0 to 3), while ShareSDK results reach it through handleMessage (the
 * MSG_ codes).
 */
package com.prirefen.fitnesschair.activity.loginflow;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.mob.tools.utils.UIHandler;
import com.network.api.ApiRquest;
import com.network.api.HttpException;
import com.network.api.RequestListener;
import com.prirefen.fitnesschair.DBmanager.dao.HomeMemberDao;
import com.prirefen.fitnesschair.DBmanager.dao.MassageProgramDao;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.activity.BaseActivity;
import com.prirefen.fitnesschair.activity.main.MainActivity;
import com.prirefen.fitnesschair.data.HomeMemeber;
import com.prirefen.fitnesschair.data.MassageProgram;
import com.prirefen.fitnesschair.manager.UserDataManager;
import com.prirefen.fitnesschair.manager.UserManager;
import com.prirefen.fitnesschair.utils.Toast;
import com.prirefen.fitnesschair.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements
		Handler.Callback, View.OnClickListener ,PlatformActionListener,UserDataManager.LoadFinishLinstener{
	private static final String TAG="login";
	Button bt_login,bt_regist,btn_forget_password;
	EditText et_number,et_password;
	ImageView iv_QQ, iv_weibo;
	ApiRquest apiRquest;
	UserManager manager;
	UserDataManager dataManager;
	MassageProgramDao massageProgramDao;
	/**
	 * Timeout in seconds; login multiplies it by 1000, so 20 gives a 20000 ms delay.
	 */
	int iOverTime = 20;
	/**
	 * These codes go through UIHandler to handleMessage, not to `handler`, whose codes 0 to 3 are
	 * separate.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	// 0: timeout or failed request, 1: done, 2: unknown account, 3: wrong password
	Handler handler = new Handler() {
		// Created on the main thread with no looper argument, so network callbacks can post here
		// to show toasts and dismiss the dialog on the UI thread; every code except 1 also shows a
		// toast.
		public void handleMessage(Message msg) {
			if(msg.what==0){
				Toast.makeText(LoginActivity.this, "登录超时", 0).show();
				loadingDialog.dismiss();
			}
			if(msg.what==1){
				loadingDialog.dismiss();
			}
			if(msg.what==2){
				Toast.makeText(LoginActivity.this, "帐号不存在", 0).show();
				loadingDialog.dismiss();
			}
			if(msg.what==3){
				Toast.makeText(LoginActivity.this, "密码错误", 0).show();
				loadingDialog.dismiss();
			}
		}
	};

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initData() {
		super.initData();
		// Must run before any Platform is created; onDestroy pairs it with stopSDK.
		ShareSDK.initSDK(this);
		apiRquest=new ApiRquest(this);
		dataManager=UserDataManager.getInstance(this);
		massageProgramDao=MassageProgramDao.getInstance();
		manager=UserManager.getInstance(this);
		// The finish listener is registered only when no uid is stored, so loadfinish can fire
		// only for logins made on this screen.
		if(!manager.getLoginUid().equals("")){
			MyConstant.Uid=manager.getLoginUid();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
		}else{
			dataManager.setFinishLinstener(this);
		}
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.login_activity);
		et_number = (EditText) findViewById(R.id.et_number);
		et_password = (EditText) findViewById(R.id.et_password);
		bt_login = (Button) findViewById(R.id.bt_login);
		bt_regist = (Button) findViewById(R.id.bt_regist);
		btn_forget_password = (Button) findViewById(R.id.btn_forget_password);
		iv_QQ = (ImageView) findViewById(R.id.iv_QQ);
		iv_weibo = (ImageView) findViewById(R.id.iv_weibo);
		setTopVisable(View.GONE);
		// Prefills the number that loadfinish or registration saved with putPhoneNum.
		if(!UserManager.getInstance(this).getPhoneNum().equals("")){
			et_number.setText(UserManager.getInstance(this).getPhoneNum());
		}
	}
	@Override
	protected void initListener() {
		super.initListener();
		btn_forget_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent.setClass(LoginActivity.this, ForgetPasswordActivity.class);
				startActivity(intent);

			}
		});
		bt_regist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent.setClass(LoginActivity.this, RigistActivity.class);
				startActivity(intent);
			}
		});
		bt_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				login();
			}
		});
		
		iv_QQ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				authorize(new QZone(LoginActivity.this));
				
			}
		});
		iv_weibo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				authorize(new SinaWeibo(LoginActivity.this));
				
			}
		});
	}

	/**
	 * The timer is armed before validation, so even a rejected form queues one; it acts only if
	 * the loading dialog is still shown, and each tap creates a new Handler and a new timer.
	 */
	public void login() {
		// Dismisses the loading dialog if login has not finished after 20 seconds
		Handler timeoutHandler = new Handler() {  
            public void handleMessage(Message msg) {  
 				if(loadingDialog.isShow()){
 					super.handleMessage(msg);
 					Toast.makeText(LoginActivity.this, R.string.timeout, 0).show();
 					loadingDialog.dismiss();
 				}
                
            }  
        };  
        timeoutHandler.sendMessageDelayed(new Message(), iOverTime*1000);
        
		
		// Checks run in order (empty phone, malformed phone, empty password) and the first failure
		// shows a toast with no request sent.
		if(et_number.getText().toString().equals("")){
			Toast.makeText(this, R.string.emtyp_phone, 1000).show();
		}else if(!Utils.isMobileNO(et_number.getText().toString())){
			Toast.makeText(this, R.string.error_phone, 1000).show();
		}else if(et_password.getText().toString().equals("")){
			Toast.makeText(this, R.string.emtyp_pwd, 1000).show();
		}else{
		loadingDialog.show(this, getString(R.string.logining), false);
		apiRquest.loginUser(et_number.getText().toString(),
				et_password.getText().toString(), new RequestListener() {

			@Override
			public void onException(HttpException e) {
				// The dialog and toast are posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
						Toast.makeText(LoginActivity.this, R.string.timeout, 1000).show();
					}
				});
			}

			@Override
			public void onError(String e) {

			}

			@Override
			public void onComplete(String response) {
				Log.d("login response", response);
				JSONObject jsonObject = null;
				String error_code=null;
				try {
					jsonObject = new JSONObject(response);
					// A reply without "error_code" throws here and leaves error_code null, which
					// is how success is told apart: {"uid":"42"} reaches the else branch, while
					// {"error_code":"9005"} posts code 2.
					error_code=jsonObject.getString("error_code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Codes other than 9005 and 9020, and a reply that is not JSON, post nothing, so the
				// dialog stays until the 20 s timer fires.
				if(error_code!=null){
					if(error_code.equals("9005")){
						handler.sendEmptyMessage(2);
					}
					if(error_code.equals("9020")){
						handler.sendEmptyMessage(3);
					}
				}else if(jsonObject!=null){
					try {
						// If "uid" is missing, MyConstant.Uid keeps its earlier value and the
						// download still starts.
						MyConstant.Uid=jsonObject.getString("uid");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					getDefultMassage();
				}
			}
		});
	}}
	/**
	 * Both login paths end here; the loading dialog stays open until loadfinish, or until a failed
	 * request posts code 0 with the timeout toast.
	 */
	public void getDefultMassage(){
		apiRquest.getMassageProgram(0, 100, new RequestListener() {
			
			@Override
			public void onException(HttpException e) {
				handler.sendEmptyMessage(0);
			}
			
			@Override
			public void onError(String e) {
				handler.sendEmptyMessage(0);
			}
			
			@Override
			public void onComplete(String response) {
				Log.e(TAG, "加载默认程序"+response);
				try {
					// Stored programs are deleted before parsing, so a reply that cannot be parsed
					// leaves the table empty rather than stale.
					massageProgramDao.deleteAll();
					JSONObject object=new JSONObject(response);
					JSONArray jsonArray=object.getJSONArray("result");
					// A JSONException from getJSONObject stops the loop, and items already added
					// stay stored.
					for(int i=0;i<jsonArray.length();i++){
						setMassage(jsonArray.getJSONObject(i));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs whether or not parsing succeeded; its end reaches loadfinish through the
				// listener set in initData.
				dataManager.startCommitData();
			}
		});
	}
	/**
	 * Any missing key throws before add, so only that item is skipped; "commandId" becomes the
	 * program id and every item is tagged with the current uid and a download flag of 0.
	 */
	public void setMassage(JSONObject jsonObject){
		MassageProgram massageProgram=new MassageProgram();
		try {
			massageProgram.setDescription(jsonObject.getString("description"));
			massageProgram.setName(jsonObject.getString("name"));
			massageProgram.setPressure(jsonObject.getInt("pressure"));
			massageProgram.setSpeed(jsonObject.getInt("speed"));
			massageProgram.setIsDownload(0);
			massageProgram.setPower(jsonObject.getInt("power"));
			massageProgram.setWidth(jsonObject.getInt("width"));
			massageProgram.setImageUrl(jsonObject.getString("imageUrl"));
			massageProgram.setUserId(MyConstant.Uid);
			massageProgram.setProgramId(jsonObject.getString("commandId"));
			massageProgram.setBinUrl(jsonObject.getString("binUrl"));
			massageProgramDao.add(massageProgram);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Removing the stored account forces a new authorization on every tap; showUser then reports
	 * back through onComplete, onError or onCancel with ACTION_USER_INFOR.
	 */
	private void authorize(Platform plat) {
		loadingDialog.show(this, getString(R.string.logining), false);
		plat.getDb().removeAccount();
		plat.setPlatformActionListener(this);
		// true不使用SSO授权，false使用SSO授权
		plat.SSOSetting(true);
		// 获取用户资料
		plat.showUser(null);
	}

	public void login(String plat, String userId, String token,HashMap<String, Object> userInfo) {
		String src;
		// Any platform other than QZone is sent as "sina".
		if(plat.equals(QZone.NAME)){
			src="qq";
		}else {
			src="sina";
		}
		// Argument order is source, token, then user id, unlike this method's own parameters.
		apiRquest.loginOther(src, token, userId, new RequestListener() {
			
			@Override
			public void onException(HttpException e) {
				handler.sendEmptyMessage(0);
			}
			
			@Override
			public void onError(String e) {
				handler.sendEmptyMessage(0);
			}
			
			@Override
			public void onComplete(String response) {
				Log.e("response", response);
				try {
					MyConstant.Uid=new JSONObject(response).getString("uid");
					// The program download starts only if the response parsed and held a uid;
					// otherwise the dialog closes, as no timer is armed for this login.
					getDefultMassage();
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
		});
	}
	/**
	 * Only the user-info action continues to the server login; the loading dialog stays open
	 * because login() follows.
	 */
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			Log.e("login", String.valueOf(platform.getDb().getUserId()));
			
			login(platform.getName(), platform.getDb().getUserId(),
					platform.getDb().getToken(),res);
	
		}
		System.out.println(res);
		
		System.out.println("------User Name ---------"
				+ platform.getDb().getUserName());
		System.out.println("------User ID ---------"
				+ platform.getDb().getUserId());
		
	}

	/**
	 * For user-info failures, handleMessage closes the dialog and shows an error toast.
	 */
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	/**
	 * Only the cancel and error cases dismiss the loading dialog; returning false leaves the
	 * message unmarked as handled.
	 */
	public boolean handleMessage(Message msg) {
		
		switch (msg.what) {
		case MSG_USERID_FOUND: {
			Toast.makeText(this, R.string.userid_found, 0)
					.show();
		}
			break;
		case MSG_LOGIN: {
			// The login string is formatted with msg.obj as its argument.
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(this, text, 0).show();
			System.out.println("---------------");
		}
			break;
		case MSG_AUTH_CANCEL: {
			loadingDialog.dismiss();
			Toast.makeText(this, R.string.auth_cancel, 0)
					.show();
			System.out.println("-------MSG_AUTH_CANCEL--------");
		}
			break;
		case MSG_AUTH_ERROR: {			
			loadingDialog.dismiss();
			Toast.makeText(this, R.string.auth_error, 0)
					.show();
			System.out.println("-------MSG_AUTH_ERROR--------");
		}
			break;
		case MSG_AUTH_COMPLETE: {			
			Toast.makeText(this, R.string.auth_complete, 0)
					.show();

			System.out.println("--------MSG_AUTH_COMPLETE-------");
		}
			break;
		}
		
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

	@Override
	public void loadfinish() {
		dataManager.stopCommitData();
		loadingDialog.dismiss();
		// Members marked deleted do not count: with none other, the user adds a member.
		List<HomeMemeber> members = HomeMemberDao.getInstance().findHomeMemberWithoutDelete();
		if(members.size()!=0){
			// The first member the DAO returns becomes the current member.
			HomeMemeber memeber=members.get(0);
			manager.setCurrentUseMemberId(memeber.getMemberId());
			manager.setCurrentUseMemberPicUrl(memeber.getImageUrl());
		manager.putCurrentUid(MyConstant.Uid);
		manager.putPhoneNum(et_number.getText().toString());
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
		// The listener is cleared only in this branch.
		dataManager.setFinishLinstener(null);
		}else{
			manager.putPhoneNum(et_number.getText().toString());
			intent.setClass(this, InputInfoActivity.class);
			startActivity(intent);
			finish();
		}
		}
}
