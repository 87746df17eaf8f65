/*
 * Shows a looping scan line while the chair runs its body-type check, and leaves when a status
 * report arrives. Once checking has ended in state 3 it moves on to AutoMassageActivity; on state
 * 0 or 1 it just closes. The scan starts 300 ms after setup, and dataReceive handles the
 * DeviceResponse objects passed through the base class.
 */
package com.prirefen.fitnesschair.activity.massage;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.activity.BaseActivity;
import com.prirefen.fitnesschair.data.DeviceResponse;

public class MassageCheckActivity extends BaseActivity{
	
	ImageView iv_scan_line;
	RelativeLayout rlt_scan_frame;
	
	private TranslateAnimation myAnimation_Translate;  
	
	@Override
	protected void initData() {
		super.initData();
		
	}

	@Override
	protected void initUI() {
		super.initUI();
		
		setCenterView(R.layout.message_check_layout);
		
		setTopText(R.string.check_massage_title);
		
		rlt_scan_frame = (RelativeLayout) findViewById(R.id.rlt_scan_frame);
		
		iv_scan_line = (ImageView) findViewById(R.id.iv_scan_line);
		// The delay gives the layout time to measure the views, since setAnimation reads their
		// heights and an unmeasured view reports 0.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	setAnimation();
            }
        }, 300);	
		
		
		isRegistCallBack = true;
		isShowResetDialog = true;
		isReconect = true;
	}
	
	public void setAnimation(){
		// The line moves from just above the frame (minus its own height) to the frame's bottom
		// edge; a 10 px line in a 400 px frame goes from y -10 to 400.
		myAnimation_Translate = new TranslateAnimation(0,0,-iv_scan_line.getHeight(),rlt_scan_frame.getHeight());
		myAnimation_Translate.setDuration(2000);//设置动画持续时间
		myAnimation_Translate.setRepeatCount(1000);//设置重复次数
		myAnimation_Translate.setRepeatMode(Animation.RESTART);
		iv_scan_line.setAnimation(myAnimation_Translate);//给imageview控件设置动画效果
		iv_scan_line.startAnimation(myAnimation_Translate);//给imageview控件设置动画效果
	}
	
	
	@Override
	protected void initListener() {
		super.initListener();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
	}
	
	@Override
	public void dataReceive(DeviceResponse recevieData) {
		super.dataReceive(recevieData);
		// Only status replies are acted on; any other state, or state 3 while the check still
		// runs, leaves this page open.
		if(recevieData.isReturnChairStatus()){
			// 椅子状态 3：体型检测结束后开始按摩
			if(!recevieData.isBodyTypeCheck() && recevieData.getChairState() == 3){
				intent.setClass(MassageCheckActivity.this, AutoMassageActivity.class);
				
				startActivity(intent);
				// Finishing after the start keeps this scan page out of the back stack.
				finish();
			}
			// 椅子状态 0 或 1：退出检测页面
			if(recevieData.getChairState() == 0 || recevieData.getChairState() == 1){
				finish();
			}
		}
	}
	
	

}
