/*
 * Test screen built on BaseActivity's initUI, initListener and onClick hooks. The add-member
 * button stores a HomeMemeber with a random name and fixed fields through HomeMemberDao. The
 * get-member button calls ApiRquest.loadMember and shows the raw response text. The register,
 * login and code buttons have no branch in this onClick beyond the call to super.onClick.
 */
package com.prirefen.fitnesschair.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.network.api.ApiRquest;
import com.network.api.HttpException;
import com.network.api.RequestListener;
import com.prirefen.fitnesschair.DBmanager.dao.HomeMemberDao;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.data.HomeMemeber;
import com.prirefen.fitnesschair.manager.UserDataManager;

import java.util.Random;

public class NetworkTestActivity extends BaseActivity {
	Button btn_regist,btn_login,btn_getcode;
	EditText et_account,et_pwd,et_code;
    ApiRquest apiRquest;

    Button btn_add_member,btn_get_member;
    TextView tv_response;
    HomeMemberDao homeMemberDao;
    UserDataManager dataManager;
    @Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.network_test_layout);
		btn_regist = (Button) findViewById(R.id.regist_btn);
		btn_login = (Button) findViewById(R.id.login_btn);
		btn_getcode = (Button) findViewById(R.id.get_code_btn);
		et_account = (EditText) findViewById(R.id.account_et);
		et_pwd = (EditText) findViewById(R.id.pwd_et);
		et_code = (EditText) findViewById(R.id.code_et);
        btn_add_member = (Button) findViewById(R.id.add_member_btn);
        btn_get_member = (Button) findViewById(R.id.get_member_btn);
        tv_response = (TextView) findViewById(R.id.response_tv);
        homeMemberDao = HomeMemberDao.getInstance();
        apiRquest = new ApiRquest(NetworkTestActivity.this);
        MyConstant.Uid = "YOUR_USER_ID";
	}

	@Override
	protected void initListener() {
		super.initListener();
		btn_getcode.setOnClickListener(this);
		btn_regist.setOnClickListener(this);
		btn_login.setOnClickListener(this);
        btn_add_member.setOnClickListener(this);
        btn_get_member.setOnClickListener(this);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataManager != null) {
            dataManager.stopCommitData();
        }
    }

    @Override
	public void onClick(View view) {
		super.onClick(view);
        if(view==btn_add_member){
            HomeMemeber homeMemeber = new HomeMemeber();
            Random random = new Random();
            // nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, so each press gives a name such
            // as "haha42".
            homeMemeber.setName("haha"+random.nextInt(Integer.MAX_VALUE));
            homeMemeber.setBirthdayTime("2015-01-10 01:11:11");
            homeMemeber.setHeight("175");
            homeMemeber.setHeightUnit("cm");
            homeMemeber.setImageUrl("http://123123123");
            homeMemeber.setSex(0);
            homeMemeber.setStatus(3);
            homeMemberDao.add(homeMemeber);
        }
        if(view==btn_get_member){

            // onException and onError are empty, so a failed request leaves tv_response unchanged.
            // onComplete posts to the main thread before touching the TextView.
            apiRquest.loadMember(new RequestListener() {
                @Override
                public void onException(HttpException e) {

                }
                @Override
                public void onError(String errformJson) {
                }

                @Override
                public void onComplete(final String response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_response.setText(response);
                        }
                    });

                }
            });
        }
	}
}
