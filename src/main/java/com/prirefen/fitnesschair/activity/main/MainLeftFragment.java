package com.prirefen.fitnesschair.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.activity.Ble3ControlActivity;
import com.prirefen.fitnesschair.activity.TestActivity;
import com.prirefen.fitnesschair.activity.loginflow.LoginActivity;
import com.prirefen.fitnesschair.activity.manualflow.DataCentreActivity;
import com.prirefen.fitnesschair.activity.manualflow.ManualActivity;
import com.prirefen.fitnesschair.activity.manualflow.TimmingListActivity;
import com.prirefen.fitnesschair.activity.massage.HomeMemberActivity;
import com.prirefen.fitnesschair.activity.more.BuyDeviceActivity;
import com.prirefen.fitnesschair.activity.more.MemberChangeActivity;
import com.prirefen.fitnesschair.activity.more.MemberManagerActivity;
import com.prirefen.fitnesschair.manager.UserManager;

/**
 * The side menu of MainActivity: the weather switch, the entries to the other screens and log-out.
 */
public class MainLeftFragment extends Fragment {
	private static final int[] ENTRY_IDS = { R.id.left_member_change_tv, R.id.left_member_manager_tv,
			R.id.left_home_member_tv, R.id.left_data_centre_tv, R.id.left_plan_tv, R.id.left_manual_tv,
			R.id.left_buy_device_tv, R.id.left_test_tv, R.id.left_ble3_control_tv };
	private static final Class<?>[] ENTRY_SCREENS = { MemberChangeActivity.class,
			MemberManagerActivity.class, HomeMemberActivity.class, DataCentreActivity.class,
			TimmingListActivity.class, ManualActivity.class, BuyDeviceActivity.class, TestActivity.class,
			Ble3ControlActivity.class };

	private CheckBox cb_show_weather;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_left_fragment, container, false);
		cb_show_weather = (CheckBox) view.findViewById(R.id.cb_show_weather);
		// Checked hides the weather bar: MainActivity toasts a weather timeout only while unchecked.
		cb_show_weather.setChecked(!UserManager.getInstance(getActivity()).isShowWeather());
		cb_show_weather.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UserManager.getInstance(getActivity()).setIsShowWeather(!isChecked);
			}
		});
		for (int i = 0; i < ENTRY_IDS.length; i++) {
			final Class<?> screen = ENTRY_SCREENS[i];
			view.findViewById(ENTRY_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), screen));
				}
			});
		}
		view.findViewById(R.id.left_logout_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserManager.getInstance(getActivity()).clearCurrentUid();
				startActivity(new Intent(getActivity(), LoginActivity.class));
				getActivity().finish();
			}
		});
		return view;
	}

	/** The weather switch; null until the menu's view is made. */
	public CheckBox getcb_show_weather() {
		return cb_show_weather;
	}
}
