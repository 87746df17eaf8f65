/*
 * Lists Bluetooth devices from the ConnectionManager singleton, connects to the one tapped and
 * hands the connected box's streams to the application-wide ConsoleCenter. onCreate registers this
 * activity as the manager's connection and status listener. onResume schedules initDevcieList,
 * which rescans and switches between the device list and the open-Bluetooth panel. The manager
 * then calls back deviceDiscovery, discoveryStateChnage, connectionProcess and connectionResult,
 * and the console calls dataReceive. Shared state is deviceList, which the adapter also reads, and
 * the global MyConstant.isBleConnect flag, which connectionResult sets and refreshDeviceList
 * reads.
 */
package com.prirefen.fitnesschair.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.application.MyApplication;
import com.prirefen.fitnesschair.data.DeviceResponse;
import com.prirefen.fitnesschair.view.LoadingDialog;
import com.prirefen.fitnesschair.view.adapter.BlueDeviceAdapter;
import com.velrotro.dz.bt.BlueDeviceSelectActivity;
import com.velrotro.dz.bt.control.ConnectionTask;
import com.velrotro.dz.bt.manager.ConnectionManager;
import com.velrotro.dz.bt.vo.BlueBox;
import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.impl.ConsoleCenter;
import com.velrotro.library.console.listener.DataReceiverListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 蓝牙
 *
 * Scan screen. It lists bonded and discovered devices from ConnectionManager and connects on
 * tap. After a connection it closes once a console response carries a message id.
 */
public class Ble3ScanActivity extends BlueDeviceSelectActivity implements DataReceiverListener{
    static BlueDeviceAdapter.BTListHolder nowHolder;
    private ListView listView;
    private boolean isTest = true;
    protected BlueDeviceAdapter connectionAdapter;
    protected ConnectionManager driver;
    /**
     * Backs connectionAdapter; every change must be followed by notifyDataSetChanged, as
     * refreshDeviceList and deviceDiscovery do.
     */
    private ArrayList<BlueBox> deviceList;
    /**
     * Taken from MyApplication in onCreate; this activity is its data receiver only between
     * onResume and onPause.
     */
    public ConsoleCenter console;
    private ImageView iv_refresh;
    private Button btOpenBtn;
    /**
     * Status text of the row last tapped or long-pressed. It is set by the item listeners before
     * selectedToConnect can start a connection, and connectionProcess writes into it.
     */
    private TextView selectControlDeviceTV;
    LinearLayout llt_open_ble;
    /**
     * Acts only on message code 0x313. onResume posts it after 1 s and a scan-mode change posts it
     * after 3 s, and each runs initDevcieList on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if(msg.what == 0x313)
                initDevcieList();
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_layout);
        console = ((MyApplication)getApplication()).getConsole();
        loadingDialog = new LoadingDialog();
        initBluetooth();
        initUI();
        setLisener();
    }
    /**
     * A new instance is made in each onResume and unregistered in onPause.
     */
    BluetoothStateListener listener;
    LoadingDialog loadingDialog;
    Animation operatingAnim;
    /**
     * Picks the first panel from whether Bluetooth is on: the list, or the open-Bluetooth panel
     * with the refresh icon hidden. The adapter is built over the empty deviceList, so rows appear
     * only after initDevcieList runs.
     */
    private void initUI() {
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        llt_open_ble = (LinearLayout) findViewById(R.id.llt_open_ble);
        listView = (ListView) findViewById(R.id.bluetooth_listview);
        iv_refresh = (ImageView) findViewById(R.id.btn_refresh);
        btOpenBtn = (Button) findViewById(R.id.btn_ble_open);
        if(ConnectionManager.getIntanse().isBluetoothOpen()){
            llt_open_ble.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        }else{
            llt_open_ble.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            iv_refresh.setVisibility(View.INVISIBLE);
        }
        Button backBtn = (Button) findViewById(R.id.bt_left);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Ble3ScanActivity.this.finish();
            }
        });
        btOpenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only asks the manager to turn Bluetooth on; the panels switch when
                // BluetoothStateListener sees STATE_ON.
                ConnectionManager.getIntanse().openOrCloseBlueTooth(true);
            }
        });
        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDeviceList();
            }
        });
        deviceList = new ArrayList<BlueBox>();
        connectionAdapter = new BlueDeviceAdapter(deviceList, this, getLayoutInflater());
        listView.setAdapter(connectionAdapter);

    }

    /**
     * Registers this activity for both kinds of callback on the shared manager, so
     * deviceDiscovery, connectionResult and the others arrive here.
     */
    private void initBluetooth() {
        driver = ConnectionManager.getIntanse();
        driver.setBtConnectionListener(this);
        driver.setBtStatusListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Message message = new Message();
        message.what = 0x313;
        // The first scan runs one second after the screen resumes, through handler.
        handler.sendMessageDelayed(message, 1000);
        // Paired with the null set in onPause, so responses reach dataReceive only while this
        // screen is in front.
        console.setDataReceiverListener(this);
        listener = new BluetoothStateListener();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(listener, filter );
    }

    /**
     * Rescans, then sets which panel is visible. Unlike initUI, it also shows the refresh icon
     * again when Bluetooth is on.
     */
    public void initDevcieList(){
        refreshDeviceList();
        if(ConnectionManager.getIntanse().isBluetoothOpen()){
            llt_open_ble.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            iv_refresh.setVisibility(View.VISIBLE);
        }else{
            iv_refresh.setVisibility(View.INVISIBLE);
            llt_open_ble.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * 刷新设备列表并开始扫描
     */
    public void refreshDeviceList(){
    	Log.e("refresh", "+++++++++++++++++");
        // A dropped link is closed first, so that its box can connect again. The manager list is
        // cleared but for the connected boxes and refilled with bonded devices before being copied into
        // deviceList. Devices found later arrive one at a time through deviceDiscovery.
        if (!MyConstant.isBleConnect)
            ConnectionManager.getIntanse().disConnectionAll();
        ConnectionManager.getIntanse().clearDeviceList();
        ConnectionManager.getIntanse().discoveryDevice(true);
        ConnectionManager.getIntanse().showBondedDevice();
        // Cleared and refilled rather than replaced, because the adapter holds this same list
        // instance.
        deviceList.clear();
        deviceList.addAll(ConnectionManager.getIntanse().getDeviceList());
        connectionAdapter.notifyDataSetChanged();
    }

    /**
     * Stops discovery first, then branches on bond state. A bonded device gets the connecting
     * dialog and a connection task, and an unbonded one gets a pairing prompt. BOND_BONDING
     * matches neither branch, so nothing happens. Any exception from these branches is printed and
     * swallowed.
     */
    private void selectedToConnect(BlueBox device) {
        ConnectionManager.getIntanse().discoveryDevice(false);
        try {
            if(device.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                // After 10 s this shows a timeout toast and dismisses the dialog unless the
                // activity is finishing or dataReceive has dismissed it on the first response.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && loadingDialog.isShow()) {
                            Toast.makeText(Ble3ScanActivity.this,
                                    getString(R.string.timeout), 1000).show();
                            loadingDialog.dismiss();
                        }
                    }
                }, 10 * 1000);
                // The timeout is posted before the dialog shows. It checks isShow, so a dialog
                // that dataReceive has already dismissed is left alone.
                loadingDialog.show(this, getString(R.string.connecting),false);
                ConnectionManager.getIntanse().startConnectionTask(this, device);
            }else if(device.getDevice().getBondState() == BluetoothDevice.BOND_NONE){
                showBondDialog("与"+device.getName()+"进行配对","配对","取消",device).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void refreshDriviceList(){
    	ConnectionManager.getIntanse().clearDeviceList();
    	ConnectionManager.getIntanse().showBondedDevice();
    }

    /**
     * Both listeners read the BlueBox from the row's tag holder, not from deviceList by position.
     * Both also store the row's status view for connectionProcess.
     */
    private void setLisener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BlueDeviceAdapter.BTListHolder holder = (BlueDeviceAdapter.BTListHolder) view.getTag();
                BlueBox device = holder.getBlueBox();
                selectControlDeviceTV = holder.getDeviceState();
                // A box that is already connected is not connected again; only a toast is shown.
                if (device.isConnection()) {
                    Toast.makeText(Ble3ScanActivity.this, "," + "不要重复连接。", Toast.LENGTH_SHORT).show();
                } else {
                    selectedToConnect(device);
                }

            }
        });
        // A long press offers disconnect for a connected box or unpairing for a bonded one. An
        // unconnected, unbonded box gets no dialog. Returning true consumes the event, so no click
        // follows.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                BlueDeviceAdapter.BTListHolder holder = (BlueDeviceAdapter.BTListHolder) view.getTag();
                BlueBox device = holder.getBlueBox();
                selectControlDeviceTV = holder.getDeviceState();
                if (device.isConnection()) {
                    showDisconnectDialog(device.getName() + "取消连接", "断开", "取消", device).show();
                } else {
                    if (device.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                        showRemoveBondDialog(device.getName() + "取消配对", "取消配对", "取消", device).show();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean deviceAddFilter(BlueBox device) {
        return true;
    }
    @Override
    public void deviceDiscovery(BlueBox device) {
        // Appended with no duplicate check made here.
        deviceList.add(device);
        connectionAdapter.notifyDataSetChanged();
    }
    @Override
    public void discoveryStateChnage(String action) {
        if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)){
            iv_refresh.startAnimation(operatingAnim);
            iv_refresh.setOnClickListener(null);
        }else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)){
            iv_refresh.clearAnimation();
            iv_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshDeviceList();
                }
            });
        }else if(action.equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)){
            if(ConnectionManager.getIntanse().isBluetoothOpen()){
                Message message = new Message();
                message.what = 0x313;
                handler.sendMessageDelayed(message, 3000);
            }

        }
    }
    @Override
    public void stateChanged(BlueBox device) {
        device.getDeviceStatus();
        device.getDeviceStatus();
        device.getDeviceStatus();
        connectionAdapter.notifyDataSetChanged();
    }

    @Override
    public void connectionResult(boolean isConnected, BlueBox device) {
        if (isConnected) {
            MyApplication application = (MyApplication)getApplication();
            InputStream inputStream = device.getInputStream();
            OutputStream outputStream = device.getOutputStream();
            // A session left over from a dropped link would make startSession ignore the new streams.
            application.getConsole().stopSession();
            application.getConsole().startSession(inputStream, outputStream);
            MyConstant.isBleConnect = true;
        }
        connectionAdapter.notifyDataSetChanged();
    }

    @Override
    public void connectionProcess(int state, BlueBox device) {
        // A state outside the four checked leaves stateStr null, which TextView.setText shows as
        // empty text.
        String stateStr = null;
        if (state == ConnectionTask.Connect_Process_READY) {
            stateStr = "准备连接";
        } else if (state == ConnectionTask.Connect_Process_START) {
            stateStr = "开始连接";
        } else if (state == ConnectionTask.Connect_Process_CONNECTING) {
            stateStr = "正在连接";
        } else if (state == ConnectionTask.Connect_Process_OVER) {
            stateStr = "连接结束";
        }
        selectControlDeviceTV.setText(stateStr);
    }

    @Override
    public void connectionClosed(BlueBox device) {
        connectionAdapter.notifyDataSetChanged();
    }

    @Override
    public void dataSend(byte[] sendData) {

    }

    @Override
    public void connectionReport(XConnectionMessage connectionReport) {

    }

    @Override
    public void dataSendReport(XSendMessage sendMessage) {

    }

    /**
     * The toast and dialog work is posted to the main thread, while finish runs on the calling
     * thread. Any response dismisses a showing dialog, whether or not it carries a message id.
     */
    @Override
    public void dataReceive(DeviceResponse recevieData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog.isShow()) { // the first response after a connection
                    Toast.makeText(Ble3ScanActivity.this, "连接成功!", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            }
        });

        if(recevieData.isMassageId()){
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        console.setDataReceiverListener(null);
        unregisterReceiver(listener);
    }

    /**
     * Only STATE_ON changes the screen, by showing the list and refresh icon. Turning Bluetooth
     * off leaves the panels as they were until initDevcieList runs.
     */
    private class BluetoothStateListener extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // When the extra is absent, -1 falls to default.
            int state = intent
                    .getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);		//当前状态
            switch (state)
            {
                case BluetoothAdapter.STATE_ON:
                    llt_open_ble.setVisibility(View.INVISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    iv_refresh.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

    }

}
