/*
 * Binds timing plans to rows that show a time, a plan name and an on/off check box, keeping the
 * caller's list as its backing data. setTimmingPlans and addTimmingPlan change that list and
 * redraw the view. getView recycles rows through a view holder stored as the view tag.
 */
package com.prirefen.fitnesschair.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.bean.BTimmingPlan;

import java.util.List;

public class TimmingListAdapter extends BaseAdapter {

	List<BTimmingPlan> timmingPlans;
	BTimmingPlan timmingPlan;
	LayoutInflater inflater;
	/**
	 * Holds the row bound most recently and is reassigned on every getView call, so it keeps no
	 * state between calls.
	 */
	TListViewHolder tHolder;

	public TimmingListAdapter(Context context, List<BTimmingPlan> TimmingPlans) {
		this.timmingPlans = TimmingPlans;
		this.inflater = LayoutInflater.from(context);
	}

	public List<BTimmingPlan> getTimmingPlans() {
		return timmingPlans;
	}

	public void setTimmingPlans(List<BTimmingPlan> timmingPlans) {
		// A null list is ignored, yet the view is still told to refresh.
		if (timmingPlans != null) {
			this.timmingPlans = timmingPlans;
		}
		this.notifyDataSetChanged();
	}

	public void addTimmingPlan(BTimmingPlan t) {
		// Appends to the same list object the caller passed in, so the caller sees the new plan
		// too.
		this.timmingPlans.add(t);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return timmingPlans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the plan at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_timming_layout, null);
			TextView tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			TextView tv_planname = (TextView) convertView
					.findViewById(R.id.tv_planname);
			CheckBox check_switch = (CheckBox) convertView
					.findViewById(R.id.check_switch);
			tHolder = new TListViewHolder();
			tHolder.tv_time = tv_time;
			tHolder.tv_planname = tv_planname;
			tHolder.check_switch = check_switch;
			convertView.setTag(tHolder);
		} else {
			tHolder = (TListViewHolder) convertView.getTag();
		}
		TextView tv_time = tHolder.tv_time;
		TextView tv_planname = tHolder.tv_planname;
		CheckBox check_switch = tHolder.check_switch;
		timmingPlan = timmingPlans.get(position);
		// getTime() is already a String; the concatenation only shows a null time as "null".
		tv_time.setText(timmingPlan.getTime() + "");
		tv_planname.setText(timmingPlan.getPlanName());
		// The check box only mirrors isOpen; no change listener is set here, so toggling it does
		// not write back to the plan.
		check_switch.setChecked(timmingPlan.isOpen());
		return convertView;
	}

	class TListViewHolder {
		TextView tv_time;
		TextView tv_planname;
		CheckBox check_switch;
	}
}
