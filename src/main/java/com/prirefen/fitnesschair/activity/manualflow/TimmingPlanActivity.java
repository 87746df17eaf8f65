/*
 * Adds or edits one timed massage plan: a cover flow picks the program, two wheels the hour and
 * minute, and seven day boxes the weekly repeat. initData reads the plan to edit from the "plan"
 * extra and appends the installed program names to strModes. initUI builds the widgets and fills
 * them from that plan through initEdit, or from the current day and time. On save, a ticked day is
 * required, then savePlan adds a row or editPlan updates the given one through PlanDao, and the
 * screen closes.
 */
package com.prirefen.fitnesschair.activity.manualflow;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.network.api.ApiRquest;
import com.prirefen.fitnesschair.DBmanager.dao.PlanDao;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.activity.BaseActivity;
import com.prirefen.fitnesschair.data.MassageProgram;
import com.prirefen.fitnesschair.data.Plan;
import com.prirefen.fitnesschair.view.FancyCoverFlow;
import com.prirefen.fitnesschair.view.adapter.FancyCoverFlowSampleAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class TimmingPlanActivity extends BaseActivity implements
		View.OnClickListener {
	private NumericWheelAdapter hour_adapter;// 小时滚轮适配器
	WheelView hour_wheel;
	private NumericWheelAdapter min_adapter;// 分钟滚轮适配器
	WheelView min_wheel;
	PlanDao planDao;
	private FancyCoverFlow fancyCoverFlow;
	private AbstractWheelTextAdapter awtAdapter;

	/**
	 * The plan from the "plan" extra; null means a new plan is being added, which also decides the
	 * title, the delete button and whether savePlan or editPlan runs.
	 */
	Plan plan;

	Button btn_save;
	/**
	 * Indexed by the cover-flow position, so the order must match the images array, then the
	 * installed programs (initData adds their names). The chosen entry is stored as the plan's
	 * massage name.
	 */
	String[] strModes = new String[] { "舒筋活络", "工作减压", "运动恢复", "消除疲劳", "女性纤维按摩",
			"老年按摩" };
	TextView tv_mode;
	ApiRquest apiRquest;
	/**
	 * Filled in initUI in the order Sunday to Saturday, so index i is day i + 1 in the repeat
	 * string and getDay() - 1 picks today.
	 */
	List<CheckBox> cb_weeks = new ArrayList<CheckBox>();
	Plan planSave;

	private int[] images = new int[] { R.drawable.mode_1_select,
			R.drawable.mode_2_select, R.drawable.mode_3_select,
			R.drawable.mode_4_select, R.drawable.mode_5_select,
			R.drawable.mode_6_select, };

	@Override
	protected void initData() {
		super.initData();
		planDao = PlanDao.getInstance();
		plan = (Plan) getIntent().getSerializableExtra("plan");
		apiRquest = new ApiRquest(this);
		// as FancyCoverFlowSampleAdapter: the installed programs in slot order, empty slots skipped
		for (MassageProgram p : MyConstant.massageProgramNet) {
			if (p != null) {
				strModes = Arrays.copyOf(strModes, strModes.length + 1);
				strModes[strModes.length - 1] = p.getName();
			}
		}
		if (MyConstant.isBleConnect) {

		}
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.timming_layout);
		if (plan != null) {
			setTopText(R.string.edit_plan);

		} else {
			setTopText(R.string.add_time_plan);
		}
		fancyCoverFlow = (FancyCoverFlow) this
				.findViewById(R.id.fancyCoverFlow);

		fancyCoverFlow.setAdapter(new FancyCoverFlowSampleAdapter(images, this));

		fancyCoverFlow.setUnselectedAlpha(0.5f);
		fancyCoverFlow.setUnselectedSaturation(0.5f);
		fancyCoverFlow.setUnselectedScale(0.3f);
		fancyCoverFlow.setSpacing(-150);
		fancyCoverFlow.setMaxRotation(0);
		fancyCoverFlow.setScaleDownGravity(0.5f);
		fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
		fancyCoverFlow.setReflectionGap(5);
		fancyCoverFlow.setReflectionRatio(0.1f);

		// Range 0 to 23 makes the wheel index equal the hour, and "%02d" gives two digits, so
		// index 7 reads "07"; the save methods build the time from this text and initEdit parses
		// it back into an index.
		hour_adapter = new NumericWheelAdapter(this, 0, 23, "%02d");
		// 设置样式
		hour_adapter.setSelectTextColorId(R.color.white);
		// 设置关联控件
		hour_wheel = (WheelView) findViewById(R.id.rly_hourpicker);
		// 加载控件
		hour_wheel.setViewAdapter(hour_adapter);
		hour_wheel.setVisibility(5);
		// Cyclic, so scrolling past 23 wraps round to 00, and the minute wheel likewise past 59.
		hour_wheel.setCyclic(true);
		hour_wheel.setVisibility(View.VISIBLE);

		min_adapter = new NumericWheelAdapter(this, 0, 59, "%02d");
		min_adapter.setSelectTextColorId(R.color.white);
		min_wheel = (WheelView) findViewById(R.id.rly_minpicker);
		min_wheel.setViewAdapter(min_adapter);
		min_wheel.setVisibility(5);
		min_wheel.setCyclic(true);
		min_wheel.setVisibility(View.VISIBLE);

		btn_save = (Button) this.findViewById(R.id.plan_save_btn);

		tv_mode = (TextView) this.findViewById(R.id.tv_mode);
		cb_weeks.add((CheckBox) this.findViewById(R.id.cb_weeken_Sun));
		cb_weeks.add((CheckBox) this.findViewById(R.id.cb_weeken_Mon));
		cb_weeks.add((CheckBox) this.findViewById(R.id.cb_weeken_Tues));
		cb_weeks.add((CheckBox) this.findViewById(R.id.cb_weeken_Wed));
		cb_weeks.add((CheckBox) this.findViewById(R.id.cb_weeken_Thur));
		cb_weeks.add((CheckBox) this.findViewById(R.id.cb_weeken_Fli));
		cb_weeks.add((CheckBox) this.findViewById(R.id.cb_weeken_Sat));

		fancyCoverFlow
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The selected position indexes strModes directly, so the array must be at
						// least as long as the cover flow's item count.
						tv_mode.setText(strModes[position]);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		if (plan != null) {
			initEdit();
		} else {
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so on a Tuesday (3) the box at
			// index 2 is ticked by default.
			cb_weeks.get(getDay() - 1).setChecked(true);
			min_wheel.setCurrentItem(getMin());
			hour_wheel.setCurrentItem(getHour());
			Log.d("获取星期几", getDay() + ".");
		}

	}

	/**
	 * Fills the widgets from the plan: its program id is parsed back as the cover-flow position,
	 * and its "HH:mm" time is split into wheel indexes ("07:05" gives hour 7 and minute 5). It
	 * also puts a delete button in the title bar.
	 */
	public void initEdit() {
		setRightButton(R.drawable.icon_delete, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A plan with an empty planId is removed from the store; any other is kept and
				// updated with status 2, then the screen closes.
				if (plan.getPlanId().equals("")) {
					planDao.delete(plan);
				} else {
					plan.setStatus(2);
					planDao.update(plan);
				}
				finish();
			}
		});
		// 设置模式
		fancyCoverFlow.setSelection(Integer.valueOf(plan.getMassageProgramId()));

		// 小时
		hour_wheel.setCurrentItem(Integer.valueOf(plan.getTime().split(":")[0]));
		// 分钟
		min_wheel.setCurrentItem(Integer.valueOf(plan.getTime().split(":")[1]));

		String[] weeks = plan.getRepeat().split(",");
		Log.d("edit plan repeat", plan.getRepeat());
		// The repeat list starts with a comma, so ",2,4" splits into "", "2" and "4"; the empty
		// part is skipped and boxes 1 and 3 (Monday, Wednesday) are ticked.
		for (int i = 0; i < weeks.length; i++) {
			if (!weeks[i].equals("")) {
				Log.d("postion",
						Integer.valueOf(weeks[i]) - 1 + ".");
				cb_weeks.get(Integer.valueOf(weeks[i]) - 1).setChecked(true);
			}

		}
	}

	@Override
	protected void initListener() {
		super.initListener();
		btn_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.plan_save_btn:
			// At least one day box must be ticked; otherwise a toast asks for a repeat day and
			// nothing is stored.
			boolean isHaveCheck = false;
			for (int i = 0; i < cb_weeks.size(); i++) {
				if (cb_weeks.get(i).isChecked()) {
					isHaveCheck = true;
				}
			}
			if (!isHaveCheck) {
				Toast.makeText(TimmingPlanActivity.this, "请选择循环日期",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The button stays disabled until the screen finishes, so a second tap cannot store
			// the plan again.
			btn_save.setClickable(false);

			if (plan == null) {
				savePlan();
			} else {
				editPlan();
			}
			break;
		}
	}

	/**
	 * A plan with an empty planId keeps status 3, the status savePlan gives a new plan; any other
	 * gets status 1. isOpen is set to 1 whatever it was.
	 */
	public void editPlan() {

		plan.setIsOpen(1);
		if (plan.getPlanId().equals("")) {
			plan.setStatus(3);
		} else {
			plan.setStatus(1);
		}

		// Name and id both come from the cover-flow position, so the stored id is that position as
		// a string (position 2 gives "2"), which initEdit uses to reselect it.
		plan.setMassageName(strModes[fancyCoverFlow.getSelectedItemPosition()]);

		plan.setMassageProgramId(fancyCoverFlow.getSelectedItemPosition() + "");
		String repeat = "";
		for (int i = 0; i < 7; i++) {
			if (cb_weeks.get(i).isChecked()) {
				repeat = repeat + "," + (i + 1);
			}
		}

		plan.setRepeat(repeat);

		plan.setTime(hour_adapter.getItemText(hour_wheel.getCurrentItem()) + ":"
				+ min_adapter.getItemText(min_wheel.getCurrentItem()));
		planDao.update(plan);

		finish();
	}

	public void savePlan() {

		planSave = new Plan();

		planSave.setIsOpen(1);
		planSave.setStatus(3);
		planSave.setMassageName(strModes[fancyCoverFlow.getSelectedItemPosition()]);

		planSave.setMassageProgramId(fancyCoverFlow.getSelectedItemPosition()
				+ "");
		String repeat = "";
		for (int i = 0; i < 7; i++) {
			if (cb_weeks.get(i).isChecked()) {
				repeat = repeat + "," + (i+1);
			}
		}
		// The list is empty only when no box is ticked; onClick checks for a ticked box before
		// calling this method.
		if (repeat.equals("")) {
			repeat = "0";
		}
		Log.d("save repeat", repeat);

		planSave.setRepeat(repeat);

		planSave.setTime(hour_adapter.getItemText(hour_wheel.getCurrentItem())
				+ ":" + min_adapter.getItemText(min_wheel.getCurrentItem()));
		planDao.add(planSave);
		finish();
	}

	/**
	 * 1 for Sunday to 7 for Saturday, by the default time zone and locale of Calendar.getInstance.
	 */
	public int getDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

	public int getHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public int getMin() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

}
