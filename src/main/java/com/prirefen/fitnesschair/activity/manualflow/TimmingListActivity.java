/*
 * Lists the saved timing plans and keeps weekday alarms in step with them. onResume loads the
 * plans not marked deleted into a fresh adapter, asks PlanCommitManager for the plan list, and
 * arms the alarms of every open plan on a background thread. When the manager reports that it has
 * finished, loadfinish reloads the database list on the UI thread and closes the loading dialog.
 * Each repeat day after the first item of a plan gets one alarm, and the adapter's toggle listener
 * arms or cancels the same request codes. Tapping a plan, or the right button, opens
 * TimmingPlanActivity through the shared intent.
 */
package com.prirefen.fitnesschair.activity.manualflow;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.prirefen.fitnesschair.DBmanager.dao.PlanDao;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.activity.BaseActivity;
import com.prirefen.fitnesschair.bean.SheduleTask;
import com.prirefen.fitnesschair.data.Plan;
import com.prirefen.fitnesschair.manager.PlanCommitManager;
import com.prirefen.fitnesschair.receiver.SheduleReceiver;
import com.prirefen.fitnesschair.view.adapter.PlanListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时计划主界面，展示设置的定时计划的基本信息的展示
 * 
 */
public class TimmingListActivity extends BaseActivity implements PlanCommitManager.LoadFinishLinstener{
	ListView lv_plan;

	List<Plan> plans = new ArrayList<Plan>();
	PlanDao planDao;
	PlanListAdapter planAdapter;
	SheduleTask sheduleTusk;
	PlanCommitManager commitManager;

	// 定时任务状态改变监听
	PlanListAdapter.SheduleTuskChangeListener sheduleTuskChangeListener = new PlanListAdapter.SheduleTuskChangeListener() {

		@Override
		public void setTask(int position, boolean isOpen) {
			// The request code base is the server planId when present and not empty,
			// otherwise the local id. A non-numeric planId makes parseInt throw.
			int id;
			plan = plans.get(position);
			if (plan.getPlanId() != null&&!plan.getPlanId().equals("")) {
				Log.d("planId", plan.getPlanId());
				id = Integer.parseInt(plan.getPlanId());
			} else {
				id = plan.getId();
			}
			Log.d("week", plan.getRepeat() + "requestCodeByPlanId=" + id);
			// 获取日期
			String[] repeatDays = plan.getRepeat().split(",");
			// With a single repeat item no alarm is touched, because the loop starts at index 1.
			if (repeatDays.length > 0) {
				// 开始设置闹钟
				for (int i = 1; i < repeatDays.length; i++) {// 数据库上设置的第一天规定的是时间 所以跳过
					Intent intent = new Intent(TimmingListActivity.this,
							SheduleReceiver.class);
					// The "mode" extra is the massage name, a colon and the list position, for
					// example "name:2" for the third row. The position follows the current list
					// order.
					intent.putExtra("mode", plans.get(position)
							.getMassageName()
							+ ":"
							+ position);
					// 根据位置的position来区分是哪一个plan
					intent.putExtra("week", repeatDays[i]);// 将当前设置的话的几天放在意图中
					intent.putExtra("time", plan.getTime());// 将当前plan的时间
					if (isOpen) {
						// The request code rises by one for each day. For example, planId "7" with
						// repeat "x,1,3" gives code 107 for day 1 and 108 for day 3. The time is
						// split at the colon into an hour and a minute.
						sheduleTusk.startSheduleWeekday(intent, id++ + 100, Integer
								.parseInt(repeatDays[i]),
								Integer.parseInt(plan.getTime().split(":")[0]),
								Integer.parseInt(plan.getTime().split(":")[1]));

					} else {
						// Cancelling matches the armed alarms only while the plan keeps the same
						// base id and the same number of repeat days, since the codes come from
						// both.
						sheduleTusk.cancelShedule(intent, id++ + 100);
					}
					Log.d("time", plan.getRepeat() + "````time:"
							+ Integer.parseInt(plan.getTime().split(":")[0]));

				}
			}

		}
	};
	/**
	 * This is a shared field, overwritten by setTask with the plan being processed.
	 */
	Plan plan = new Plan();// 实例化

	@Override
	protected void initData() {
		super.initData();
		// These three objects must exist before initListener uses commitManager and onResume uses
		// planDao and sheduleTusk.
		planDao = PlanDao.getInstance();
		sheduleTusk = new SheduleTask(this);
		commitManager = PlanCommitManager.getInstance(this);
	}

	@Override
	protected void initListener() {
		super.initListener();
		commitManager.setFinishLinstener(this);
		// 计划点击监听
		lv_plan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The tapped plan is put into the shared intent. onResume removes it again, so a later
			// tap on the right button opens the plan screen with no plan.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 添加当前点击计划，并设置跳转
				intent.putExtra("plan", plans.get(position));
				intent.setClass(TimmingListActivity.this,
						TimmingPlanActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.plan_list_layout);
		setRightButton(R.drawable.icon_set_07, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.setClass(TimmingListActivity.this,TimmingPlanActivity.class);
				startActivity(intent);
			}
		});
		setTopText(R.string.plan_title);
		lv_plan = (ListView) findViewById(R.id.plan_lv);
		// The dialog stays up until loadfinish closes it. After 20 seconds the check below closes
		// it and shows a timeout toast, but only if it is still showing.
		loadingDialog.show(this, "正在获取...", false);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(loadingDialog.isShow()){
					loadingDialog.dismiss();
					Toast.makeText(TimmingListActivity.this,"获取超时", 1000).show();
				}
			}
		}, 20000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		intent.removeExtra("plan");
		// The list and the adapter are replaced together, so the positions passed to setTask index
		// the same list that the adapter shows.
		plans = planDao.findPlanWithoutDelete();
		planAdapter = new PlanListAdapter(this, plans);
		planAdapter.setSheduleTuskChangeListener(sheduleTuskChangeListener);
		lv_plan.setAdapter(planAdapter);
		// The result comes back through loadfinish, which this activity registered in
		// initListener.
		commitManager.getPlanList();
		// 在onResume方法中取出所有开启状态的闹钟并重新开启
		new Thread(new Runnable() {

			@Override
			public void run() {
				setAlarm();

			}
		}).start();

	}

	/**
	 * This uses the same id and request-code scheme as setTask, so both address the same alarm
	 * codes. It runs on its own thread, so it keeps the list and the plan it works on to itself
	 * while the UI thread replaces the list or sets the plan field.
	 */
	public void setAlarm() {
		List<Plan> plans = this.plans;
		// 循环所有数据库中保存的plan对象，如果该对象是开启状态则开启定时任务
		for (int i = 0; i < plans.size(); i++) {// 遍历所有数据库保存的计划
			// 处理plan对象
			Plan plan = plans.get(i);
			// Only plans with isOpen equal to 1 are armed here. Closed plans are not cancelled by
			// this loop.
			if (plan.isOpen == 1) {// 该数据库计划是被打开状态,开启状态的定时任务
				int id;
				if (plan.getPlanId() != null && !plan.getPlanId().equals("")) {
					Log.d("planId", plan.getPlanId());
					id = Integer.parseInt(plan.getPlanId());
				} else {
					id = plan.getId();
				}
				Log.d("week", plan.getRepeat() + "requestCodeByPlanId=" + id);
				// 获取日期
				String[] repeatDays = plan.getRepeat().split(",");
				if (repeatDays.length > 0) {
					// 开始设置闹钟
					for (int j = 1; j < repeatDays.length; j++) {// 数据库上设置的第一天规定的是时间 所以跳过
						Intent intent = new Intent(TimmingListActivity.this,
								SheduleReceiver.class);
						intent.putExtra("mode", plans.get(i).getMassageName()
								+ ":" + i);
						// 根据位置的position来区分是哪一个plan 以便查询是那个按摩模式
						intent.putExtra("week", repeatDays[j]);// 将当前设置的话的几天放在意图中
						intent.putExtra("time", plan.getTime());// 将当前plan的时间存入到意图对象中

						sheduleTusk.startSheduleWeekday(intent, id++ + 100,
								Integer.parseInt(repeatDays[j]), Integer
										.parseInt(plan.getTime().split(":")[0]),
								Integer.parseInt(plan.getTime().split(":")[1]));
						// 按当前plan对象时间的小时和分设置定时任务
						Log.d("time", plan.getRepeat() + "````time:"
								+ Integer.parseInt(plan.getTime().split(":")[0]));
					}
				}
			}
		}
	}

	@Override
	public void loadfinish() {//获取到计划后执行
		// All view and adapter work is posted to the UI thread, so loadfinish can be called from
		// any thread.
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				loadingDialog.dismiss();
				plans = planDao.findPlanWithoutDelete();
				planAdapter = new PlanListAdapter(TimmingListActivity.this, plans);
				planAdapter.setSheduleTuskChangeListener(sheduleTuskChangeListener);
				lv_plan.setAdapter(planAdapter);
			}
		});
	}
}
