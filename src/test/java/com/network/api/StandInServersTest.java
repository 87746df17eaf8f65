package com.network.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.data.HomeMemeber;
import com.prirefen.fitnesschair.data.MassageUseTime;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.HostServer;

/** The stand-in servers in stubs/host, reached through the app's own ApiRquest and the JVM proxy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StandInServersTest {
	private HostServer server;
	private ApiRquest api;

	@Before
	public void start() throws Exception {
		server = HostServer.start();
		api = new ApiRquest(RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void signInRejectsWrongCodeAndPassword() throws Exception {
		String phone = "13812345678";
		Answer code = new Answer();
		api.getCode(phone, code);
		code.text();
		Answer wrongCode = new Answer();
		api.register(phone, "secret", server.smsCode(phone) + "0", wrongCode);
		assertEquals(9010, wrongCode.json().getInt("error_code"));
		Answer registered = new Answer();
		api.register(phone, "secret", server.smsCode(phone), registered);
		String uid = registered.json().getString("uid");
		Answer wrongPassword = new Answer();
		api.loginUser(phone, "guess", wrongPassword);
		assertEquals("9020", wrongPassword.json().getString("error_code"));
		Answer login = new Answer();
		api.loginUser(phone, "secret", login);
		assertEquals(uid, login.json().getString("uid"));
	}

	@Test
	public void chairWebKeepsMembersAndUseTime() throws Exception {
		HomeMemeber member = new HomeMemeber();
		member.setName("小明");
		member.setSex(1);
		member.setHeight("170");
		member.setHeightUnit("cm");
		member.setImageUrl("");
		member.setBirthdayTime("2000/01/02");
		Answer added = new Answer();
		api.addMemeber(member, added);
		int memberId = added.json().getJSONObject("result").getInt("memberId");
		Answer loaded = new Answer();
		api.loadMember(loaded);
		JSONObject first = loaded.json().getJSONArray("result").getJSONObject(0);
		assertEquals(memberId, first.getInt("memberId"));
		assertEquals("小明", first.getString("name"));

		List<MassageUseTime> uses = new ArrayList<MassageUseTime>();
		for (String date : new String[] { "2024-3-7", "2999-1-1" }) {
			MassageUseTime use = new MassageUseTime();
			use.setName("工作减压");
			use.setMassageId("4");
			use.setUseTime(12);
			use.setData(date);
			uses.add(use);
		}
		Answer sent = new Answer();
		api.setMassageUseTime(uses, sent);
		sent.text();
		Answer duration = new Answer();
		api.getUseDuration(ApiRquest.DurationType.LongLongAgo, duration);
		JSONObject times = duration.json();
		assertEquals(200, times.getInt("responseCode"));
		assertEquals(1, times.getJSONArray("result").length());
		assertEquals("2024-03-07", times.getJSONArray("result").getJSONObject(0).getString("useDate"));
	}

	@Test
	public void weatherForThisCityAndNoneForAnUnknownOne() throws Exception {
		Answer location = new Answer();
		api.getCityName(location);
		String city = location.json().getJSONObject("content").getJSONObject("address_detail").getString("city");
		Answer weather = new Answer();
		api.getWeather(city, weather);
		JSONObject result = weather.json().getJSONArray("results").getJSONObject(0);
		assertEquals(city.replace("市", ""), result.getString("currentCity"));
		assertTrue(result.getJSONArray("weather_data").getJSONObject(0).getString("date").contains("实时："));
		Answer unknown = new Answer();
		api.getWeather("火星", unknown);
		assertFalse(unknown.json().has("results"));
	}

	@Test
	public void uploadThenDownloadTheSameKey() throws Exception {
		byte[] photo = new byte[700];
		for (int i = 0; i < photo.length; i++)
			photo[i] = (byte) (i * 7);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Files.write(file.toPath(), photo);
		Answer uploaded = new Answer();
		api.uploadPic(file, uploaded);
		String key = uploaded.json().getString("urlKey");
		File bin = new File(MyConstant.FILE_BIN_DIR, "photo.bin");
		bin.getParentFile().mkdirs(); // MyApplication makes this folder
		bin.delete();
		Answer downloaded = new Answer();
		api.downBin(key, "photo.bin", downloaded);
		assertEquals("200", downloaded.text());
		assertArrayEquals(photo, Files.readAllBytes(bin.toPath()));
	}

	/** The first answer given to the app's listener, which runs on a worker thread. */
	private static class Answer implements RequestListener {
		private final CountDownLatch done = new CountDownLatch(1);
		private volatile String body;

		@Override
		public void onComplete(String response) {
			finish(response);
		}

		@Override
		public void onError(String message) {
			finish("error: " + message);
		}

		@Override
		public void onException(HttpException e) {
			finish("exception: " + e);
		}

		private void finish(String text) {
			if (done.getCount() > 0)
				body = text;
			done.countDown();
		}

		String text() throws InterruptedException {
			assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
			return body;
		}

		JSONObject json() throws Exception {
			return new JSONObject(text());
		}
	}
}
