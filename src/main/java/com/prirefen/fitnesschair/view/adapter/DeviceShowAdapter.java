/*
 * Shows a list of BuyDeviceMessage entries, each row with an icon, a BLE id, a name and an
 * explanation. Rows are inflated from device_item_show only when no recycled view is given, and
 * their four views are cached in a ViewHolder kept as the view's tag.
 */
package com.prirefen.fitnesschair.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.bean.BuyDeviceMessage;

import java.util.List;

public class DeviceShowAdapter extends BaseAdapter{

	Context context;
	private List<BuyDeviceMessage> devices;
	/**
	 * Icon drawables indexed by each entry's getDeviceIdInLocal(), so that value must lie in 0..3;
	 * for example 2 picks buy_device_3.
	 */
	private int[] deviceImage={R.drawable.buy_device_1,R.drawable.buy_device_2,R.drawable.buy_device_3,R.drawable.buy_device_4};
	LayoutInflater inflater;
	/**
	 * Holds whichever row holder getView handled last; each call sets it before use.
	 */
	ViewHolder viewHolder;
	
	public DeviceShowAdapter(Context context,List<BuyDeviceMessage> devices){
		this.context=context;
		this.devices=devices;
		this.inflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the BuyDeviceMessage at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.device_item_show, null);
			
			ImageView iv=(ImageView)convertView.findViewById(R.id.device_icon_im);
			TextView tv_bleId=(TextView) convertView.findViewById(R.id.device_bleId_tv);
			TextView tv_name=(TextView) convertView.findViewById(R.id.device_name_tv);
			TextView tv_explain=(TextView) convertView.findViewById(R.id.device_explain_tv);
			
			viewHolder=new ViewHolder();
			viewHolder.im_d_icon=iv;
			viewHolder.tv_d_bleId=tv_bleId;
			viewHolder.tv_d_explain=tv_explain;
			viewHolder.tv_d_name=tv_name;
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		// Each recycled row gets all four views rewritten here, so nothing from its earlier entry
		// stays visible.
		viewHolder.im_d_icon.setImageResource(deviceImage[devices.get(position).getDeviceIdInLocal()]);
		
		viewHolder.tv_d_bleId.setText(devices.get(position).getDeviceBleID());
		viewHolder.tv_d_name.setText(devices.get(position).getDeviceName());
		viewHolder.tv_d_explain.setText(devices.get(position).getDeviceExplain());
		
		return convertView;
	}

	class ViewHolder{
		ImageView im_d_icon;
		TextView tv_d_bleId;
		TextView tv_d_name;
		TextView tv_d_explain;
	}

	
	
}
