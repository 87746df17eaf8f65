/*
 * Fills a list with one row per BlueBox in the given list, showing its name, MAC address and a
 * status string. getView inflates device_list only when no recycled row is passed in, stores the
 * row's three TextViews in a BTListHolder set as the view's tag, and reads them back from that tag
 * on reuse. The list is kept by reference, so later changes to it appear once the list redraws.
 */
package com.prirefen.fitnesschair.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirefen.fitnesschair.R;
import com.velrotro.dz.bt.vo.BlueBox;

import java.util.List;

public class BlueDeviceAdapter extends BaseAdapter {

	/**
	 * Backing list; its size is the row count and each position indexes straight into it, so
	 * positions must stay below devices.size().
	 */
	List<BlueBox> devices;
	LayoutInflater inflater;
	Context context;

	public BlueDeviceAdapter(List<BlueBox> devices, Context context,LayoutInflater inflater) {
		this.devices=devices;
		this.inflater = inflater;
		this.context = context;
	}

	@Override
	public int getCount() {
		
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		TextView deviceName;
		TextView deviceAddress;
		TextView deviceState;
		// Assigned in both branches below, so it is not null when setBlueBox is called.
		BTListHolder btListHolder=null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.device_list, null);
			deviceName = (TextView) convertView.findViewById(R.id.device_name);
			deviceAddress = (TextView) convertView.findViewById(R.id.mac_address);
			deviceState = (TextView) convertView.findViewById(R.id.connect_status);
			
			final BlueBox device = devices.get(position);
			btListHolder = new BTListHolder();
			
			btListHolder.setDeviceAddress(deviceAddress);
			btListHolder.setDeviceName(deviceName);
			btListHolder.setDeviceState(deviceState);
			convertView.setTag(btListHolder);
		}else{
			btListHolder = (BTListHolder) convertView.getTag();
			deviceAddress = btListHolder.getDeviceAddress();
			deviceName = btListHolder.getDeviceName();
			deviceState = btListHolder.getDeviceState();
		}
		
		
		// Read after the branch so fresh and recycled rows alike get this position's data.
		final BlueBox blueBox= devices.get(position);
		btListHolder.setBlueBox(blueBox);
		
		String name = blueBox.getName();
		// A null name and an empty name both fall back to "Unknown Device"; any other name is
		// shown as it is.
		if (name == null) {
			name = "Unknown Device";
		} else if (name.equals("")) {
			name = "Unknown Device";
		}
		
	
		deviceName.setText(name);
		deviceAddress.setText(blueBox.getMacAddress());
		
		
		
		// Status values 1, 4, 2 and 3 each pick their own string resource; for any other value
		// this block sets no text.
		if (blueBox.getDeviceStatus() == 1) {
			deviceState.setText(context.getResources().getString(
					R.string.connectedString));
		} else if (blueBox.getDeviceStatus() == 4) {
			deviceState.setText(context.getResources().getString(
					R.string.bondedString));
		} else if (blueBox.getDeviceStatus() == 2) {
			deviceState.setText(context.getResources().getString(
					R.string.unbondedString));
		} else if (blueBox.getDeviceStatus() == 3) {
			deviceState.setText(context.getResources().getString(
					R.string.bondingString));
		}
		return convertView;
	}

	/**
	 * Caches a row's three views so a recycled row needs no findViewById calls, plus the BlueBox
	 * the row last showed.
	 */
	public class BTListHolder{
		TextView deviceName;
		TextView deviceAddress;
		TextView deviceState;
		BlueBox  blueBox;
		public TextView getDeviceName() {
			return deviceName;
		}
		public void setDeviceName(TextView deviceName) {
			this.deviceName = deviceName;
		}
		public TextView getDeviceAddress() {
			return deviceAddress;
		}
		public void setDeviceAddress(TextView deviceAddress) {
			this.deviceAddress = deviceAddress;
		}
		public TextView getDeviceState() {
			return deviceState;
		}
		public void setDeviceState(TextView deviceState) {
			this.deviceState = deviceState;
		}
		public BlueBox getBlueBox() {
			return blueBox;
		}
		public void setBlueBox(BlueBox blueBox) {
			this.blueBox = blueBox;
		}
		
		
		
	}
}
