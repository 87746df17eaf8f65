/*
 * Shows scheduled massage plans as rows with a time, a name, the repeat days and an on/off switch.
 * Tapping the switch flips the plan's open flag in the shared list and reports the change to the
 * registered SheduleTuskChangeListener. It then saves the plan through PlanDao, sends it to the
 * server through ApiRquest and redraws the list. setSheduleTuskChangeListener has to be called
 * before any switch is tapped, because the click handler calls the listener without a null check.
 */
package com.prirefen.fitnesschair.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.network.api.ApiRquest;
import com.network.api.HttpException;
import com.network.api.RequestListener;
import com.prirefen.fitnesschair.DBmanager.dao.PlanDao;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.data.Plan;

import java.util.List;

public class PlanListAdapter extends BaseAdapter {

	List<Plan> timmingPlans;
	LayoutInflater inflater;
	ApiRquest apiRquest;
	SheduleTuskChangeListener stc;
	Context context;
	PlanDao planDao;
	/**
	 * Localized weekday names, indexed by repeat day number minus one.
	 */
	String[] weekDay;

	public PlanListAdapter(Context context, List<Plan> TimmingPlans) {
		this.timmingPlans = TimmingPlans;
		apiRquest = new ApiRquest(context);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		planDao = PlanDao.getInstance();
		weekDay = context.getResources().getStringArray(R.array.local_week_day);
	}

	@Override
	public int getCount() {
		return timmingPlans.size();
	}

	@Override
	public Object getItem(int position) {
		return timmingPlans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TListViewHolder tHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.plan_list_item, null);
			tHolder = new TListViewHolder();
			tHolder.tv_time = (TextView) convertView
					.findViewById(R.id.plan_time_tv);
			tHolder.tv_planname = (TextView) convertView
					.findViewById(R.id.plan_name_tv);
			tHolder.btn_switch = (Button) convertView
					.findViewById(R.id.plan_open_btn);
			tHolder.tv_repeat = (TextView) convertView
					.findViewById(R.id.tv_repeat);
			convertView.setTag(tHolder);
		} else {
			tHolder = (TListViewHolder) convertView.getTag();
		}

		// The repeat field is a comma-separated list whose first entry is skipped, and the
		// remaining entries are day numbers starting at 1. Exactly eight entries means all seven
		// days, which shows the every-week text. Otherwise each day maps to weekDay[day - 1], and
		// the loop stops at the first day below 1. For example, "0,1,3" has three entries, so the
		// row reads " " + weekDay[0] + " " + weekDay[2] + " ". A non-numeric entry makes parseInt
		// throw.
		String[] strWeek = timmingPlans.get(position).getRepeat().split(",");
		Log.d("repeat", strWeek.length + ":"
				+ timmingPlans.get(position).getRepeat());
		if (strWeek.length != 8) {
			String str = " ";
			for (int i = 1; i < strWeek.length; i++) {
				if (Integer.parseInt(strWeek[i]) - 1 < 0) {
					break;
				}
				str += weekDay[Integer.parseInt(strWeek[i]) - 1] + " ";
			}
			tHolder.tv_repeat.setText(str);
		} else {
			tHolder.tv_repeat.setText(R.string.everyweek);
		}

		tHolder.tv_planname.setText(timmingPlans.get(position).getMassageName());
		tHolder.tv_time.setText(timmingPlans.get(position).getTime());
		tHolder.btn_switch
				.setBackgroundResource(timmingPlans.get(position).getIsOpen() == 1 ? R.drawable.menu_icon_switch_on
						: R.drawable.menu_icon_switch_off);
		// The time and repeat text turn blue for an open plan and grey for a closed one.
		tHolder.tv_time
				.setTextColor(timmingPlans.get(position).getIsOpen() == 1 ? context
						.getResources().getColor(R.color.register_step_blue)
						: context.getResources().getColor(R.color.grey));
		tHolder.tv_repeat
				.setTextColor(timmingPlans.get(position).getIsOpen() == 1 ? context
						.getResources().getColor(R.color.register_step_blue)
						: context.getResources().getColor(R.color.grey));
		tHolder.btn_switch.setTag(position);
		// A new listener is set on every bind, so a recycled row acts on the position it currently
		// shows.
		tHolder.btn_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timmingPlans.get(position).getIsOpen() == 1) {
					timmingPlans.get(position).setIsOpen(0);
					stc.setTask(position, false);
				} else {
					timmingPlans.get(position).setIsOpen(1);
					stc.setTask(position, true);
				}
				// Status is set to 1 only for plans that already carry a non-empty planId; a null
				// planId would throw here.
				if (!timmingPlans.get(position).getPlanId().equals("")) {
					timmingPlans.get(position).setStatus(1);
				}
				planDao.update(timmingPlans.get(position));
				// The error callbacks are empty, so a failed upload leaves the local database
				// change in place with no retry.
				apiRquest.updatePlan(timmingPlans.get(position),
						new RequestListener() {
							@Override
							public void onException(HttpException e) {
							}

							@Override
							public void onError(String e) {
							}

							@Override
							public void onComplete(String message) {
								Log.d("PlanListAdapter", "更新闹钟成功");
							}
						});
				// Redraws the rows so the switch image and text colors match the new flag.
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public void setSheduleTuskChangeListener(SheduleTuskChangeListener stc) {
		this.stc = stc;
	}

	public interface SheduleTuskChangeListener {
		public void setTask(int position, boolean isopen);
	}

	class TListViewHolder {
		TextView tv_time;
		TextView tv_planname, tv_repeat;
		Button btn_switch;
	}
}
