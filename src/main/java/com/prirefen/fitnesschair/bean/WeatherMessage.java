/*
 * Carries one day's weather as plain strings, filled through setters; temperature, weather text
 * and wind can be read back.
 */
package com.prirefen.fitnesschair.bean;

/**
 * Today's weather for the city, as shown in the main screen's weather bar.
 */
public class WeatherMessage {
	private String cityName;
	private String date;
	private String dayPictureUrl;
	private String nightPictureUrl;
	/**
	 * Kept as text as received, so any unit inside it passes through unparsed.
	 */
	private String temperature;
	private String weahter;
	private String wind;

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDayPictureUrl(String dayPictureUrl) {
		this.dayPictureUrl = dayPictureUrl;
	}

	public void setNightPictureUrl(String nightPictureUrl) {
		this.nightPictureUrl = nightPictureUrl;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getWeahter() {
		return weahter;
	}

	public void setWeahter(String weahter) {
		this.weahter = weahter;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}
}
