/*
 * Shows the energy used and the money saved, for today and for all time. onCreateView inflates the
 * layout, adds an animated RingView to each ring container, and fills the four text views from the
 * public minute counts todayUseTime and totalUseTime. Those counts must be set before the view is
 * created. A Handler can also write the four float fields into the same views, showing count
 * twentieths of each total.
 */
package com.prirefen.fitnesschair.activity.manualflow;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.view.RingView;

/**
 * 功耗界面的View的显示类
 *
 */
public class PowerConsumptionFragment extends Fragment{
	LinearLayout llt_all_save,llt_today_save;
	RelativeLayout rlt_all_ring,rlt_today_ring;
	RingView rv_all,rv_today;
	TextView tv_all_power,tv_today_power,tv_all_yuan,tv_today_yuan;
	
	/**
	 * These four totals are read only by timeHandler, not by onCreateView.
	 */
	float all_power,today_power,all_yuan,today_yuan;
	
	//今日使用时间和累计使用时间（分钟）
	public int todayUseTime;
	/**
	 * Read only in onCreateView, so a later change does not show until the view is created again.
	 */
	public int totalUseTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.power_consumption_layout, container,false);
		rlt_all_ring = (RelativeLayout) view.findViewById(R.id.ring_all_rlt);
		rlt_today_ring = (RelativeLayout) view.findViewById(R.id.ring_today_rlt);
		llt_all_save = (LinearLayout) view.findViewById(R.id.all_save_llt);
		llt_today_save = (LinearLayout) view.findViewById(R.id.today_save_llt);
		tv_all_power = (TextView) view.findViewById(R.id.all_power_tv);
		tv_today_power = (TextView) view.findViewById(R.id.today_power_tv);
		tv_all_yuan = (TextView) view.findViewById(R.id.all_yuan_tv);
		tv_today_yuan = (TextView) view.findViewById(R.id.today_yuan_tv);
		
		rv_all = new RingView(getActivity(),rlt_all_ring,270,R.color.data_green);
		rv_today = new RingView(getActivity(),rlt_today_ring,270,R.color.register_step_blue);
		rlt_all_ring.addView(rv_all);
		rlt_today_ring.addView(rv_today);
		// Each ring is added to its container before its animation starts.
		rv_all.startAnimtion();
		rv_today.startAnimtion();
		tv_today_power.setText(calculateConsumptionByTime(todayUseTime));
		tv_all_power.setText(calculateConsumptionByTime(totalUseTime));
		tv_today_yuan.setText(calculateChargeByTime(todayUseTime));
		tv_all_yuan.setText(calculateChargeByTime(totalUseTime));
		
		return view;
	}

	
	Handler timeHandler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg) 
		{
			// At count 20 the exact totals are shown. Otherwise each value is scaled, for example
			// all_power 8.0 at count 5 gives 8.0/20*5 = 2.0, shown as "2.00". At the starting
			// count of 0 every field reads "0.00".
			if(count==20){
				// String.format with no locale uses the default locale, so the decimal mark can be
				// a comma.
				tv_all_power.setText(String.format("%.2f", all_power));
				tv_all_yuan.setText(String.format("%.2f", all_yuan));
				tv_today_power.setText(String.format("%.2f", today_power));
				tv_today_yuan.setText(String.format("%.2f", today_yuan));
			}else{
				tv_all_power.setText(String.format("%.2f", all_power/20*count));
				tv_all_yuan.setText(String.format("%.2f", all_yuan/20*count));
				tv_today_power.setText(String.format("%.2f", today_power/20*count));
				tv_today_yuan.setText(String.format("%.2f", today_yuan/20*count));
			}
		};
	};
	
	int count = 0;

	private String calculateConsumptionByTime(int useTime) {
		// Minutes become fractional hours and are multiplied by 0.26. For example, 90 minutes
		// gives 1.5 h × 0.26 = 0.39, shown as "0.39". Dividing by 60.0 keeps the fraction of an
		// hour that integer division would drop.
		return String.format("%.2f", 0.26*(useTime/60.0));
	}

	private String calculateChargeByTime(int useTime) {
		// The energy is multiplied by 0.6. For example, 90 minutes gives 0.39 × 0.6 = 0.234, shown
		// as "0.23".
		return String.format("%.2f", 0.26*(useTime/60.0)*0.6);
	}
	
}
