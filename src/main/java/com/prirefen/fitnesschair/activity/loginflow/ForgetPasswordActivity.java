/*
 * Password-reset screen built on the registration layout, with the submit button relabelled.
 * Submitting validates the phone number, code and password and calls apiRquest.resetPassword; on
 * success the returned uid is stored and the screen closes. The code button calls
 * apiRquest.getCode and starts a background thread that counts iSleep down once a second and posts
 * each step to thisHandler, which updates the button on the main thread. The thread and the
 * handler share iSleep.
 */
package com.prirefen.fitnesschair.activity.loginflow;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.network.api.ApiRquest;
import com.network.api.HttpException;
import com.network.api.RequestListener;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.activity.BaseActivity;
import com.prirefen.fitnesschair.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {
	ApiRquest apiRquest;
	Button bt_getyanzhengma,bt_regist;
	EditText et_number,et_password,et_yanjingma;
	CheckBox check_password;
	@Override
	protected void initData() {
		super.initData();
		apiRquest = new ApiRquest(this);
	}
	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.regist_activity);
		setTopText("忘记密码");
		TextView textView= (TextView) findViewById(R.id.bt_regist_login);
		textView.setText(R.string.reset_password);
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
				// Fields are trimmed, so surrounding spaces neither count toward the length check
				// nor reach the server. Checks run in order and only the first failure is shown: a
				// 5-character password is rejected before the phone format is checked, and 18
				// characters pass while 19 fail.
				String strNum = et_number.getText().toString().trim();
				String strPassWord = et_password.getText().toString().trim();
				String strCode = et_yanjingma.getText().toString().trim();
				//检查手机号
				if (strNum.isEmpty()) {
					Toast.makeText(ForgetPasswordActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				} else if (strCode.isEmpty()) {
					Toast.makeText(ForgetPasswordActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				} else if(strPassWord.isEmpty()){
					Toast.makeText(ForgetPasswordActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				} else if(strPassWord.length()<6||strPassWord.length()>18){
					Toast.makeText(ForgetPasswordActivity.this, "请输入6-18位密码！", Toast.LENGTH_SHORT).show();
				}else if (Utils.isMobileNO(strNum)) {
					apiRquest.resetPassword(strNum, strPassWord, strCode, new RequestListener() {
						
						@Override
						public void onException(HttpException e) {
							// Exceptions end in the same failure toast as server errors.
							onError(e.toString());
						}
						
						@Override
						public void onError(String e) {
							// The toast is posted with runOnUiThread so it shows on the UI thread
							// whichever thread delivers the callback.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ForgetPasswordActivity.this, "重置密码失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
						
						@Override
						public void onComplete(String response) {
							// A reply that is not JSON or holds an error_code is a failure. The success
							// toast and finish run even when no uid can be parsed.
							Log.d("重置密码结果：", response);
							JSONObject json = null;
							try {
								json = new JSONObject(response);
								// If the reply lacks uid, getString throws before the preference
								// write, so the previously stored uid stays.
								MyConstant.Uid = json.getString("uid");
								Log.d("uid", MyConstant.Uid);
								// The uid is kept in MyConstant and persisted under "prirefen_temp"
								// in "prirefen2"; commit writes synchronously.
								SharedPreferences sp = getSharedPreferences("prirefen2", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("prirefen_temp", MyConstant.Uid);
								editor.commit();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (json == null || json.has("error_code")) {
								onError(response);
								return;
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ForgetPasswordActivity.this, "重置密码成功！", Toast.LENGTH_SHORT).show();
									ForgetPasswordActivity.this.finish();
								}
							});
						}
					});
				} else
					Toast.makeText(ForgetPasswordActivity.this, "请确认号码，并重新获取验证码", Toast.LENGTH_SHORT).show();
			}
		});
		
		bt_getyanzhengma.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String strNum = et_number.getText().toString().trim();
				// A code is requested only for numbers Utils.isMobileNO accepts. The countdown
				// starts whatever getCode returns, since its callbacks do nothing.
				if (!Utils.isMobileNO(strNum)) {
					Toast.makeText(ForgetPasswordActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				} else {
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
					
					// The thread decrements, sleeps a second, then posts, so the label runs from
					// 60 down to 0. The button is disabled at once, so a second tap starts no second
					// countdown, and is re-enabled about 61 s after the tap.
					iSleep = 61;
					bt_getyanzhengma.setEnabled(false);
					threadSleep = new Thread(new Runnable() {
						
						@Override
						public void run() {
							while (iSleep > 0) {  
	                            iSleep--;  
	                            try {  
	                             	 Thread.sleep(1000);  
	                            } catch (InterruptedException e) {  
	                                 e.printStackTrace();  
	                            }  
	                            thisHandler.sendEmptyMessage(0);
							}
							thisHandler.sendEmptyMessage(1);
						}
					});
					threadSleep.start();
				}
			}
		});
	}
	
	
	Thread threadSleep;
	/**
	 * Seconds left in the countdown; the countdown thread writes it and thisHandler reads it when
	 * each message is handled.
	 */
	int iSleep;
	/**
	 * Created as a field initializer on the main thread, so handleMessage runs there. What 0 shows
	 * the seconds left and keeps the button grey and disabled; what 1 restores the label,
	 * background and enabled state.
	 */
	Handler thisHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				bt_getyanzhengma.setText("重新发送("+iSleep+")");
				bt_getyanzhengma.setEnabled(false);
				bt_getyanzhengma.setBackgroundResource(R.drawable.register_button_gray2x);//按钮不可用，设置灰色
			}if (msg.what == 1) {
				bt_getyanzhengma.setText("发送验证码");
				bt_getyanzhengma.setEnabled(true);
				bt_getyanzhengma.setBackgroundResource(R.drawable.register_button);
			}
		}
		
	};
}
