/*
 * Drives the main screen of a massage-chair app: it lists massage programs, sends program and key
 * commands to the chair through the console's command builder, keeps the chair's last status
 * report, and shows a weather summary fetched over HTTP. onCreate gets the data sources first
 * (console, builder, DAO, weather request) and builds the views after, so the list adapter
 * receives the builder. onResume registers the activity as the console's data receiver and
 * rebuilds the program list, and onPause unregisters it. Status reports arrive in dataReceive, are
 * stored in deviceResponse and turned into a refresh message on myHandler, which also takes the
 * weather success and 10-second timeout messages. Program taps read deviceResponse to decide
 * whether to send the power key first and which screen to open.
 */
package com.prirefen.fitnesschair.activity.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.network.api.ApiRquest;
import com.network.api.HttpException;
import com.network.api.RequestListener;
import com.prirefen.fitnesschair.DBmanager.dao.HomeMemberDao;
import com.prirefen.fitnesschair.DBmanager.dao.MassageProgramDao;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.activity.Ble3ScanActivity;
import com.prirefen.fitnesschair.activity.NetworkTestActivity;
import com.prirefen.fitnesschair.activity.ScanActivity;
import com.prirefen.fitnesschair.activity.ShareTestActivity;
import com.prirefen.fitnesschair.activity.WeatherActivity;
import com.prirefen.fitnesschair.activity.massage.AutoMassageActivity;
import com.prirefen.fitnesschair.activity.massage.CustomMassageActivity;
import com.prirefen.fitnesschair.activity.massage.HandMassageActivity;
import com.prirefen.fitnesschair.activity.massage.MassageCheckActivity;
import com.prirefen.fitnesschair.activity.more.MoreProgramActivity;
import com.prirefen.fitnesschair.activity.mp3.Mp3Activity;
import com.prirefen.fitnesschair.application.MyApplication;
import com.prirefen.fitnesschair.bean.WeatherMessage;
import com.prirefen.fitnesschair.data.DeviceRequest;
import com.prirefen.fitnesschair.data.DeviceResponse;
import com.prirefen.fitnesschair.data.MassageCount;
import com.prirefen.fitnesschair.data.MassageProgram;
import com.prirefen.fitnesschair.fragment.BaseSlidingFragmentActivity;
import com.prirefen.fitnesschair.fragment.SlidingMenu;
import com.prirefen.fitnesschair.fragment.SlidingMenu.OnCloseListener;
import com.prirefen.fitnesschair.manager.MassageCountManager;
import com.prirefen.fitnesschair.manager.UserManager;
import com.prirefen.fitnesschair.musicServer.Mp3Service;
import com.prirefen.fitnesschair.utils.BaiduWeatherUtil;
import com.prirefen.fitnesschair.utils.Toast;
import com.prirefen.fitnesschair.utils.imageLoader.ImageLoader;
import com.prirefen.fitnesschair.view.CustomDialog;
import com.prirefen.fitnesschair.view.LoadingDialog;
import com.prirefen.fitnesschair.view.adapter.MainMassageAdapter;
import com.velrotro.library.console.al.MessageBuilder;
import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.impl.ConsoleCenter;
import com.velrotro.library.console.listener.DataReceiverListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives console callbacks only between onResume and onPause. connectionReport calls the base
 * before its own handling, and dataReceive calls it after.
 */
public class MainActivity extends BaseSlidingFragmentActivity implements DataReceiverListener {

    /**
     * Message codes for myHandler. The weather code is sent once after each reply and again 10 s
     * after each request. The list-light code is sent after each stored status report.
     */
    private final int CHECK_IS_OVER_TIME_WEATHER = 1;
    private final int HAND_LIST_LIGHT = 2;

    Drawable drawableAnion;
    Drawable drawableAuto;
    //用户头像
    ImageView iv_user;
    ImageLoader imageLoader;
    //fragment
    FragmentTransaction mFragementTransaction;
    MainLeftFragment leftFragment;

    //天气相关
    TextView tv_address;
    TextView tv_temp;
    TextView tv_weather;
    String strWeatherJSON; //存储天气json字符串
    WeatherMessage weatherMessage;
    ImageView iv_temp;
    String weather;
    /**
     * True until a weather reply parses. onComplete clears it and sets it again on a parse error,
     * and handleMessage reads it to choose between the reload prompt and filling the weather
     * views.
     */
    boolean isGetWeatherOverTime; //天气超时判断
    /**
     * Stays true until the weather views are first filled. The sliding menu's close listener reads
     * it to show the loading text instead of the weather block.
     */
    boolean isLoadWeather;
    TextView tv_weather_loading;
    RelativeLayout rlt_weather;

    LoadingDialog loadingDialog;
    //mp3相关
    Mp3Service mp3Service;
    Mp3Task mp3Task;

    UseTimeThread useTimeThread;

    /**
     * Shared by reference with mainMassageAdapter, so setMassageList clears and refills this same
     * list rather than replacing it. List view positions index it directly.
     */
    List<MassageProgram> massagePrograms = new ArrayList<MassageProgram>();
    //页面button
    Button btn_mp3;
    Button btn_share;
    Button btn_ble;
    Button btn_ble3;
    Button btn_manunal;
    Button btn_custom;
    Button btn_network;
    Button btn_fulizi;
    Button btn_more_program;
    Button btn_change;
    ListView lv_main_massage;


    /**
     * Taken from the application in initMainData. onResume sets this activity as its data listener
     * and onPause sets null.
     */
    protected ConsoleCenter console;

    //dialog
    CustomDialog customDialog;


    //adapter
    MainMassageAdapter mainMassageAdapter;

    //转跳页面所用
    Intent intent = new Intent();
    Intent intentForIn;

    ApiRquest apiRquest;

    /**
     * Taken from the application in initMainData and null before that, which is why initMainData
     * runs before the adapter is built in onCreate.
     */
    private MessageBuilder builder;
    /**
     * Assigned in initSlidingMenu. Tapping the avatar opens it.
     */
    protected SlidingMenu mSlidingMenu;

    MassageProgramDao massageProgramDao;

    Calendar cFirst;
    Calendar cEnd;

    boolean isSetProgram;
    boolean isJustStanby = false;

    String[] modeNames;
    int threadNum = 0;
    int fix = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Program names from resources are published through MyConstant, and the shared use-time
        // counter is reset each time this screen is created.
        modeNames = getResources().getStringArray(R.array.local_massage_program_name);
        MyConstant.modeNames = modeNames;
        MyConstant.USE_TIME = 0;
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.main_layout);
        // This one dialog is reused by showNoconnectDialog for every not-connected prompt.
        customDialog = new CustomDialog(this, 400, 300, R.style.custom_dialog, true);
        loadingDialog = new LoadingDialog();
        apiRquest = new ApiRquest(MainActivity.this);
        // Must run before the adapter is built below, because it fetches the builder the adapter
        // receives. It also starts the weather request and its 10 s timeout check.
        initMainData();
        // Opened here and committed in initSlidingMenu, so it has to exist before that call.
        mFragementTransaction = this.getSupportFragmentManager().beginTransaction();
        // The MP3 service is read from the application 500 ms after creation, and mp3Service stays
        // null until then.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mp3Service = ((MyApplication) getApplication()).getMp3Service();

            }
        }, 500);

        initSlidingMenu();

        iv_user = (ImageView) this.findViewById(R.id.iv_user_member);

        btn_mp3 = (Button) this.findViewById(R.id.btn_mp3);
        btn_share = (Button) this.findViewById(R.id.btn_share);
        btn_ble = (Button) this.findViewById(R.id.btn_ble);
        btn_ble3 = (Button) this.findViewById(R.id.btn_ble3);
        btn_manunal = (Button) this.findViewById(R.id.manunal_btn);
        btn_custom = (Button) this.findViewById(R.id.custom_btn);
        btn_network = (Button) this.findViewById(R.id.network_btn);
        btn_fulizi = (Button) this.findViewById(R.id.bt_fulizi);
        btn_more_program = (Button) this.findViewById(R.id.btn_more_massage);
        tv_address = (TextView) this.findViewById(R.id.address_tv);
        tv_temp = (TextView) this.findViewById(R.id.temp_tv);
        iv_temp = (ImageView) this.findViewById(R.id.temp_iv);

        lv_main_massage = (ListView) this.findViewById(R.id.main_massage_lv);

        rlt_weather = (RelativeLayout) this.findViewById(R.id.rlt_weather);
        tv_weather_loading = (TextView) this.findViewById(R.id.weather_loading_tv);

        mainMassageAdapter = new MainMassageAdapter(MainActivity.this, massagePrograms, builder);
        imageLoader = new ImageLoader(this);
        lv_main_massage.setAdapter(mainMassageAdapter);


        // Only the loading text follows the weather setting here. The weather block keeps its
        // layout visibility until the handler or the menu close listener changes it.
        if (UserManager.getInstance(MainActivity.this).isShowWeather()) {
            tv_weather_loading.setVisibility(View.VISIBLE);
        } else {
            tv_weather_loading.setVisibility(View.GONE);
        }

        initMainListener();

    }

    /**
     * The timeout flag is set before the request. If no reply comes, the 10 s check still finds it
     * true and shows the reload prompt.
     */
    public void initMainData() {
        //天气初始化
        isGetWeatherOverTime = true;

        modeNames = this.getResources().getStringArray(R.array.local_massage_program_name);
        massageProgramDao = MassageProgramDao.getInstance();
        console = ((MyApplication) this.getApplication()).getConsole();
        builder = ((MyApplication) getApplication()).getBuilder(); //获取Builder对象

        // Request and check run side by side. A reply posts CHECK_IS_OVER_TIME_WEATHER at once,
        // and the delayed copy fires after 10 000 ms whether or not a reply came.
        BaiduWeatherUtil.getInstance(this).getWeather(requestListener);
        isLoadWeather = true;
        myHandler.sendEmptyMessageDelayed(CHECK_IS_OVER_TIME_WEATHER, 10000);
    }

    //初始化用户头像
    public void initUserPic() {
        // Starts from the edit-head drawable, which stays if there are no undeleted home members.
        // Otherwise it uses the current member's URL, falling back to the first undeleted member
        // when UserManager returns null. An empty URL shows the info-head drawable, and any other
        // value is appended to a fixed image path and loaded into iv_user.
        iv_user.setBackgroundResource(R.drawable.user_edit_head);
        String picUrl = UserManager.getInstance(this).getCurrentUseMemberPicUrl();
        if (HomeMemberDao.getInstance().findHomeMemberWithoutDelete().size() != 0) {

            if (picUrl == null) {
                picUrl = HomeMemberDao.getInstance().findHomeMemberWithoutDelete().get(0).getImageUrl();
            }
            if (picUrl.equals("")) {
                iv_user.setBackgroundResource(R.drawable.user_info_head);
            } else {
                imageLoader.DisplayImage("http://images.example/file/g/" + picUrl, iv_user, true);
            }

        }

    }

    //默认按摩程序，同时存入MyConstant
    public void setDefultMassageProgram() {
        // Appends six fixed programs with ids "1" to "6" and command ids 0x10 to 0x15 in that
        // order, so after a rebuild positions 0 to 5 map to these commands. It does not clear
        // massagePrograms, so the caller clears first, as setMassageList does.
        MassageProgram massageProgram = new MassageProgram();
        massageProgram.setName("运动恢复");
        massageProgram.setDescription("针对体育、健身运动后肌肉的恢复。手法关键词：肩部 大腿 臀部足底重点按摩，全身敲打放松");
        massageProgram.setProgramId("1");
        massageProgram.setCommandId(0x10);
        MassageProgram massageProgram1 = new MassageProgram();
        massageProgram1.setName("舒展活络");
        massageProgram1.setProgramId("2");
        massageProgram1.setDescription("和缓心情，松弛身体，有效提高精神注意力。手法关键词：轻柔，气压，舒展辅助");
        massageProgram1.setCommandId(0x11);

        MassageProgram massageProgram2 = new MassageProgram();
        massageProgram2.setName("休憩促眠");
        massageProgram2.setProgramId("3");
        massageProgram2.setDescription("平缓身心，逐渐舒缓紧绷的身体。手法关键词：揉捏推拿为主，气压顺次挤压，舒展运动 零重力。");
        massageProgram2.setCommandId(0x12);
        MassageProgram massageProgram3 = new MassageProgram();
        massageProgram3.setName("工作减压");
        massageProgram3.setProgramId("4");
        massageProgram3.setDescription("帮助高级管理人员以及白领放松身心，缓解职业病。。手法关键词：肩颈改善  腰椎重点   针对职业病的生理和心理状态。");
        massageProgram3.setCommandId(0x13);

        MassageProgram massageProgram4 = new MassageProgram();
        massageProgram4.setName("肩颈重点");
        massageProgram4.setProgramId("5");
        massageProgram4.setDescription("重点舒缓肩部颈部的疲劳和僵硬。手法关键词：肩部颈部重点，足底辅助，气压辅助。");
        massageProgram4.setCommandId(0x14);

        MassageProgram massageProgram5 = new MassageProgram();
        massageProgram5.setName("腰椎舒缓");
        massageProgram5.setProgramId("6");
        massageProgram5.setDescription("腰椎部位特色程序，缓解腰背紧绷感。手法关键词：腰部重点揉捏，尾椎重点，指压重点，敲打辅助");
        massageProgram5.setCommandId(0x15);

        massagePrograms.add(massageProgram);
        massagePrograms.add(massageProgram1);
        massagePrograms.add(massageProgram2);
        massagePrograms.add(massageProgram3);
        massagePrograms.add(massageProgram4);
        massagePrograms.add(massageProgram5);
        // MyConstant.MASSGES_PROGRAMS is refilled with these six only. Network programs added by
        // setMassageList go to MyConstant.massageProgramNet instead.
        MyConstant.MASSGES_PROGRAMS.clear();
        for (int i = 0; i < massagePrograms.size(); i++) {
            MyConstant.MASSGES_PROGRAMS.add(massagePrograms.get(i));
        }
    }

    //主界面各功能按钮监听器
    public void initMainListener() {
        // Command 56 is sent only while MyConstant.isBleConnect is true, and otherwise the
        // reconnect dialog opens. The button's highlight does not come from this click but later,
        // from deviceResponse.isAnion() in refreshView.
        btn_fulizi.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyConstant.isBleConnect) {
                    builder.buildCMD(DeviceRequest.setCommond(56));

                } else {
                    showNoconnectDialog();
                }
            }
        });
        // Opens without a connection check. It reuses the shared intent field, whose target
        // setClass replaces on each click.
        btn_network.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                intent.setClass(MainActivity.this, NetworkTestActivity.class);
                startActivity(intent);

            }
        });
        // Unlike the custom and network buttons, manual massage needs a connection and otherwise
        // shows the reconnect dialog.
        btn_manunal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (MyConstant.isBleConnect) {
                    intent.setClass(MainActivity.this, HandMassageActivity.class);
                    startActivity(intent);
                } else {
                    showNoconnectDialog();
                }
            }
        });
        btn_custom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                intent.setClass(MainActivity.this, CustomMassageActivity.class);
                startActivity(intent);
            }
        });
        lv_main_massage.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                if (MyConstant.isBleConnect) {
                    // If the chair reports standby, the power key goes first. The program command
                    // follows 200 ms later, and the screen choice waits 500 ms. deviceResponse is
                    // the last stored reply and is read again inside each delayed step.
                    if (deviceResponse.isStandby()) {
                        builder.buildCMD(DeviceRequest.setCommond(DeviceRequest.H10_KEY_POWER_SWITCH));
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // position is final so the delayed runnable can index the list. The
                            // list may have been rebuilt by the time it runs.
                            builder.buildCMD(DeviceRequest.setCommond(massagePrograms.get(position).getCommandId()));
                            Log.d("massage", massagePrograms.get(position).getCommandId() + "");

                        }
                    }, 200);
                    // The tap is counted at once, before the delayed command is sent. The new
                    // count is the stored count for the program id plus one, so a program tapped
                    // twice before is stored with 3.
                    MassageCount currentMassage = new MassageCount();
                    currentMassage.setMassageName(massagePrograms.get(position).getName());
                    currentMassage.setMassageId(massagePrograms.get(position).getProgramId());
                    currentMassage.setCount(MassageCountManager.getInstance(MainActivity.this).getMassageCount(currentMassage.getMassageId()) + 1);
                    MassageCountManager.getInstance(MainActivity.this).addMassageCount(currentMassage);
                    //判断是进入体型检测还是自动按摩
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (deviceResponse.isBodyTypeCheck()) {
                                intentForIn = new Intent(MainActivity.this, MassageCheckActivity.class);
                                startActivity(intentForIn);
                            } else {
                                intentForIn = new Intent(MainActivity.this, AutoMassageActivity.class);
                                startActivity(intentForIn);
                            }
                        }
                    }, 500);
                } else {
                    showNoconnectDialog();

                }

            }
        });
        // Returning from MoreProgramActivity triggers onResume, which rebuilds the list from the
        // DAO and MyConstant.netMassageIds.
        btn_more_program.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                intent.setClass(MainActivity.this, MoreProgramActivity.class);
                startActivity(intent);
                isSetProgram = true;
            }
        });
        // These three scan and share buttons each build a fresh Intent instead of using the shared
        // field.
        btn_ble3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, Ble3ScanActivity.class);
                startActivity(intent);
            }
        });
        btn_ble.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, ScanActivity.class);
                startActivity(intent);
            }
        });
        btn_share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, ShareTestActivity.class);
                startActivity(intent);
            }
        });
        // Each tap starts a new Mp3Task, which loads the music list off the UI thread if it is
        // empty and then opens Mp3Activity.
        btn_mp3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mp3Task = new Mp3Task();
                mp3Task.execute();
            }
        });
        // strWeatherJSON holds only the first weather_data entry of the last parsed reply. It is
        // null until a reply parses, and then the extra is null.
        rlt_weather.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this, WeatherActivity.class);
                intent.putExtra("weather", strWeatherJSON);
                startActivity(intent);
            }
        });
        // Opens the left menu. Closing it runs the close listener set in initSlidingMenu, which
        // sets the weather views again.
        iv_user.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mSlidingMenu.showMenu(true);

            }
        });
    }

    /**
     * Sizes are integer fractions of the screen width. On a 1080-pixel-wide screen the shadow is
     * 1080/40 = 27 px and the behind offset 1080/4 = 270 px.
     */
    private void initSlidingMenu() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;

        // 设置左侧边栏
        setBehindContentView(R.layout.fragment_left_layout);
        // The fragment goes into R.id.container of the behind view and is committed with the
        // transaction opened in onCreate. A FragmentTransaction can be committed only once, so
        // this method can run only once per activity.
        leftFragment = new MainLeftFragment();
        mFragementTransaction.replace(R.id.container, leftFragment);
        mFragementTransaction.commit();

        // 实例化滑动栏
        mSlidingMenu = getSlidingMenu();
        // 设置滑动方式
        mSlidingMenu.setMode(0);
        // 设置阴影宽度
        mSlidingMenu.setShadowWidth(mScreenWidth / 40);

        // 设置滑动菜单视图的宽度
        mSlidingMenu.setBehindOffset(mScreenWidth / 4);
        mSlidingMenu.setFadeDegree(0.35f);
        // 设置触摸屏幕的模式
        mSlidingMenu.setTouchModeAbove(1);
        mSlidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
        // 设置右菜单阴影的图片资源
        mSlidingMenu.setSecondaryShadowDrawable(R.drawable.right_shadow);
        // 设置滑动时拖拉效果
        mSlidingMenu.setBehindScrollScale(0.333f);

        // On close, the weather area is set from the current setting: hidden when weather is off,
        // loading text while isLoadWeather is true, and the weather block otherwise.
        mSlidingMenu.setOnCloseListener(new OnCloseListener() {

            @Override
            public void onClose() {
                //刷新
                if (UserManager.getInstance(MainActivity.this).isShowWeather()) {

                    if (isLoadWeather) {
                        tv_weather_loading.setVisibility(View.VISIBLE);
                        rlt_weather.setVisibility(View.GONE);
                    } else {
                        rlt_weather.setVisibility(View.VISIBLE);
                        tv_weather_loading.setVisibility(View.GONE);
                    }
                } else {
                    tv_weather_loading.setVisibility(View.GONE);
                    rlt_weather.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isReconect = true;
        mainMassageAdapter.notifyDataSetChanged();
        // Because onPause clears this listener, reports reach deviceResponse only while this
        // screen is in front. After returning, it may still hold the last report from before
        // leaving.
        console.setDataReceiverListener(this);
        // Avatar and program list are rebuilt on every resume, so they follow the current
        // UserManager, DAO and MyConstant data.
        initUserPic();
        setMassageList();
        MassageCountManager.getInstance(this).updateMassageCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        console.setDataReceiverListener(null);
    }

    @Override
    public void connectionReport(XConnectionMessage connectionReport) {
        super.connectionReport(connectionReport);

        // Only a lost connection triggers a list rebuild, and the rebuild is posted to the UI
        // thread.
        if (connectionReport.getConnectionStatus() == XConnectionMessage.CONNECTION_STATUS_DISCONNECTION) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setMassageList();
                }
            });
        }
    }

    @Override
    public void dataSendReport(XSendMessage sendMessage) {

    }

    DeviceResponse deviceResponse = new DeviceResponse(); // before the chair's first status: no standby, no body check

    @Override
    public void dataReceive(DeviceResponse recevieData) {
        // While reConnectCustomDialog is showing, every received report also rebuilds the program
        // list on the UI thread.
        if (reConnectCustomDialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setMassageList();
                }
            });
        }
        // Reports flagged by isMassageId() go only to the base. All others replace deviceResponse
        // and post HAND_LIST_LIGHT, so refreshView runs on the handler's thread and not on the
        // receiving one.
        if (!recevieData.isMassageId()) {
            deviceResponse = recevieData;
            myHandler.sendEmptyMessage(HAND_LIST_LIGHT);
            if (recevieData.isBodyTypeCheck()) {
                recevieData.getChairState();
            }
            if (recevieData.getCycleDirection() == 7) {
                recevieData.getChairState();
            }
        }
        super.dataReceive(recevieData);
    }

    /**
     * Rebuilds the list in place: six defaults, then, for each of four MyConstant.netMassageIds
     * slots that is nonzero and matches a locally stored program, that program with command 0x71
     * plus the slot index. For example, ids {12, 0, 7, 0} with both found give eight entries, with
     * program 12 at position 6 with 0x71 and program 7 at position 7 with 0x73.
     */
    public void setMassageList() {
        massagePrograms.clear();
        setDefultMassageProgram();
        List<MassageProgram> loaclMassageProgram = massageProgramDao.getAllMassageProgram();

        for (int i = 0; i < 4; i++) {
            if (MyConstant.netMassageIds[i] != 0) {

                MassageProgram massageProgram = getNetMassage(loaclMassageProgram, MyConstant.netMassageIds[i]);
                if (massageProgram != null) {
                    // The command id is set on the object the DAO returned, and that same object
                    // is stored in MyConstant.massageProgramNet[i]. A slot whose id is not found
                    // locally leaves that array entry as it was.
                    massageProgram.setCommandId(0x71 + i);
                    massagePrograms.add(massageProgram);
                    MyConstant.massageProgramNet[i] = massageProgram;
                    Log.d("massage", massageProgram.getCommandId() + "getCommandId");
                    Log.d("massage", massageProgram.getProgramId() + "getProgramId");
                }
            }
        }
        mainMassageAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search that returns the first match or null. The parameter shadows the field, so it
     * searches the DAO list passed in. Each program id is parsed with Integer.valueOf, so a stored
     * id that is not a decimal integer throws NumberFormatException.
     */
    public MassageProgram getNetMassage(List<MassageProgram> massagePrograms, int id) {
        for (int i = 0; i < massagePrograms.size(); i++) {
            if (Integer.valueOf(massagePrograms.get(i).getProgramId()) == id) {
                return massagePrograms.get(i);
            }
        }
        return null;
    }

    /**
     * Inflates a fresh layout into the shared customDialog on each call. Its button shows the
     * reconnect text, and tapping it dismisses the dialog and opens Ble3ScanActivity.
     */
    public void showNoconnectDialog() {
        View myView = LayoutInflater.from(this).inflate(R.layout.reconnect_dialog_layout,
                null);
        ((LinearLayout) myView.findViewById(R.id.noconnect_llt)).setVisibility(View.VISIBLE);

        ((LinearLayout) myView.findViewById(R.id.dialog_bg_llt)).setBackgroundResource(R.drawable.reconnect_bg);
        ((Button) myView.findViewById(R.id.reconnect_cancel_btn)).setText(R.string.reconnect);
        customDialog.setContentView(myView);
        customDialog.setCancelable(true);
        ((Button) myView.findViewById(R.id.reconnect_cancel_btn)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                customDialog.dismiss();
                intent.setClass(MainActivity.this, Ble3ScanActivity.class);
                startActivity(intent);
            }
        });
        // Guarded so repeated taps while the dialog is up do not call show again, though its
        // content view has already been replaced by the new layout.
        if (!customDialog.isShowing()) {
            customDialog.show();
        }
    }

    @Override
    public void dataSend(byte[] data) {

    }

    /**
     * show() comes before window.setContentView because AlertDialog installs its own layout when
     * first shown and would overwrite content set earlier. Both buttons only dismiss the dialog.
     */
    private void showDialogMakeSure(String str_center) {
        // 创建dialog
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();

        Window window = dlg.getWindow();
        // 设置窗口的内容页面,dialog_makesure.xml文件中定义view内容
        window.setContentView(R.layout.dialog_makesure);
        TextView tv_center = (TextView) window.findViewById(R.id.tv_center);
        tv_center.setText(str_center);
        // 为取消按钮添加事件
        window.findViewById(R.id.btn_cancle).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 对话框消失
                if (dlg.isShowing()) {
                    dlg.dismiss();
                }

            }
        });
        window.findViewById(R.id.btn_save).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //关闭对话框
                dlg.dismiss();
            }
        });
    }

    /**
     * Exceptions and error strings are ignored, so isGetWeatherOverTime keeps its value. The
     * reload prompt is only offered while the flag is true, so after a failed reload the next 10 s
     * check shows the prompt again.
     */
    RequestListener requestListener = new RequestListener() {

        @Override
        public void onException(HttpException arg0) {

        }

        @Override
        public void onError(String arg0) {

        }

        @Override
        public void onComplete(String response) {
            // The flag is cleared before parsing and set again if parsing fails, so a reply
            // without the expected fields gets the reload prompt and its half-filled
            // weatherMessage is not shown.
            isGetWeatherOverTime = false;
            JSONObject jsonData;
            try {
                // Only the first element of results and its first weather_data entry are read. A
                // missing key or an empty array throws JSONException and falls into the catch.
                jsonData = (JSONObject) new JSONObject(response).getJSONArray("results").get(0);
                JSONObject jsonWeatherData = jsonData.getJSONArray("weather_data").getJSONObject(0);
                weatherMessage = new WeatherMessage();
                weatherMessage.setDate(jsonWeatherData.getString("wind"));
                weather = jsonWeatherData.getString("weather");
                weatherMessage.setDayPictureUrl(jsonWeatherData.getString("dayPictureUrl"));
                weatherMessage.setNightPictureUrl(jsonWeatherData.getString("nightPictureUrl"));
                // Temperature is cut from the "date" string: the part after the full-width colon,
                // at most two characters. For example, "周一 (实时：25℃)" gives "25", and "实时：5℃)" gives
                // "5℃". A date without "：" (no current temperature) leaves the temperature empty.
                String[] date = jsonWeatherData.getString("date").split("：");
                if (date.length > 1)
                    weatherMessage.setTemperature(date[1].substring(0, Math.min(2, date[1].length())));
                weatherMessage.setWeahter(jsonWeatherData.getString("weather"));
                weatherMessage.setWind(jsonWeatherData.getString("wind"));
                weatherMessage.setCityName(jsonData.getString("currentCity"));
                strWeatherJSON = jsonWeatherData.toString();

            } catch (JSONException e) {
                e.printStackTrace();
                isGetWeatherOverTime = true;
            }
            // Both success and timeout post this same message. The handler tells them apart by
            // isGetWeatherOverTime, which is cleared at the top of onComplete. For example, if a
            // reply comes after 3 s, the message fires at once and fills the view, and the 10 s
            // one fires again later and fills it again. If no reply comes, the 10 s message finds
            // the flag still true and shows the reload prompt, as a reply that fails to parse
            // does at once.
            myHandler.sendEmptyMessage(CHECK_IS_OVER_TIME_WEATHER);
        }
    };
    /**
     * Created as a field while the activity is built on the main thread, so it is bound to the
     * main looper. Every message, including those posted from console callbacks, is handled on the
     * UI thread.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HAND_LIST_LIGHT) {
                refreshView();
            }
            if (msg.what == CHECK_IS_OVER_TIME_WEATHER) {
                if (isGetWeatherOverTime) {
                    // The timeout toast shows only when the left fragment's weather checkbox
                    // exists and is unchecked. The reload prompt is set either way.
                    if (leftFragment.getcb_show_weather() != null) {
                        if (!leftFragment.getcb_show_weather().isChecked()) {
                            Toast.makeText(getApplicationContext(), "天气获取超时,请检查网络", 0).show();
                        }
                    }
                    tv_weather_loading.setText(R.string.weather_reload);
                    // Tapping the prompt repeats the request with a fresh 10 s check and removes
                    // its own listener. Further taps cannot queue more requests until the next
                    // timeout sets the listener again.
                    tv_weather_loading.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            BaiduWeatherUtil.getInstance(MainActivity.this).getWeather(requestListener);
                            myHandler.sendEmptyMessageDelayed(CHECK_IS_OVER_TIME_WEATHER, 10000);
                            tv_weather_loading.setText(R.string.weather_loading);
                            tv_weather_loading.setOnClickListener(null);

                        }
                    });
                } else {
                    // A success message with no parsed weatherMessage changes nothing. Otherwise
                    // the city comes from MyConstant.weatherCity up to its first "市", and the wind
                    // up to its first "风" with "风" added back, so "广州市" and "东南风3级" give "广州 东南风".
                    // Clearing isLoadWeather makes later menu closes show the weather block.
                    if (weatherMessage != null) {

                        tv_address.setText(MyConstant.weatherCity.split("市")[0] + " " + weatherMessage.getWind().split("风")[0] + "风");
                        tv_temp.setText(weatherMessage.getTemperature());
                        tv_weather_loading.setVisibility(View.GONE);
                        rlt_weather.setVisibility(View.VISIBLE);
                        isLoadWeather = false;
                        iv_temp = (ImageView) findViewById(R.id.temp_iv);
                        if (weather != null) {
                            iv_temp.setImageResource(getWeatherIcon(weatherMessage.getWeahter()));
                        }
                    }
                }
            }
        }
    };

    // 根据天气描述选择对应的天气图标
    private int getWeatherIcon(String str) {
        if (str.contains("雹"))
            return R.drawable.mini_hail;
        if (str.contains("雨")) {
            if (str.contains("雪"))
                return R.drawable.mini_snowrain;
            if (str.contains("雷")) {
                if (str.contains("晴"))
                    return R.drawable.mini_sunlightningrain;
                else
                    return R.drawable.mini_lightningrain;
            }
            if (str.contains("晴"))
                return R.drawable.mini_sunrain;
            else
                return R.drawable.mini_rain;
        }
        if (str.contains("雪"))
            return R.drawable.mini_snow;
        if (str.contains("雷"))
            return R.drawable.mini_lightning;
        if (str.contains("雾")) {
            if (str.contains("晴"))
                return R.drawable.mini_sunhaze;
            else
                return R.drawable.mini_fog;
        }

        if (str.contains("多云")) {
            if (str.contains("晴"))
                return R.drawable.mini_suncloud;
            else
                return R.drawable.mini_clouds;
        }
        return R.drawable.mini_sun;
    }

    //前端刷新
    private void refreshView() {
        // Both buttons follow deviceResponse. The fulizi button is shown in #0092D2 with its
        // second icon when isAnion() is true, and the manual button likewise when
        // getAutoMassageProgram() equals 0x07. Otherwise both go back to white with the plain
        // icons.
        Log.d("主界面蓝牙刷新", "yes");
        mainMassageAdapter.notifyDataSetChanged();
        if (deviceResponse.isAnion()) {
            drawableAnion = getResources().getDrawable(R.drawable.icon_set2);
            btn_fulizi.setTextColor(Color.parseColor("#0092D2"));
        } else {
            drawableAnion = getResources().getDrawable(R.drawable.icon_set);
            btn_fulizi.setTextColor(Color.parseColor("#FFFFFF"));
        }
        if (deviceResponse.getAutoMassageProgram() == 0x07) {
            drawableAuto = getResources().getDrawable(R.drawable.icon_hand2);
            btn_manunal.setTextColor(Color.parseColor("#0092D2"));
        } else {
            drawableAuto = getResources().getDrawable(R.drawable.icon_hand);
            btn_manunal.setTextColor(Color.parseColor("#FFFFFF"));
        }
        drawableAnion.setBounds(0, 0, drawableAnion.getMinimumWidth(), drawableAnion.getMinimumHeight());//必须设置图片大小，否则不显示
        drawableAuto.setBounds(0, 0, drawableAuto.getMinimumWidth(), drawableAuto.getMinimumHeight());//必须设置图片大小，否则不显示
        btn_manunal.setCompoundDrawables(null, drawableAuto, null, null);
        btn_fulizi.setCompoundDrawables(null, drawableAnion, null, null);
    }

    // 每秒累加使用时间
    class UseTimeThread extends Thread {
        /**
         * The loop reads this only after each one-second sleep. After setSetStop(true), the thread
         * finishes its current sleep and adds one more second before it stops.
         */
        boolean setStop;

        public void setSetStop(boolean flag) {
            this.setStop = flag;
        }

        @Override
        public void run() {
            super.run();
            // run() clears the stop flag and resets MyConstant.USE_TIME, so a flag set before
            // start() has no effect. An interrupt only cuts the current sleep short, and the count
            // still goes up.
            setStop = false;
            MyConstant.USE_TIME = 0;
            while (!setStop) {
                try {
                    sleep(1000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Log.d("thread ", "thread:" + threadNum + ".   Second" + MyConstant.USE_TIME);
                MyConstant.USE_TIME++;
            }
        }
    }

    class Mp3Task extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The service's music list is filled only when empty, so later taps skip the load.
            // onPostExecute then opens Mp3Activity on the UI thread.
            if (mp3Service.getAlls().size() == 0) {
                mp3Service.MusicAllList();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, Mp3Activity.class);
            startActivity(intent);
        }

    }
}
