/*
 * Registers an account from a phone number, an SMS code and a password. getCode checks the network
 * and number, starts a background countdown that relabels the code button once a second through
 * thisHandler, and asks the server to send a code. regist checks the network and fields before
 * calling the server, and registResult runs on the UI thread to read the reply. A reply with a
 * "uid" stores it in MyConstant.Uid and saves the phone, then opens InputInfoActivity; otherwise
 * known error codes become specific toasts. The countdown thread and the handler share iSleep, and
 * onDestroy zeroes it to end the loop.
 */
package com.prirefen.fitnesschair.activity.loginflow;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.network.api.ApiRquest;
import com.network.api.HttpException;
import com.network.api.RequestListener;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.activity.BaseActivity;
import com.prirefen.fitnesschair.manager.UserManager;
import com.prirefen.fitnesschair.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class RigistActivity extends BaseActivity {

	EditText et_number, et_password, et_yanjingma;
	Button bt_getyanzhengma, bt_regist;
	ApiRquest apiRquest;
	/**
	 * Seconds left before the code button unlocks; written by the countdown thread and read by
	 * thisHandler for the button label.
	 */
	int iSleep;
	Thread threadSleep;
	CheckBox check_password;
	@Override
	protected void initData() {
		super.initData();
		apiRquest=new ApiRquest(this);
	}
	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.regist_activity);
		setTopText("注册");
		et_number = (EditText) findViewById(R.id.et_number);
		et_yanjingma = (EditText) findViewById(R.id.et_yanjingma);
		et_password = (EditText) findViewById(R.id.et_password);
		bt_getyanzhengma = (Button) findViewById(R.id.bt_getyanzhengma);
		bt_regist = (Button) findViewById(R.id.bt_regist_login);
	}

	@Override
	protected void initListener() {
		super.initListener();
		bt_regist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				regist();
			}
		});
		bt_getyanzhengma.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCode();
			}
		});
	}

	// 注册
	public void regist() {
		// Offline, nothing is checked or sent.
		if(!isNetworkAvailable(this)){
			Toast.makeText(this, "网络连接已断开，请检查！", Toast.LENGTH_SHORT).show();
		}
		else{
		// Values are trimmed first, so " 123456 " counts as six characters.
		final String strNum = et_number.getText().toString().trim();
		final String strPassWord = et_password.getText().toString().trim();
		String strCode = et_yanjingma.getText().toString().trim();
		if (strNum.isEmpty()) {
			Toast.makeText(this, R.string.fix_input_number, Toast.LENGTH_SHORT).show();
			return;
		}
		if (strCode.isEmpty()) {
			Toast.makeText(this, R.string.put_code, Toast.LENGTH_SHORT).show();
			return;
		}
		if (strPassWord.isEmpty()) {
			Toast.makeText(this, R.string.input_passwrod, Toast.LENGTH_SHORT).show();
			return;
		}
		// Length must be within 6 to 18 inclusive: 5 is rejected, 18 accepted.
		if (strPassWord.length() < 6 || strPassWord.length() > 18) {
			Toast.makeText(this, R.string.fix_number,Toast.LENGTH_SHORT).show();
			return;

		}
		if (!Utils.isMobileNO(strNum)) {
			Toast.makeText(this, R.string.reget_code, Toast.LENGTH_SHORT).show();
			return;
		}
		loadingDialog.show(this, "正在注册...", false);
		// A failed request closes the dialog with the general failure message.
		apiRquest.register(strNum, strPassWord, strCode, new RequestListener() {
			
			@Override
			public void onException(HttpException e) {
				// Both failure kinds end in the same UI-thread dismissal and toast.
				onError(e.toString());
			}
			
			@Override
			public void onError(String e) {
				RigistActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
						Toast.makeText(RigistActivity.this, R.string.cant_rigist, 1000).show();
					}
				});
			}
			
			@Override
			public void onComplete(final String response) {
				Log.d("注册结果", response);
				// registResult touches views and starts activities, so it runs on the UI thread.
				RigistActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						registResult(response);
					}
				});
				
			}
		});
		
	}}
	/**
	 * Success is detected by a readable "uid"; if it is absent, the catch reads "error_code": 9018
	 * and 9010 get their own messages, any other code the general one.
	 */
	public void registResult(String response){
		JSONObject jsonObject=null;
		try {
			jsonObject=new JSONObject(response);
			MyConstant.Uid=jsonObject.getString("uid");
			intent.setClass(this, InputInfoActivity.class);
			startActivity(intent);
			// Saved so the login screen can prefill the number.
			UserManager.getInstance(this).putPhoneNum(et_number.getText().toString());
			this.finish();
		} catch (JSONException e) {
			loadingDialog.dismiss();
			try {
				// A reply that is not JSON is a general failure.
				if(jsonObject==null){
					Toast.makeText(this, R.string.cant_rigist, 1000).show();
				}else if(jsonObject.getString("error_code").equals("9018")){
					Toast.makeText(this, R.string.phone_unuse, 1000).show();
				}else if(jsonObject.getString("error_code").equals("9010")){
					Toast.makeText(this, R.string.wrong_code, 1000).show();
				}else {
					Toast.makeText(this, R.string.cant_rigist, 1000).show();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	//获取验证码
	public void getCode(){
		// The countdown starts before the code request and runs whatever its outcome.
		if(!isNetworkAvailable(this)){
			Toast.makeText(this, "网络连接已断开，请检查！", Toast.LENGTH_SHORT).show();
		}
		else{
		String strNum = et_number.getText().toString().trim();
		if(!Utils.isMobileNO(strNum)){
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		}else{
		// Starting at 61 makes the first tick read 60: each pass decrements, posts, then sleeps,
		// so the label counts 60 down to 0 over about 61 seconds before message 1 re-enables the
		// button.
		iSleep=61;
		threadSleep=new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(iSleep>0){
					iSleep--;
					// The handler reads iSleep when it runs, not when the message was posted.
					thisHandler.sendEmptyMessage(0);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				thisHandler.sendEmptyMessage(1);
				
			}
		});
		threadSleep.start();
		apiRquest.getCode(strNum, new RequestListener() {
			
			@Override
			public void onException(HttpException e) {
				
			}
			
			@Override
			public void onError(String e) {
				
			}
			
			@Override
			public void onComplete(String response) {
			}
		});
	}}
	}

	/**
	 * Code 0 shows the remaining seconds and disables the button, 1 restores it, and 2 sets a
	 * fixed 60 label and disables it.
	 */
	Handler thisHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==0){
				bt_getyanzhengma.setText("重新发送(" + iSleep + ")");
				bt_getyanzhengma.setEnabled(false);
				bt_getyanzhengma.setBackgroundResource(R.drawable.register_button_gray2x);
			}
			if(msg.what==1){
				bt_getyanzhengma.setText("发送验证码");
				bt_getyanzhengma.setEnabled(true);
				bt_getyanzhengma.setBackgroundResource(R.drawable.register_button);
			}
			if(msg.what==2){
				bt_getyanzhengma.setText("重新获取(60)");
				bt_getyanzhengma.setBackgroundResource(R.drawable.register_button_gray2x);
				bt_getyanzhengma.setEnabled(false);
			}
		};
	};
	/**
	 * Returns true as soon as any network reports CONNECTED; a null ConnectivityManager or null
	 * info list gives false.
	 */
	public boolean isNetworkAvailable(Context context) { 
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		if (cm == null) { 
		} else { 
			NetworkInfo[] info = cm.getAllNetworkInfo(); 
			if (info != null) { 
			for (int i = 0; i < info.length; i++) { 
				if (info[i].getState() == NetworkInfo.State.CONNECTED) 
				{ 
					return true; 
				} 
			} 
		} 
		} 
		return false; 
	} 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loop sees zero at its next check, so the thread ends after its current sleep and
		// posts message 1.
		iSleep=0;
	}
}
