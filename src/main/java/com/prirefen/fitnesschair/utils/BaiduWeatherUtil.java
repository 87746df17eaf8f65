/*
 * Gets the weather through two chained requests. getWeather first asks for the device's city and
 * reads content.address_detail.city from the JSON reply. It stores that city in
 * MyConstant.weatherCity, and only then asks for the city's weather, handing the caller's listener
 * straight on. One instance and one ApiRquest serve every caller.
 */
package com.prirefen.fitnesschair.utils;

import android.content.Context;
import android.util.Log;

import com.network.api.ApiRquest;
import com.network.api.HttpException;
import com.network.api.RequestListener;
import com.prirefen.fitnesschair.Globle.MyConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the weather of the city this device is in: the city from its IP address, then that city's
 * weather, handed raw to the listener. The city is kept in MyConstant.weatherCity.
 */
public class BaiduWeatherUtil {
	private static BaiduWeatherUtil instance;
	private ApiRquest apiRquest;

	private BaiduWeatherUtil(Context context) {
		apiRquest = new ApiRquest(context.getApplicationContext());
	}

	/**
	 * The context of the first call decides the application context used from then on.
	 */
	public static BaiduWeatherUtil getInstance(Context context) {
		if (instance == null) {
			instance = new BaiduWeatherUtil(context);
		}
		return instance;
	}

	public void getWeather(final RequestListener requestListener) {
		apiRquest.getCityName(new RequestListener() {

			@Override
			public void onException(HttpException e) {
				// Failures of the city lookup go straight to the caller's listener, and no weather
				// request is made.
				requestListener.onException(e);
			}

			@Override
			public void onError(String e) {
				requestListener.onError(e);
			}

			@Override
			public void onComplete(String response) {
				Log.e("Weather!!!", "城市信息" + response);
				try {
					// If any of these keys is missing, the JSONException is only printed, and the
					// caller's listener hears nothing more.
					String cityName = new JSONObject(response).getJSONObject("content")
							.getJSONObject("address_detail").getString("city");
					MyConstant.weatherCity = cityName;
					apiRquest.getWeather(cityName, requestListener);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
