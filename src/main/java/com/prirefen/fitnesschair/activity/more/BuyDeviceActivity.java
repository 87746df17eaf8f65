/*
 * Lists four chairs for sale by building BuyDeviceMessage entries in initUI and handing them to
 * DeviceShowAdapter. Each entry gets its index as local id, its name from deviceNames, and the
 * same BLE id and explanation text.
 */
package com.prirefen.fitnesschair.activity.more;

import android.widget.ListView;

import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.activity.BaseActivity;
import com.prirefen.fitnesschair.bean.BuyDeviceMessage;
import com.prirefen.fitnesschair.view.adapter.DeviceShowAdapter;

import java.util.ArrayList;
import java.util.List;

public class BuyDeviceActivity extends BaseActivity{

	private ListView lv_device;
	private List<BuyDeviceMessage> devices;
	
	private int[] deviceImage = new int[]{R.drawable.buy_device_1,R.drawable.buy_device_2,R.drawable.buy_device_3,R.drawable.buy_device_4};
	/**
	 * Read by loop index, so entries 1 and 3 show the same name.
	 */
	private String[] deviceNames = new String[]{"未来太空舱按摩椅","金钻椅","太空舱按摩椅(香槟色)","金钻椅"};
	
	
	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.buy_layout);
		setTopText(R.string.i_want_to_buy);
		lv_device = (ListView) findViewById(R.id.list_device);
		
		
		devices = new ArrayList<BuyDeviceMessage>();
		// The bound of 4 matches the length of deviceNames; a longer loop would throw
		// ArrayIndexOutOfBoundsException on deviceNames[i].
		for(int i = 0 ; i < 4 ; i++){
			BuyDeviceMessage device = new BuyDeviceMessage();
			device.setDeviceIdInLocal(i);
			device.setDeviceBleID("RT8600S");
			device.setDeviceExplain(getResources().getString(R.string.buy_device_explain_1));
			device.setDeviceName(deviceNames[i]);
			devices.add(device);
		}
		
		lv_device.setAdapter(new DeviceShowAdapter(this,devices));
		
	}
	
	@Override
	protected void initListener() {
		super.initListener();
	}

	

}
