/*
 * Uploads a list of massage usage times to the server through ApiRquest and logs the outcome, from
 * a single shared instance that keeps no record of what was sent.
 */
package com.prirefen.fitnesschair.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.network.api.ApiRquest;
import com.network.api.HttpException;
import com.network.api.RequestListener;
import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.data.MassageUseTime;

import java.util.ArrayList;
import java.util.List;

public class MassageTimeManager {
	Context context;
	private SharedPreferences timeSharedPre;
	private SharedPreferences.Editor editor;
	static String SP_NAME = "massagetimes";
	MassageUseTime massageUseTime;
	public ApiRquest apiRquest;
	List<MassageUseTime> netTimes = new ArrayList<MassageUseTime>();
	List<MassageUseTime> localTimes = new ArrayList<MassageUseTime>();
	static MassageTimeManager massageTimeManager = null;

	/**
	 * The preferences name is fixed here from the MyConstant.Uid current when the instance is
	 * first created.
	 */
	private MassageTimeManager(Context context) {
		this.context = context;
		timeSharedPre = context.getSharedPreferences(MyConstant.Uid + SP_NAME,
				context.MODE_PRIVATE);
		editor = timeSharedPre.edit();
		apiRquest = new ApiRquest(context);
	}

	/**
	 * Creates the instance on the first call only; later calls return it and ignore their Context.
	 */
	public static MassageTimeManager getInstance(Context context) {
		if (massageTimeManager == null) {
			massageTimeManager = new MassageTimeManager(context);
		}
		return massageTimeManager;
	}

	/**
	 * Sends the given list as is in one request; the error, exception and reply are only logged,
	 * with no retry and no change to local state.
	 */
	public void updateTimes(List<MassageUseTime> massageUseTimes) {
		Log.d("数据上报", "时间3：" + MyConstant.USE_TIME);
		apiRquest.setMassageUseTime(massageUseTimes, new RequestListener() {
			@Override
			public void onError(String message) {
				Log.d("UseTime", message);
			}

			@Override
			public void onException(HttpException exception) {
				Log.d("UseTime", exception.toString());
			}

			@Override
			public void onComplete(String response) {
				Log.d("UseTime", response);
			}
		});
	}

}
