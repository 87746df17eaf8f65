package standin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static standin.HostServer.obj;

import standin.HostServer.Reply;
import standin.HostServer.Request;

/**
 * Stands in for the location and weather service on http://api.map.baidu.com: {@code /location/ip}
 * answers the city set for this machine (system property {@code stub.city}, default 杭州市), and
 * {@code /telematics/v3/weather?location=<city>} answers from weather.txt; an unknown city gets an
 * error body.
 */
class MapWeather {
	private final Map<String, Map<String, Object>> cities = new HashMap<String, Map<String, Object>>();

	MapWeather() {
		String pictures = "http://api.map.baidu.com/images/weather/";
		// Each city's weather is a fixed row of weather.txt, the same on every day and run, where
		// the real service reports the current forecast.
		for (String[] f : HostServer.data("weather.txt"))
			cities.put(f[0], obj("date", f[1], "dayPictureUrl", pictures + "day/" + f[5] + ".png",
					"nightPictureUrl", pictures + "night/" + f[6] + ".png", "weather", f[2], "wind", f[3],
					"temperature", f[4]));
	}

	Reply serve(Request r) {
		if (r.path.equals("/location/ip")) {
			String city = System.getProperty("stub.city", "杭州市");
			return Reply.json(200, obj("address", "CN|" + city, "content",
					obj("address", city, "address_detail", obj("city", city)), "status", 0));
		}
		if (r.path.equals("/telematics/v3/weather")) {
			String city = String.valueOf(r.params.get("location"));
			Map<String, Object> today = cities.get(city.endsWith("市") ? city.substring(0, city.length() - 1) : city);
			if (today == null)
				return Reply.json(200, obj("error", -3, "status", "No result available"));
			return Reply.json(200, obj("error", 0, "status", "success", "results", Collections.singletonList(
					obj("currentCity", city, "weather_data", Collections.singletonList(today)))));
		}
		return null;
	}
}
