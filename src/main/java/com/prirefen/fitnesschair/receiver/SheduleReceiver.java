/*
 * Starts a scheduled plan on the chair when its alarm arrives. The "mode" extra gives the plan's
 * name and its list index. If the chair is not connected, only a toast is shown. Otherwise
 * getCommand maps the plan's program id to a chair command, which is sent through the
 * application's shared MessageBuilder. When the chair reports standby, a power command goes first
 * and the program command follows 200 ms later on a Handler.
 */
package com.prirefen.fitnesschair.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.prirefen.fitnesschair.DBmanager.dao.PlanDao;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.application.MyApplication;
import com.prirefen.fitnesschair.data.DeviceRequest;
import com.prirefen.fitnesschair.data.Plan;
import com.prirefen.fitnesschair.utils.Toast;
import com.velrotro.library.console.al.MessageBuilder;
import com.velrotro.library.console.sendEngine.AsyncSendEngine;

/**
 * Receives a plan's weekly alarm (set by TimmingListActivity) and starts the plan's program on the
 * chair, or tells the user that the chair is not connected.
 */
public class SheduleReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// "mode" is the plan's name and its position in the plan list, e.g. "工作减压:2".
		String mode = intent.getStringExtra("mode");
		// The name is used only in the not-connected toast. Taking everything before the last
		// colon lets a plan name contain colons of its own.
		String name = mode.substring(0, mode.lastIndexOf(":"));
		Log.d("shedule", mode + " week " + intent.getStringExtra("week") + " " + intent.getStringExtra("time"));
		if (!MyConstant.isBleConnect) {
			Toast.makeText(context, "按摩椅未连接，定时按摩“" + name + "”未能启动", 0).show();
			return;
		}
		// The index after the last colon picks the plan from the list of plans not marked deleted,
		// so it must match that list's order.
		Plan plan = PlanDao.getInstance().findPlanWithoutDelete()
				.get(Integer.parseInt(mode.substring(mode.lastIndexOf(":") + 1)));
		// A negative command means the installed program at that position is no longer present,
		// and then nothing is sent.
		final int command = getCommand(Integer.parseInt(plan.getMassageProgramId()));
		if (command < 0) {
			return;
		}
		final MessageBuilder builder = ((MyApplication) context.getApplicationContext()).getBuilder();
		// As MainActivity: power first when the chair's last status frame says standby, then the
		// program 200 ms later.
		if (((AsyncSendEngine) builder.getConsole().getSendEngine()).getDeviceResponse().isStandby()) {
			builder.buildCMD(DeviceRequest.setCommond(DeviceRequest.H10_KEY_POWER_SWITCH));
		}
		// new Handler() binds to the looper of the thread running onReceive, which for a broadcast
		// receiver is the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				builder.buildCMD(DeviceRequest.setCommond(command));
			}
		}, 200);
	}

	/**
	 * The command of the program at a plan-screen position: the six built-in programs (0x10..0x15),
	 * then the installed ones in slot order (0x71 + slot), as MainActivity gives them; -1 if that
	 * installed program is gone.
	 */
	private int getCommand(int position) {
		if (position < 6) {
			// Positions 0 to 5 map straight to commands, e.g. position 3 gives 0x13.
			return 0x10 + position;
		}
		int listed = 6;
		for (int i = 0; i < MyConstant.massageProgramNet.length; i++) {
			// Null slots are skipped without being counted, because && stops before listed++ runs.
			// With slots [null, A, B], position 6 gives 0x72 and position 7 gives 0x73.
			if (MyConstant.massageProgramNet[i] != null && listed++ == position) {
				return 0x71 + i;
			}
		}
		return -1;
	}
}
