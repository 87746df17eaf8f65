/*
 * Keeps one shared instance that wraps the default BluetoothAdapter. It turns the radio on or off,
 * runs discovery, tracks found boxes in deviceList and linked boxes in connectedDeviceList, and
 * bonds, pairs, connects and disconnects them. init must come first: until then the adapter is
 * null, many calls return early, and register has no context. Broadcasts go through
 * DBluetoothReceive, which adds new finds, refreshes bonded boxes and, when a link drops, removes
 * the box and may start a ConnectionTask again. Every change to the connected list posts message
 * 777, so connectionAdapter is refreshed on the handler's thread.
 */
package com.velrotro.dz.bt.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.BaseAdapter;

import com.velrotro.dz.bt.control.BluetoothBonder;
import com.velrotro.dz.bt.control.ConnectionTask;
import com.velrotro.dz.bt.listener.BTConnectionListener;
import com.velrotro.dz.bt.listener.BTStatusListener;
import com.velrotro.dz.bt.util.ClsUtils;
import com.velrotro.dz.bt.vo.BlueBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 蓝牙连接管理，主要是 蓝牙的开启、停止 ，搜索
 * */
public class ConnectionManager {
	/**
	 * Created lazily by getIntanse. The constructor builds a Handler bound to the calling thread's
	 * Looper, so the first call must come from a thread that has one, such as the main thread.
	 */
	private static ConnectionManager instance;
	private BlueBox lastConnectionDevice;
	private BlueBox lastDisConnectionDevice;
	/**
	 * While true, a lost link makes doAfterDisconnection start a ConnectionTask for
	 * lastDisConnectionDevice. disConnection sets it to false, and it stays false until
	 * setAutoReConnection(true).
	 */
	private boolean autoReConnection;
	/**
	 * While true, autoToBond answers pairing requests itself with a fixed PIN.
	 */
	private boolean autoPin;
	/**
	 * Static and set only by init. It stays null before init, and also when the device has no
	 * Bluetooth, since getDefaultAdapter then returns null.
	 */
	private static BluetoothAdapter bluetoothAdapter;
	private Context context;
	private BroadcastReceiver receiver;
	/**
	 * The boxes offered for selection, filled from discovery and showBondedDevice. MAC lookups and
	 * the receiver's existence checks read this list.
	 */
	private List<BlueBox> deviceList = new ArrayList<BlueBox>();
	/**
	 * connectionProcess adds to this list from the ConnectionTask background thread; the receiver
	 * removes from it on the main thread. A copy-on-write list, so each iteration sees a snapshot.
	 */
	private List<BlueBox> connectedDeviceList = new CopyOnWriteArrayList<BlueBox>();
	private BaseAdapter connectionAdapter;
	private Handler handler;
	private BTStatusListener btStatusListener;
	private BTConnectionListener btConnectionListener;
	
	public static final String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
	public static final String ACTION_STOP_SERVICE = "COM.XPG.DZ.BT.STOP_SERVICE";
	
	public ConnectionManager() {
		// 收到 777 消息时刷新连接列表的适配器
		handler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				case 777:
					if (connectionAdapter != null) {
						connectionAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Returns the one shared manager. Activities, dialogs and ConnectionTask all reach the same
	 * lists and listeners through it.
	 */
	public static ConnectionManager getIntanse() {
		if(instance==null){
			instance = new ConnectionManager();
		}
		return instance;
	}
	
	/**
	 * Must run before register, discovery, bond listing and connecting do anything.
	 */
	public void init(Context context){
		this.context = context;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	/**
	 * 开启 或 关闭 蓝牙
	 * @param isOpen 开启还关闭
	 */
	public void openOrCloseBlueTooth(boolean isOpen){
		if(bluetoothAdapter == null){
			return;
		}
		if(isOpen){
			bluetoothAdapter.enable();
		}
		else{
			bluetoothAdapter.disable();
		}
	}
	
	/**
	 * 判断蓝牙是否开启
	 */
	public boolean isBluetoothOpen(){
		return (bluetoothAdapter != null) ? bluetoothAdapter.isEnabled() : false;
	}
	
	/**
	 * 获取蓝牙的地址
	 * */
	public String getPhoneMacAddress(){
		if(bluetoothAdapter == null){
			return null;
		}
		// Removes the separators, so six colon-separated pairs become twelve characters in a row.
		return (bluetoothAdapter != null) ? bluetoothAdapter.getAddress().replaceAll(":", "").trim() : null;
	}
	
	/**
	 * 发现设备
	 */
	public void discoveryDevice(boolean isDiscovery){
		if(bluetoothAdapter == null){
			return;
		}
		if(isDiscovery){
			// A start request is skipped while a scan is running, so the scan is not restarted. A
			// cancel request is sent whatever the state.
			if(!bluetoothAdapter.isDiscovering()){
				bluetoothAdapter.startDiscovery();
			}
		}else{
			bluetoothAdapter.cancelDiscovery();
		}
	}
	/**
	 * 注册 或 注销接收器
	 */
	public void register(boolean isRegistering){
		// Each register(true) creates a new DBluetoothReceive, and register(false) unregisters
		// only the latest one, so the two calls must come in pairs.
		if(isRegistering){
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		    filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		    
		    filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		    filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		    
		    filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		    filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		    
		    filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		    
		    filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		    
		    filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		    
		    receiver = new DBluetoothReceive();
		    // Before init the filter is built but nothing is registered, so no broadcasts reach
		    // this manager.
		    if(context != null){
		    		context.registerReceiver(receiver, filter);
		    }
		}else{
			if(context != null){
				context.unregisterReceiver(receiver);
			}
		}
	}
	 
	/**
	 * 初始化时把当前手机已经绑定的设备扫进来
	 * */
	public void showBondedDevice(){
		if(bluetoothAdapter == null){
			return;
		}
		Set<BluetoothDevice> bondedSet = bluetoothAdapter.getBondedDevices();
		
		// Bonded devices already listed by MAC are skipped. The rest still pass through
		// addBluetoothDevice and its filter.
		for (BluetoothDevice device : bondedSet) {
			if(!isDeviceExisted(device, null)){
				BlueBox blueBox = new BlueBox(device);
				addBluetoothDevice(blueBox);
			}
		}
	}
	
	/**
	 * Empties the device list but for the connected boxes, which keep their link and stay listed.
	 */
	public void clearDeviceList(){
		deviceList.clear();
		deviceList.addAll(connectedDeviceList);
	}
	
	/**
	 * Clears the flag on the box passed in, and only when some box in connectedDeviceList has
	 * exactly the same MAC, compared case-sensitively. Otherwise nothing changes.
	 */
	public void clearOneConnectionListFlag(BlueBox blueBox){
		for (BlueBox box : connectedDeviceList) {
			if(box.getMacAddress().equals(blueBox.getMacAddress())){
				blueBox.clearConnectionFlag();
				break;
			}
		}
	}
	
	/**
	 * 绑定设备
	 * */
	public void deviceBond(BlueBox device){
		// Hands the device's runtime class and the device to BluetoothBonder. A failure is only
		// printed, and success shows up later as a bond-state broadcast.
		BluetoothDevice btDevice = device.getDevice();
		try {
			BluetoothBonder.createBond(btDevice.getClass(), btDevice);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deviceRemoveBond(BlueBox device){
		BluetoothDevice btDevice = device.getDevice();
		try {
			BluetoothBonder.removeBond(btDevice.getClass(), btDevice);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 连接设备
	 * */
	public void startConnectionTask(BTConnectionListener btConnectionListener,BlueBox connectedBox){
		this.btConnectionListener = btConnectionListener;
		new ConnectionTask(btConnectionListener).execute(connectedBox);
	}
	
	
	/**
	 * Runs on the ConnectionTask worker thread. It returns false without trying when there is no
	 * adapter or the box already reports a link. On success the box joins connectedDeviceList and
	 * becomes lastConnectionDevice, and 777 moves the adapter refresh onto the handler's thread.
	 */
	public boolean connectionProcess(BlueBox connectedBox){
		boolean connected = false;
		if (bluetoothAdapter != null && !connectedBox.isConnection()) {
				connected = connectedBox.connection();
				if(connected){
					connectedDeviceList.add(connectedBox);
					lastConnectionDevice = connectedBox;
					handler.sendEmptyMessage(777);
				}
		}
		return connected;
	}
	
	/**
	 * 判断设备是否存在，通过地址去判断
	 * */
	public boolean isDeviceExisted(BluetoothDevice device,BluetoothClass deviceClass){
		if(device!=null){
			for (BlueBox blueBox : deviceList) {
				if(blueBox.getMacAddress().equalsIgnoreCase(device.getAddress())){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 用PIN码与指定地址的设备配对
	 * */
	public boolean pair(String devAdd,String pin){
		   // Needs init, because bluetoothAdapter is used here without a null check. Discovery is
		   // cancelled first and the radio is enabled if it is off. The result is false only when
		   // a ClsUtils call throws; true means the calls were made, not that bonding has
		   // finished.
		   boolean result = true;
		   bluetoothAdapter.cancelDiscovery();
	        if (!bluetoothAdapter.isEnabled()) {
	            bluetoothAdapter.enable();
	        }
	        if (!BluetoothAdapter.checkBluetoothAddress(devAdd)) {
	            Log.d("mylog", "devAdd un effient!");
	        }
	       BluetoothDevice device = bluetoothAdapter.getRemoteDevice(devAdd);
	        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
	            try {
	                Log.d("mylog", "NOT BOND_BONDED");
	                ClsUtils.setPin(device.getClass(), device, pin);
	                ClsUtils.createBond(device.getClass(), device);
	            } catch (Exception e) {
	                Log.d("mylog", "setPiN failed!");
	                e.printStackTrace();
	                result = false;
	            }
	        } else {
	            Log.d("mylog", "HAS BOND_BONDED");
	            try {
	                ClsUtils.createBond(device.getClass(), device);
	                ClsUtils.setPin(device.getClass(), device, pin); // 手机和蓝牙设备配对
	                ClsUtils.createBond(device.getClass(), device);
	            } catch (Exception e) {
	                Log.d("mylog", "setPiN failed!");
	                e.printStackTrace();
	                result = false;
	            }
	        }
	        return result;
	}
	/**
	 * True as soon as any box in connectedDeviceList still reports its link; false for an empty
	 * list.
	 */
	public boolean isConnectioned(){
		boolean connected = false;
		for (BlueBox blueBox : connectedDeviceList) {
			if(blueBox.isConnection()){
				connected = true;
				break;
			}
		}
		return connected;
	}
	/**
	 * 添加设备
	 * */
	public void addBluetoothDevice(BlueBox blueBox){
		
		// With no status listener every box is accepted; otherwise deviceAddFilter decides. Only
		// accepted boxes are added and passed to deviceDiscovery. Duplicates are not checked here;
		// callers check first with isDeviceExisted.
		boolean accepted = btStatusListener!=null ?btStatusListener.deviceAddFilter(blueBox) : true;
		if(accepted){
			deviceList.add(blueBox);
			if(btStatusListener!=null)
				btStatusListener.deviceDiscovery(blueBox);
		}
	}
	
	/**
	 * 获取设备实例
	 * */
	public BlueBox findDeviceByMacAddress(String macAddress){
		// Matches the MAC exactly, case included, unlike isDeviceExisted, which ignores case.
		// Returns the first match, or null.
		for (BlueBox blueBox : deviceList) {
			if(blueBox.getMacAddress().equals(macAddress)){
				return blueBox;
			}
		}
		return null;
	}
	
	/**
	 * Turns autoReConnection off first, so the ACL_DISCONNECTED broadcast that follows does not
	 * trigger a reconnect. A box is matched by MAC ignoring case; the box passed in is then
	 * closed, its flag cleared, it is removed from the list, and 777 is posted. With no match the
	 * list is unchanged, but the flag still ends up off.
	 */
	public void disConnection(BlueBox connectedBox) {
		autoReConnection = false;
		for (BlueBox blueBox : connectedDeviceList) {
			if(blueBox.getMacAddress().equalsIgnoreCase(connectedBox.getMacAddress())){
				connectedBox.disconnection();
				clearOneConnectionListFlag(connectedBox);
				connectedDeviceList.remove(connectedBox);
				handler.sendEmptyMessage(777);
				
				// The box is listed once, so the loop ends at it.
				break;
			}
		}
	}
	
	public void disConnectionAll(){
		// 遍历副本，disConnection 会从列表中移除设备
		for (BlueBox blueBox : new ArrayList<BlueBox>(connectedDeviceList)) {
			disConnection(blueBox);
		}
	}
	/**
	 * Runs a new ConnectionTask for lastDisConnectionDevice with the last stored listener, and
	 * only while autoReConnection is on. The outcome goes to that listener.
	 */
	public void startReConnection(){
		if(autoReConnection){
			new ConnectionTask(btConnectionListener).execute(lastDisConnectionDevice);
		}
	}
	
	/**
	 * Handles every action registered in register, on the main thread. All exceptions are caught
	 * and printed inside onReceive.
	 */
	public class DBluetoothReceive extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				Log.i("ConnectionStatus", "action: " + action);
				
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				BluetoothClass bluetoothClass = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
				if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action) ){
					
				}else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
					
				}else if(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)){
				}
				
				// Every action, whether for a device or the adapter, is forwarded first as a raw
				// string.
				if(btStatusListener!=null)
				btStatusListener.discoveryStateChnage(action);
				
				autoToBond(intent);
				
				// Adapter broadcasts carry no device extra. isDeviceExisted then gives false, so
				// none of the device branches below run.
				BlueBox blueBox = null;
				boolean existed = isDeviceExisted(device,bluetoothClass);
				if(existed){
					blueBox = findDeviceByMacAddress(device.getAddress());
				}
				
				// A new find is wrapped with the class from the broadcast and goes through the
				// filter. A repeat find of a listed box does nothing.
				if(BluetoothDevice.ACTION_FOUND.equals(action)&&!existed){
					blueBox = new BlueBox(device,bluetoothClass);
					addBluetoothDevice(blueBox);
				}else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)&&existed){
					// The listed box takes the device and class from the broadcast before
					// stateChanged is called.
					blueBox.setDevice(device);
					blueBox.setBluetoothClass(bluetoothClass);
					if(btStatusListener!=null)
						btStatusListener.stateChanged(blueBox);
				}else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)&&existed){
					Log.i("ConnectionStatus", "connected device: " + device.getName());
					
				}else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)&&existed){
					Log.i("ConnectionStatus", "----disconnected device: " + device.getName());
					// Only boxes in deviceList reach here; a lost link on an unlisted device is
					// ignored.
					doAfterDisconnection(device);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		/**
		 * Called for every broadcast, but acts only on pairing requests while autoPin is on. It
		 * sets a fixed PIN, creates the bond and cancels the pairing user input through ClsUtils,
		 * and only prints any failure.
		 */
		public void autoToBond(Intent intent){
			if(intent.getAction().equals(ACTION_PAIRING_REQUEST) && autoPin){
				BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				try {
                    ClsUtils.setPin(btDevice.getClass(), btDevice, "1234"); // 手机和蓝牙设备配对
                    ClsUtils.createBond(btDevice.getClass(), btDevice);
                    ClsUtils.cancelPairingUserInput(btDevice.getClass(), btDevice);
                   
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		}
	
		/**
		 * The flag is cleared while the box is still in connectedDeviceList, because
		 * clearOneConnectionListFlag looks it up there; removing the box first would leave the
		 * flag set. The box is also saved as lastDisConnectionDevice, so startReConnection knows
		 * which box to connect to.
		 */
		public void doAfterDisconnection(BluetoothDevice device){
			BlueBox blueBox = findDeviceByMacAddress(device.getAddress());
			clearOneConnectionListFlag(blueBox);
			if(btConnectionListener!=null){
				btConnectionListener.connectionClosed(blueBox);
			}
			lastDisConnectionDevice = blueBox;
			connectedDeviceList.remove(blueBox);
			handler.sendEmptyMessage(777);
			if(autoReConnection){
				startReConnection();
			}
		}
	}

	/**
	 * Returns the live list, not a copy. The setters replace the lists the manager itself reads
	 * and changes.
	 */
	public List<BlueBox> getDeviceList() {
		return deviceList;
	}

	public void setDeviceList(List<BlueBox> deviceList) {
		this.deviceList = deviceList;
	}

	public List<BlueBox> getConnectedDeviceList() {
		return connectedDeviceList;
	}

	public void setConnectedDeviceList(List<BlueBox> connectedDeviceList) {
		this.connectedDeviceList = connectedDeviceList;
	}

	public BaseAdapter getConnectionAdapter() {
		return connectionAdapter;
	}

	public void setConnectionAdapter(BaseAdapter connectionAdapter) {
		this.connectionAdapter = connectionAdapter;
	}

	public BTStatusListener getBtStatusListener() {
		return btStatusListener;
	}

	public void setBtStatusListener(BTStatusListener btStatusListener) {
		this.btStatusListener = btStatusListener;
	}

	public BTConnectionListener getBtConnectionListener() {
		return btConnectionListener;
	}

	public void setBtConnectionListener(BTConnectionListener btConnectionListener) {
		this.btConnectionListener = btConnectionListener;
	}

	public BlueBox getLastConnectionDevice() {
		return lastConnectionDevice;
	}

	public void setLastConnectionDevice(BlueBox lastConnectionDevice) {
		this.lastConnectionDevice = lastConnectionDevice;
	}

	public BlueBox getLastDisConnectionDevice() {
		return lastDisConnectionDevice;
	}

	public void setLastDisConnectionDevice(BlueBox lastDisConnectionDevice) {
		this.lastDisConnectionDevice = lastDisConnectionDevice;
	}

	public boolean isAutoReConnection() {
		return autoReConnection;
	}

	public void setAutoReConnection(boolean isAutoReConnection) {
		this.autoReConnection = isAutoReConnection;
	}

	public boolean isAutoPin() {
		return autoPin;
	}

	public void setAutoPin(boolean isAutoPin) {
		this.autoPin = isAutoPin;
	}
	
	
}
