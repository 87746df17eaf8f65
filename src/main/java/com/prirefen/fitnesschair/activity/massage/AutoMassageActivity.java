/*
 * Shows a running automatic massage session on the chair and, once it ends, a summary screen that
 * can be rated and shared. Device frames arrive in dataReceive, are stored in deviceResponse and
 * are applied on the UI thread. That step updates the countdown, the back-module position image,
 * the foot image, the program title and its description, and it can switch to the end view, a
 * manual-mode notice or the body-type check. The bottom music bar drives the shared Mp3Service; it
 * loads the song list in the background when empty and gets track changes through musicPosition.
 * The share popup first renders the review area to an image file, then hands its path to
 * ShareUtil, and the authorization callbacks repeat the share.
 */
package com.prirefen.fitnesschair.activity.massage;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.prirefen.fitnesschair.DBmanager.dao.MassageProgramDao;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.activity.BaseActivity;
import com.prirefen.fitnesschair.activity.mp3.Mp3Activity;
import com.prirefen.fitnesschair.application.MyApplication;
import com.prirefen.fitnesschair.data.DeviceRequest;
import com.prirefen.fitnesschair.data.DeviceResponse;
import com.prirefen.fitnesschair.data.MassageProgram;
import com.prirefen.fitnesschair.musicServer.Mp3PlayListener;
import com.prirefen.fitnesschair.musicServer.Mp3Service;
import com.prirefen.fitnesschair.utils.ShareUtil;
import com.prirefen.fitnesschair.view.wheel.AbstractWheel;
import com.prirefen.fitnesschair.view.wheel.WheelVerticalView;
import com.prirefen.fitnesschair.view.wheel.adapter.ArrayWheelAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

 public class AutoMassageActivity extends BaseActivity implements Mp3PlayListener,
                PlatformActionListener
 {
        /**
         * Message codes read by updateHandler; each what value selects one block of
         * dispatchMessage.
         */
        static final int HAND_AUTO_CHANGE = 2;
        static final int MSG_UPDATE_TIME = 0;
        static final int MSG_UPDATE_UI = 1;

        AbstractWheel wheel_time;
        AlertDialog dlg;
        Mp3Service mp3Service;

        TextView tv_left_time, tv_timming, tv_music_name, tv_timing,
                        tv_use_duration, tv_mode_discrition, tv_totaltime,
                        tv_time_unit, tv_point;

        Button  btn_play, btn_next, btn_up;
        Button btn_weibo, btn_weixin, btn_weixinfriend, btn_qq, btn_cancal,
                        bt_power;

        ImageView im_backcycle_location, im_foot;

        DeviceResponse deviceResponse;
        /**
         * Remaining session seconds; set from each device frame and counted down by updateHandler.
         */
        int currentSec;
        PopupWindow pop_share;

        RelativeLayout rlt_review;

        LinearLayout llt_music, llt_like,lly_useTime;
        /**
         * Labels for the timing wheel, parallel to intTimmingArray: the wheel index picks the
         * device key, so both arrays must keep the same length and order.
         */
        String[] str_timming = { "10", "20", "30" };
        int[] intTimmingArray = { DeviceRequest.H10_KEY_WORK_TIME_10MIN,
                        DeviceRequest.H10_KEY_WORK_TIME_20MIN, DeviceRequest.H10_KEY_WORK_TIME_30MIN };
        Random random;
        List<CheckBox> review_cbs = new ArrayList<CheckBox>();
        String imagePath = "";
        Mp3Task mp3Task;

        String[] autoName,localMassageProgramFunction;
        String[] netName = { "云养程序1", "云养程序2", "云养程序3" ,"云养程序4"}; // 网络数据
        /**
         * Indexed by the device's massage type minus one, so type 1 maps to the first entry and
         * type 6 to the last.
         */
        String[] manualModeArray = { "揉捏", "敲击", "揉敲", "叩击",
                        "指压", "韵律" };
        
        boolean isCustomProgram;
        MassageProgramDao massageProgramDao;

        /**
         * Thirteen seat images, read in reverse: module location 0 shows index 12 (sit_13) and
         * location 12 shows index 0 (sit_1).
         */
        int[] sitImageRecourses = { R.drawable.sit_1, R.drawable.sit_2,
                        R.drawable.sit_3, R.drawable.sit_4, R.drawable.sit_5,
                        R.drawable.sit_6, R.drawable.sit_7, R.drawable.sit_8,
                        R.drawable.sit_9, R.drawable.sit_10, R.drawable.sit_11,
                        R.drawable.sit_12, R.drawable.sit_13 };

         /**
          * 是否已显示复位中的对话框
          */
         private boolean isAlreadyShowResettingDialog;

         /**
          * Program title captured while no reset dialog is up; showEndView puts it in tv_timing so
          * the summary names the program after the top text has been changed.
          */
         private String titleText;

        /**
         * Handles three message codes; any other what value falls through every branch and does
         * nothing.
         */
        Handler updateHandler = new Handler() {
                @Override
                public void dispatchMessage(Message msg) {
                        // Countdown tick: while the chair reports state 3 it shows mm:ss, lowers
                        // currentSec and posts itself again after 1000 ms, so one message keeps
                        // the clock running until the state changes.
                        if (msg.what == MSG_UPDATE_TIME) {
                                if (deviceResponse.getChairState() == 3) {
                                        // For example 125 seconds shows as 02:05.
                                        tv_left_time.setText(String.format("%02d:%02d", currentSec / 60, currentSec % 60));
                                        currentSec--;
                                        sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
                                } else {
                                        tv_left_time.setText("00:00");
                                }
                        }
                        if (msg.what == MSG_UPDATE_UI) {
                                if (deviceResponse.getChairState() == 0) {
                                }
                                // The preset time is in units of ten minutes, so a preset of 2
                                // shows 20.
                                tv_totaltime.setText(String.valueOf(deviceResponse.getPresetTime() * 10));

                                // Locations outside 0..12 keep the previous image instead of
                                // indexing past the array.
                                if (deviceResponse.getModuleLocation() > -1 &&
                                                deviceResponse.getModuleLocation() < 13) {
                                        im_backcycle_location.setImageResource(
                                                        sitImageRecourses[12 - deviceResponse.getModuleLocation()]);
                                }

                                im_foot.setImageResource(deviceResponse
                                                .isCycleStandby() ? R.drawable.piont
                                                : R.drawable.sit_food_piont);
                        }
                        if (msg.what == HAND_AUTO_CHANGE) {
                                // Values 1 to 6 are built-in programs, 7 is manual mode and is
                                // skipped, and values from 8 up are stored programs found by slot
                                // index; -1 and 0 change nothing.
                                if (MyConstant.nowAutoMasage < 7) {
                                        if (MyConstant.nowAutoMasage != -1 && MyConstant.nowAutoMasage != 0) {
                                                setTopText(autoName[MyConstant.nowAutoMasage - 1]);
                                                tv_mode_discrition.setText(localMassageProgramFunction[MyConstant.nowAutoMasage - 1]);
                                        }
                                } else if (MyConstant.nowAutoMasage > 7) {
                                        // Slot index is the program number minus 8, so program 9
                                        // reads slot 1; a missing slot leaves the title as it was.
                                        MassageProgram massage = massageProgramDao.findProgramBySlotIndex(MyConstant.nowAutoMasage - 8);
                                        if (massage != null) {
                                                setTopText(massage.getName());

                                                // Compares first so the scrolling description is
                                                // reset only when the text really changes.
                                                if (!tv_mode_discrition.getText().toString().equals(massage.getDescription()))
                                                        tv_mode_discrition.setText(massage.getDescription());
                                        }
                                }

                                if (!isAlreadyShowResettingDialog)
                                        titleText = tv_title.getText().toString();
                        }
                }
        };


        /**
         * Loads the program names and descriptions used to index autoName and
         * localMassageProgramFunction, and reads whether the session was started from a stored
         * custom program.
         */
        @Override
        protected void initData()
        {
                super.initData();

                massageProgramDao=MassageProgramDao.getInstance();
                mp3Service = ((MyApplication) getApplication()).getMp3Service();
                localMassageProgramFunction=this.getResources().getStringArray(R.array.local_massage_program_function);
                autoName=this.getResources().getStringArray(R.array.local_massage_program_name);
                
                isCustomProgram = getIntent().getBooleanExtra(
                                "isCustomProgram", false);
                
                // ShareSDK is set up here, before any share button can be pressed in the popup.
                ShareSDK.initSDK(this);
                // Flags read by BaseActivity; they are set here before its UI and listener setup
                // run.
                isRegistCallBack = true;
                isReconect = true;
                random = new Random();
                isShowBottom = true;
        }

        /**
         * Builds the session screen from auto_massage_layout and binds every view the handlers and
         * device callbacks later touch.
         */
        @Override
        protected void initUI()
        {
                super.initUI();
                setCenterView(R.layout.auto_massage_layout);
                setTopText("舒经活络");
                setRightButton(R.drawable.icon_set, 0,
                                                new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View arg0) {
                                                        	// Command 56 is sent only while the Bluetooth link
                                                        	// is up; otherwise the tap does nothing.
                                                        	if (MyConstant.isBleConnect) {
                                                        		builder.buildCMD(DeviceRequest.setCommond(56));
                                                        	}
                                                        }
                                        });

                // The popup is built first so its buttons exist before initListener and onClick
                // refer to them.
                initSharePopup();

                btn_up = (Button) findViewById(R.id.up_btn);
                btn_play = (Button) findViewById(R.id.play_btn);
                btn_next = (Button) findViewById(R.id.next_btn);

                tv_timing = (TextView) findViewById(R.id.tv_timing);
                llt_music = (LinearLayout) findViewById(R.id.music_llt);
                llt_like = (LinearLayout) findViewById(R.id.like_llt);
                lly_useTime=(LinearLayout)findViewById(R.id.lly_useTime);
                tv_time_unit = (TextView) findViewById(R.id.tv_time_unit);
                tv_totaltime = (TextView) findViewById(R.id.tv_totaltime);
                tv_use_duration = (TextView) findViewById(R.id.tv_use_duration);
                tv_mode_discrition = (TextView) findViewById(R.id.tv_mode_discrition);
                tv_mode_discrition.setText("已颈部、肩部、背部按摩为主,腰部、尾椎骨按摩为辅");
                // Lets a long program description scroll inside its fixed-size text view.
                tv_mode_discrition.setMovementMethod(new ScrollingMovementMethod());

                tv_left_time = (TextView) findViewById(R.id.left_time_tv);
                bt_power = (Button) findViewById(R.id.bt_power);
                tv_music_name = (TextView) findViewById(R.id.music_name_tv);

                im_foot = (ImageView) findViewById(R.id.im_foot);
                tv_point = (TextView) findViewById(R.id.start_point_tv);
                im_backcycle_location = (ImageView) findViewById(R.id.im_backcycle_location);

                rlt_review = (RelativeLayout) findViewById(R.id.review_rlt);
                // The five stars are kept in display order; the rating listener relies on list
                // index matching each star's tag.
                review_cbs.add((CheckBox) findViewById(R.id.star_cb1));
                review_cbs.add((CheckBox) findViewById(R.id.star_cb2));
                review_cbs.add((CheckBox) findViewById(R.id.star_cb3));
                review_cbs.add((CheckBox) findViewById(R.id.star_cb4));
                review_cbs.add((CheckBox) findViewById(R.id.star_cb5));

                // Makes the shared player run through the list and not stop after one track.
                if (mp3Service != null) {
                        mp3Service.setSingle(false);
                        mp3Service.setFinish(false);
                }
                
                // When opened after a manual session has finished, device frames are cut off and
                // the summary is shown at once, skipping the running view.
                if (getIntent().getBooleanExtra("isFromHandFinish", false)){
                	console.setDataReceiverListener(null);
                	showEndView();
                }
                
        }

        /**
         *  运行中的view
         */
        public void showRunningView() {
        	// Shows the timer, power button and drawer while hiding the rating block; the right
        	// button keeps sending command 56 only while the Bluetooth link is up.
        	Log.d("auto Running in", "yes");
    		lly_useTime.setVisibility(View.VISIBLE);
    		bt_power.setVisibility(View.VISIBLE);
    		mySlidingDrawer.setVisibility(View.VISIBLE);
    		llt_like.setVisibility(View.GONE);
    		bt_power.setVisibility(View.VISIBLE);
    		setRightButton(R.drawable.icon_share, 0,
    				new View.OnClickListener() {
    					@Override
    					public void onClick(View arg0) {
    						if (MyConstant.isBleConnect) {
    							builder.buildCMD(DeviceRequest.setCommond(56));
    						}
    					}
    				});
        }
        
        /**
         * 按摩结束的view
         */
        public void showEndView() {
        	// Turns the screen into the session summary; frames are detached first so a late
        	// device update cannot redraw the running view over it.
        	Log.d("auto end in", "yes");
        	console.setDataReceiverListener(null);
    		bt_power.setVisibility(View.GONE);
    		
    		im_foot.setVisibility(View.GONE);
    		mySlidingDrawer.setVisibility(View.GONE);
    		im_backcycle_location 
    			.setImageResource(R.drawable.sit);		
    		setTopText("按摩完毕");

    		llt_like.setVisibility(View.VISIBLE);
    		tv_left_time.setText("");
    		tv_timing.setText(titleText);

    		// USE_TIME is in seconds: under a minute it is shown with the seconds unit, otherwise
    		// as minutes rounded half up, so 89 s shows 1 and 90 s shows 2; the unit text is left
    		// unchanged in that branch.
    		if (MyConstant.USE_TIME < 60) {
    			tv_totaltime.setText(String.valueOf(MyConstant.USE_TIME));
    			tv_time_unit.setText(R.string.second);		// 秒
    		} else {
    			int minute = MyConstant.USE_TIME/60;
    			if ((MyConstant.USE_TIME % 60) >= 30)
   				minute += 1;
    			tv_totaltime.setText(String
    					.valueOf(minute));
    		}

    		// 结束时间
    		SimpleDateFormat formatter = new SimpleDateFormat(
    				"yyyy.MM.dd hh:mm:ss");
    		// The end stamp is the current time, and the start stamp is that time minus USE_TIME
    		// seconds.
    		Calendar calendar = Calendar.getInstance();
    		long currentMilliseconds = new Date().getTime();
    		calendar.setTimeInMillis(currentMilliseconds);
    		String endUseTime = formatter.format(calendar.getTime());

    		// 开始时间
    		calendar
    				.setTimeInMillis(currentMilliseconds
    						- MyConstant.USE_TIME * 1000);
    		String startUseTime = formatter
    				.format(calendar.getTime());

    		// Joins the full start stamp with only the clock part of the end stamp, taken after
    		// the space in the pattern.
    		String useDuration = startUseTime + "--" + endUseTime.split(" ")[1];

    		tv_use_duration.setText(useDuration);

    		bt_power.setVisibility(View.GONE);

    		// On the summary, the right button saves the review area as an image before opening
    		// the share popup, so the share buttons have a path to send.
    		setRightButton(R.drawable.icon_share, 0,
    				new View.OnClickListener() {
    					@Override
    					public void onClick(View arg0) {
    						getCurrentImagePath();
    						pop_share.showAtLocation(
    								layout_top,
    								Gravity.BOTTOM, 0, 0);
    					}
    				});
    		// Closes the reset progress dialog that led here from dataReceive.
    		loadingDialog.dismiss();
        }
        
        /**
         * Routes the music and share buttons to onClick, opens the timing wheel from the
         * countdown, wires the rating stars and the power key, and adds a back button when the
         * session runs a custom program.
         */
        @Override
        protected void initListener() {
        		super.initListener();
        		btn_up.setOnClickListener(this);
                btn_next.setOnClickListener(this);
                btn_play.setOnClickListener(this);
                tv_left_time.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                showDialogForTimming();
                        }
                });
                
                for (int i = 0; i < review_cbs.size(); i++) {
                    review_cbs.get(i).setOnClickListener(
        					new View.OnClickListener() {

        					@Override
        					public void onClick(View view) {
        							// Each star's tag must parse as an integer position; stars up
        							// to and including it are checked and the rest cleared, so tag
        							// 2 checks three stars and shows 3.
        							int position = Integer.valueOf(String
        									.valueOf(view.getTag()));
        							for (int i = 0; i < review_cbs.size(); i++) {
        									if (i <= position)
        											review_cbs.get(i).setChecked(
        															true);
        									else
        											review_cbs.get(i).setChecked(
        															false);
        							}
        							tv_point.setText(String.valueOf(position + 1));

        					}
        					});
        		}
                
                bt_power.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						// Sends the power-switch key whatever the connection flag, unlike the
						// right-button command.
						builder.buildCMD(DeviceRequest.setCommond(DeviceRequest.H10_KEY_POWER_SWITCH));
					}
        		});
                
                if (isCustomProgram){
                	setCustomProgram();
                }
        }
        
        /**
         * Replaces the left button so going back returns to the custom program picker in add mode
         * and closes this screen, leaving it out of the back stack.
         */
        private void setCustomProgram() {
            setLeftButton(0, 0, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                    	Intent intent = new Intent(AutoMassageActivity.this,
                                CustomSelectMassageActivity.class);
                    	intent.putExtra("isAddCustomProgram", true);
                    	startActivity(intent);
                    	finish();
                    }
            }, R.string.back);
        }

        /**
         * Registers for track callbacks and brings the music bar up to date with the service each
         * time the screen returns.
         */
        @Override
        protected void onResume()
        {
                super.onResume();
                if (mp3Service != null ) {
                        mp3Service.setMp3PlayListener(this);
                        // With an empty play list the songs are scanned in Mp3Task and the
                        // controls stay disabled until it finishes, so next, previous and play
                        // cannot act on an empty list.
                        if (mp3Service.getPlayList().size() == 0) {
                                tv_music_name.setText(R.string.loading);
                                mp3Task = new Mp3Task();
                                mp3Task.execute();
                                btn_next.setEnabled(false);
                                btn_up.setEnabled(false);
                                btn_play.setEnabled(false);
                        } else {
                                // Shows the current track when one is set, or else the first song
                                // in the list.
                                if (!mp3Service.getCurrentName().equals(""))
                                        tv_music_name.setText(mp3Service
                                                        .getCurrentName());
                                else
                                        tv_music_name.setText(mp3Service
                                                        .getPlayList().get(0).getName());

                                if (mp3Service.isPlay()){
                                	btn_play.setText("暂停");
                                }else{
                                	btn_play.setText("播放");
                                }

                                // The music bar only opens the player screen once songs are known.
                                llt_music.setOnClickListener(this);
                                btn_up.setEnabled(true);
                                btn_next.setEnabled(true);
                                btn_play.setEnabled(true);
                        }
                }

        }

        @Override
        protected void onPause()
        {
                super.onPause();
                // Drops the callback so track changes are not pushed to a screen that is no longer
                // in front.
                if (mp3Service != null)
                        mp3Service.setMp3PlayListener(null);
        }

        /**
         * Dispatches by comparing the clicked view with each stored button; the share buttons send
         * imagePath, which was produced when the popup was opened.
         */
        @Override
        public void onClick(View v) {
                super.onClick(v);
                if (v == llt_music) {
                        intent.setClass(this, Mp3Activity.class);
                        startActivity(intent);
                }
                if (v == btn_next) {
                        mp3Service.nextMusic();
                        tv_music_name.setText(mp3Service.getCurrentName());
                }
                if (v == btn_up) {
                        mp3Service.FrontMusic();
                        tv_music_name.setText(mp3Service.getCurrentName());
                }
                if (v == btn_play) {
                        // pausePlay toggles playback, so the label is read back from isPlay
                        // afterwards rather than assumed.
                        mp3Service.pausePlay();
                        
                        if (mp3Service.isPlay()){
                        	btn_play.setText("暂停");
                        }else{
                        	btn_play.setText("播放");
                        }	
                }
                if (v == btn_weibo) {
                        ShareUtil.getInstance(AutoMassageActivity.this)
                                        .shareToSina(imagePath, this);
                }
                if (v == btn_qq) {
                        ShareUtil.getInstance(AutoMassageActivity.this)
                                        .shareToQQzone(imagePath, this);
                }
                if (v == btn_weixinfriend) {
                        ShareUtil.getInstance(AutoMassageActivity.this)
                                        .shareToWeChatFriends(imagePath, this);
                }
                if (v == btn_weixin) {
                        ShareUtil.getInstance(AutoMassageActivity.this)
                                        .shareToWeChat(AutoMassageActivity.this,
                                                        imagePath);
                }
        }

        /**
         * Fills the player's song list off the UI thread, then enables the music controls on it.
         */
        class Mp3Task extends AsyncTask<Void, Void, Void> {
                @Override
                protected void onPreExecute() {
                        super.onPreExecute();

                }

                @Override
                protected Void doInBackground(Void... params) {
                        // The full scan runs only when the service has no songs yet, so a second
                        // run costs nothing.
                        if (mp3Service.getAlls().size() == 0)
                                mp3Service.MusicAllList();
                        return null;
                }

                @Override
                protected void onPostExecute(Void res) {
                        super.onPostExecute(res);

                        // After the scan an empty play list shows the no-music text and leaves the
                        // controls disabled.
                        if (mp3Service.getPlayList().size() == 0) {
                                tv_music_name.setText(R.string.no_music);
                        } else {
                                tv_music_name.setText(mp3Service.getPlayList()
                                                .get(0).getName());
                                llt_music.setOnClickListener(AutoMassageActivity.this);
                                btn_up.setEnabled(true);
                                btn_next.setEnabled(true);
                                btn_play.setEnabled(true);
                        }

                }
        }

        /**
         * Track-change callback from the service; the position indexes the current play list.
         */
        @Override
        public void musicPosition(int position) {
                tv_music_name.setText(mp3Service.getPlayList()
                                .get(position).getName());
        }

        /**
         * Inflates the share sheet once; its buttons feed back into onClick and cancel only closes
         * it.
         */
        public void initSharePopup() {
                View view = LayoutInflater.from(this).inflate(
                                R.layout.share_select_layout, null);

                btn_weibo = (Button) view.findViewById(R.id.weibo_btn);
                btn_weixin = (Button) view.findViewById(R.id.weixin_btn);
                btn_weixinfriend = (Button) view
                                .findViewById(R.id.weixin_firend_btn);
                btn_cancal = (Button) view.findViewById(R.id.cancel_btn);
                btn_qq = (Button) view.findViewById(R.id.qq_btn);
                pop_share = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, false);
                pop_share.setAnimationStyle(R.style.popupWindowAnimation);
                btn_cancal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if (pop_share.isShowing())
                                        pop_share.dismiss();
                        }
                });
                // A background drawable lets the outside-touch setting close the popup when tapped
                // outside it.
                pop_share.setBackgroundDrawable(new BitmapDrawable());
                pop_share.setOutsideTouchable(true);
                pop_share.setFocusable(true);

                btn_weibo.setOnClickListener(this);
                btn_weixin.setOnClickListener(this);
                btn_weixinfriend.setOnClickListener(this);
                btn_qq.setOnClickListener(this);
        }

        /**
         * Renders the review area into a bitmap saved under a millisecond-stamped name in the
         * screenshot folder, and keeps the path so later shares reuse the same file.
         */
        public void getCurrentImagePath() {
                if (imagePath.equals("")) {
                        // 1.构建Bitmap
                        try {
                                // If the view has not been laid out its size is zero, bitmap
                                // creation fails, the outer catch logs it and imagePath stays
                                // empty, so the next call tries again.
                                Bitmap bitmap = Bitmap.createBitmap(
                                                rlt_review.getWidth(),
                                                rlt_review.getHeight(), Bitmap.Config.ARGB_8888);

                                // 2.构建绘图画布
                                Canvas canvas = new Canvas();
                                canvas.setBitmap(bitmap);

                                // 3.绘图
                                rlt_review.draw(canvas);

                                try {
                                        String fileName = System
                                                        .currentTimeMillis() + ".jpg";
                                        File file = new File(
                                                        MyConstant.FILE_SCREENSHOT_DIR,
                                                        fileName);
                                        if (!file.exists()) {
                                                // 若是文件不存在，则创建新的空文件
                                                file.createNewFile();
                                        }
                                        FileOutputStream fos = new FileOutputStream(file);
                                        // 4.保存绘图
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                        fos.close();

                                        // 5.回收Bitmap
                                        bitmap.recycle();

                                        imagePath = file.getPath();
                                } catch (FileNotFoundException e) {
                                        // This rethrown error is itself caught by the outer
                                        // handler below, so a missing folder ends in the log line
                                        // and not in a crash.
                                        throw new InvalidParameterException();
                                }
                        } catch (Exception e) {
                                Log.i("截屏", "内存不足！");
                                e.printStackTrace();
                        }
                }

        }

        @Override
        public void onCancel(Platform platform, int arg1) {

        }

        /**
         * Called by the share SDK after authorization; the UI work is posted to the main thread,
         * and the Weibo or QZone share is started again with the saved image.
         */
        @Override
        public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
                // Matches by the end of the platform name against each platform's constant.
                if (platform.getName().endsWith(SinaWeibo.NAME)) {
                        runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                        Toast.makeText(AutoMassageActivity.this, "授权成功",
                                                        1000).show();
                                        ShareUtil.getInstance(AutoMassageActivity.this)
                                                        .shareToSina(imagePath, AutoMassageActivity.this);
                                }
                        });

                }
                if (platform.getName().endsWith(QZone.NAME)) {
                        runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                        Toast.makeText(AutoMassageActivity.this, "授权成功",
                                                        1000).show();
                                        ShareUtil.getInstance(AutoMassageActivity.this)
                                                        .shareToQQzone(imagePath, AutoMassageActivity.this);
                                }
                        });
                }
        }

        @Override
        public void onError(Platform platform, int arg1, Throwable arg2) {

        }

        /**
         * Used only by wechat(): the listener is attached only when one is set, and the params are
         * passed as they are.
         */
        private PlatformActionListener platformActionListener;
        private Platform.ShareParams shareParams;

        /**
         * Keeps the newest frame that is not a massage-id frame and applies it on the UI thread.
         */
        @Override
        public void dataReceive(final DeviceResponse recevieData)
        {
        		super.dataReceive(recevieData);
        		// Frames flagged as a massage id are otherwise ignored, and deviceResponse keeps
        		// the last other frame. The handler reads deviceResponse, so it must not run
        		// before the first frame has arrived.
        		if (!recevieData.isMassageId())
                {
                        deviceResponse = recevieData;
                        runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                        // State 1 is the chair resetting: the progress dialog is
                                        // shown once and the flag records it, so a later state
                                        // change can lead to the summary.
                                        if (deviceResponse.getChairState() == 1) {
                                        		if (!loadingDialog.isShow()){
                                        			loadingDialog.show(AutoMassageActivity.this,getString(R.string.chair_reset), false);
                                        		}
                                        		isAlreadyShowResettingDialog=true;
                                        }
                                        else {
                                        	//自动程序为7表示已切换到手动模式
                                        	if (deviceResponse.getChairState() == 3 && deviceResponse.getAutoMassageProgram()==7) {
                                           console.setDataReceiverListener(null);
                                        	if (recevieData.getMassageType() > 0)
                                                showDialogMakeSure("已切换到" + manualModeArray[recevieData
                                                        .getMassageType() - 1] + "模式");
                                      else
                                                showDialogMakeSure("已切换到手动模式");
                                        	}
                                        
                    					// After a reset has been seen, any state other than 3
                    					// means the session ended; the summary is shown and the
                    					// rest of this update is skipped.
                    					if (deviceResponse.getChairState() != 3) {
		                                            if (isAlreadyShowResettingDialog) {
		                                            	showEndView();
		                                                return;
		                                            }
                    						}
                                        }
                                			
	                                		// The zero-gravity button is lit whenever the frame's
	                                		// module value is non-zero.
	                                		if(recevieData.getGravity0orForWardEleModule() != 0) {
                                        		btn_zero.setBackgroundResource(R.drawable.bottom_btn9_on);
                                        	}else {
                                        		btn_zero.setBackgroundResource(R.drawable.bottom_btn9);
                                        	}

                                            // Restarts the countdown from the device's own seconds
                                            // on each frame, so local ticking cannot drift far.
                                            currentSec = recevieData.getAllSecond();
                                            tv_left_time.setText(String.format("%02d:%02d", currentSec / 60, currentSec % 60));

                                            if (deviceResponse.getChairState() == 0) {
                                            }
                                            tv_totaltime.setText(String.valueOf(deviceResponse.getPresetTime() * 10));

                                            if (deviceResponse.getModuleLocation() > -1 &&
                                                            deviceResponse.getModuleLocation() < 13) {
                                                    im_backcycle_location.setImageResource(
                                                                    sitImageRecourses[12 - deviceResponse.getModuleLocation()]);
                                            }

                                            im_foot.setImageResource(deviceResponse
                                                            .isCycleStandby() ? R.drawable.piont
                                                            : R.drawable.sit_food_piont);

                                            //自动程序的设置
                                        Log.d("autoActivity data auto","nowAutoMasage:"
                                        		+recevieData.getAutoMassageProgram());
                                            // Stores the program number globally, so the title
                                            // logic here and in updateHandler read the same value.
                                            MyConstant.nowAutoMasage = recevieData.getAutoMassageProgram();
                                            if (MyConstant.nowAutoMasage < 7) {
                                                        if (MyConstant.nowAutoMasage !=-1 && MyConstant.nowAutoMasage !=0) {
                                                                setTopText(autoName[MyConstant.nowAutoMasage - 1]);
                                                                tv_mode_discrition.setText(localMassageProgramFunction[MyConstant.nowAutoMasage - 1]);
                                                        }
                                            }else if(MyConstant.nowAutoMasage>7){
                                            		 MassageProgram massage = massageProgramDao.findProgramBySlotIndex(MyConstant.nowAutoMasage - 8);
                                                    if (massage != null) {
                                                        setTopText(massage.getName());

                                                        if (!tv_mode_discrition.getText().toString().equals(massage.getDescription()))
                                                            tv_mode_discrition.setText(massage.getDescription());
                                                    }
                                            }
                                            
                                            // Title is kept only before a reset, so the summary
                                            // shows the program that actually ran.
                                            if (!isAlreadyShowResettingDialog)
                                                titleText = tv_title.getText().toString();


                                            // 有身体类型变化信息
                                            if (recevieData.isBodyTypeCheck() && deviceResponse.getChairState() == 3&&!isAlreadyShowResettingDialog) {
                                                    // 跳转到身体类型检测界面
                                                    Intent intentForIn = new Intent(AutoMassageActivity.this, MassageCheckActivity.class);
                                                    startActivity(intentForIn);
                                                    finish();
                                            }
                                }
                        });
                }
        }

        /**
         * Shares through the Wechat platform with the stored params.
         */
        private void wechat() {
                Platform plat = ShareSDK.getPlatform(this, "Wechat");
                if (platformActionListener != null) {
                        plat.setPlatformActionListener(platformActionListener);
                }
                plat.share(shareParams);
        }

        /**
         * Builds a new dialog on each tap, with a three-item wheel in a digital font listing the
         * timing choices.
         */
        private void showDialogForTimming() {
                final AlertDialog dlg = new AlertDialog.Builder(this).create();
                dlg.show();
                Window window = dlg.getWindow();
                window.setContentView(R.layout.dialog_hand_timming);
                wheel_time = (WheelVerticalView) window
                                .findViewById(R.id.timming_wheel);

                ((TextView) window.findViewById(R.id.tv_dialogname))
                                .setText(R.string.timming);

                ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
                                this, str_timming);
                adapter.setItemResource(R.layout.wheel_text_centered_dark_back);
                adapter.setItemTextResource(R.id.text);
                Typeface fontFace = Typeface.createFromAsset(getAssets(),
                                "fonts/DSDIGIB.TTF");
                adapter.setTextTypeface(fontFace);
                adapter.setTextSize(35);

                wheel_time.setVisibleItems(3);
                wheel_time.setViewAdapter(adapter);

                window.findViewById(R.id.btn_cancle).setOnClickListener(
                                new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                                if (dlg.isShowing())
                                                        dlg.dismiss();
                                        }
                                });

                window.findViewById(R.id.btn_save).setOnClickListener(
                                new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                                dlg.dismiss();
                                                // The selected wheel index picks the matching device
                                                // key, so index 1 sends the 20-minute key.
                                                sendData(intTimmingArray[wheel_time
                                                                .getCurrentItem()]);
                                        }
                                });
        }

        /**
         * Reuses one dialog and only replaces its content, so repeated notices do not stack up.
         */
        private void showDialogMakeSure(String str_center) {
                if (dlg == null)
                        dlg = new AlertDialog.Builder(this).create();

                if (!dlg.isShowing())
                        dlg.show();

                Window window = dlg.getWindow();
                window.setContentView(R.layout.dialog_onlysure);
                TextView tv_center = (TextView) window
                                .findViewById(R.id.tv_center);
                ((Button) window.findViewById(R.id.btn_save)).setText("确定");
                tv_center.setText(str_center);
                window.findViewById(R.id.btn_save).setOnClickListener(
                                new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                                // Confirming closes the dialog and leaves this
                                                // screen, since the session is no longer automatic.
                                                dlg.dismiss();
                                                finish();
                                        }
                                });
        }
        
}
