/*
 * Shows a weather string passed in the "weather" intent extra, and its button asks
 * BaiduWeatherUtil for the weather but only logs the reply, leaving the screen unchanged.
 */
package com.prirefen.fitnesschair.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.network.api.ApiRquest;
import com.network.api.HttpException;
import com.network.api.RequestListener;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.utils.BaiduWeatherUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends Activity{
	String strIP;
	TextView tv_ip,tv_weather;
	Button btn_get;
	ApiRquest apiRquest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_weahter_layout);
		apiRquest = new ApiRquest(this);
		btn_get = (Button) findViewById(R.id.btn_getWeahter);
		tv_ip = (TextView) findViewById(R.id.tv_showIP);
		tv_weather = (TextView) findViewById(R.id.tv_showWeahter);
		// getStringExtra yields null when the extra is absent.
		tv_weather.setText(getIntent().getStringExtra("weather"));
		btn_get.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaiduWeatherUtil.getInstance(WeatherActivity.this).getWeather(new RequestListener() {
					
					@Override
					public void onException(HttpException e) {
						
					}
					
					@Override
					public void onError(String e) {
						
					}
					
					@Override
					public void onComplete(String response) {
						Log.e("Weather!!!", "天气信息"+response);
					}
				});
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Two-step lookup: the JSON reply of getCityName is read at content.address_detail.city, and
	 * that city is passed to apiRquest.getWeather with the caller's listener, so that listener
	 * sees only the second response. If any of these keys is missing, JSONException is thrown and
	 * caught and no weather request is made. A failed first request reaches no listener.
	 */
	private void getWeather(final ApiRquest apiRquest, final RequestListener requestListener){

		apiRquest.getCityName(new RequestListener() {
			
			@Override
			public void onException(HttpException e) {
				
			}
			
			@Override
			public void onError(String e) {
				
			}
			
			@Override
			public void onComplete(String response) {
				Log.e("Weather!!!", "城市信息"+response);
				try {
					JSONObject js = new JSONObject(response);
					JSONObject jsContent = js.getJSONObject("content");
					JSONObject jsAdd = jsContent.getJSONObject("address_detail");
					String cityName = jsAdd.getString("city");
					Log.e("jsAdd!!!", cityName);
					apiRquest.getWeather(cityName, requestListener);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
