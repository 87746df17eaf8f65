/*
 * Builds every request the app sends to its remote services and hands each one, with the caller's
 * RequestListener, to the inherited NetworkBase helpers. The methods only assemble URLs and
 * payloads and then return at once; results come back only through the listener. Account calls
 * (code, register, reset, login, third-party login) serialize a JSONObject and send it as a string
 * body through request4Str. Chair-server calls fill an HttpParameters with form fields and go
 * through request, while files use postFile and downLoadFile. Nearly every chair-server call reads
 * the shared MyConstant.Uid at call time, so that field must already hold the signed-in user's id.
 */
package com.network.api;

import android.content.Context;
import android.util.Log;

import com.prirefen.fitnesschair.Globle.MyConstant;
import com.prirefen.fitnesschair.R;
import com.prirefen.fitnesschair.data.CustomMassage;
import com.prirefen.fitnesschair.data.HomeMemeber;
import com.prirefen.fitnesschair.data.MassageCount;
import com.prirefen.fitnesschair.data.MassageUseTime;
import com.prirefen.fitnesschair.data.Plan;
import com.prirefen.fitnesschair.utils.DateUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRquest extends NetworkBase {
	/** 时间跨度 */
	public enum DurationType {
		/**
		 * Selects how getUseDuration picks its start date; the end date is always today.
		 */
		Week, Month, Year, LongLongAgo
	}

	/**
	 * The context is handed to NetworkBase, and getWeather later reads a string resource through
	 * the inherited mContext.
	 */
	public ApiRquest(Context mContext) {
		super(mContext);
	}

	/**
	 * Sends only the phone number. A JSONException from put is printed and the body is sent
	 * anyway, possibly without that key; every JSON-body method below follows the same pattern.
	 */
	public void getCode(String username, final RequestListener listener) {
		JSONObject jInfoObject = new JSONObject();
		try {
			jInfoObject.put("phone", username);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String url = "https://api.gizwits.com/app/codes";

		request4Str(url, jInfoObject.toString(), "POST", listener);
	}

	/**
	 * Posts to the same users URL as loginOther, which differs only in body shape: flat phone,
	 * password and code fields here, and a nested authData object there.
	 */
	public void register(String username, String pwd, String code, final RequestListener listener) {
		JSONObject jInfoObject = new JSONObject();
		try {
			jInfoObject.put("phone", username);
			jInfoObject.put("password", pwd);
			jInfoObject.put("code", code);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String url = "https://api.gizwits.com/app/users";
		request4Str(url, jInfoObject.toString(), "POST", listener);
	}

	/**
	 * The new password goes under new_pwd, not under password as in register; the order of the put
	 * calls has no effect on the JSON sent.
	 */
	public void resetPassword(String username, String pwd, String code, final RequestListener listener) {
		JSONObject jInfoObject = new JSONObject();
		try {
			jInfoObject.put("phone", username);
			jInfoObject.put("code", code);
			jInfoObject.put("new_pwd", pwd);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String url = "https://api.gizwits.com/app/reset_password";
		request4Str(url, jInfoObject.toString(), "POST", listener);
	}

	/**
	 * The account value is sent under username here, whereas getCode, register and resetPassword
	 * send it under phone.
	 */
	public void loginUser(String username, String pwd, final RequestListener listener) {
		JSONObject jInfoObject = new JSONObject();
		try {
			jInfoObject.put("username", username);
			jInfoObject.put("password", pwd);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String url = "https://api.gizwits.com/app/login";
		request4Str(url, jInfoObject.toString(), "POST", listener);
	}

	/**
	 * Produces a nested body such as {"authData":{"src":...,"uid":...,"token":...}}, with openid
	 * sent as uid; note that the parameter order (token, openid) differs from the field order.
	 */
	public void loginOther(String src, String token, String openid, final RequestListener listener) {
		JSONObject jInfoObject = new JSONObject();
		JSONObject jObject = new JSONObject();
		try {
			jInfoObject.put("src", src);
			jInfoObject.put("uid", openid);
			jInfoObject.put("token", token);
			jObject.put("authData", jInfoObject);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		request4Str("https://api.gizwits.com/app/users", jObject.toString(), "POST", listener);
	}

	/** 添加家庭成员 */
	public void addMemeber(HomeMemeber homeMemeber, final RequestListener listener) {

		// Each field of homeMemeber becomes one form parameter, with birthday taken from
		// getBirthdayTime. No memberId is sent here; updateMember sends the same fields plus
		// memberId to pick the record.
		HttpParameters httpParameters = new HttpParameters();
		httpParameters.add("uid", MyConstant.Uid);
		httpParameters.add("name", homeMemeber.getName());
		httpParameters.add("sex", homeMemeber.getSex());
		httpParameters.add("height", homeMemeber.getHeight());
		httpParameters.add("heightUnit", homeMemeber.getHeightUnit());
		httpParameters.add("imageUrl", homeMemeber.getImageUrl());
		httpParameters.add("birthday", homeMemeber.getBirthdayTime());

		String url = "http://api.chairserver.example/ChairWeb/addMember";

		request(url, httpParameters, "POST", listener);
	}

	/**
	 * Always asks for one fixed page, index 0 and size 100, so at most the first 100 members come
	 * back and no later page can be requested.
	 */
	public void loadMember(final RequestListener listener) {
		HttpParameters httpParameters = new HttpParameters();
		httpParameters.add("uid", MyConstant.Uid);
		httpParameters.add("index", 0);
		httpParameters.add("size", 100);
		String url = "http://api.chairserver.example/ChairWeb/loadMember";
		request(url, httpParameters, "POST", listener);
	}

	public void updateMember(HomeMemeber homeMemeber, final RequestListener listener) {
		HttpParameters httpParameters = new HttpParameters();
		httpParameters.add("uid", MyConstant.Uid);
		httpParameters.add("name", homeMemeber.getName());
		httpParameters.add("sex", homeMemeber.getSex());
		httpParameters.add("height", homeMemeber.getHeight());
		httpParameters.add("heightUnit", homeMemeber.getHeightUnit());
		httpParameters.add("imageUrl", homeMemeber.getImageUrl());
		httpParameters.add("birthday", homeMemeber.getBirthdayTime());
		httpParameters.add("memberId", homeMemeber.getMemberId());
		String url = "http://api.chairserver.example/ChairWeb/updateMember";
		request(url, httpParameters, "POST", listener);
	}

	/**
	 * Needs only the user id and memberId; no other member data is sent.
	 */
	public void deleteMember(int memberId, final RequestListener listener) {
		HttpParameters httpParameters = new HttpParameters();
		httpParameters.add("uid", MyConstant.Uid);
		httpParameters.add("memberId", memberId);
		String url = "http://api.chairserver.example/ChairWeb/deleteMember";
		request(url, httpParameters, "POST", listener);
	}

	/**
	 * Unlike loadMember, passes the caller's page index and page size through unchanged.
	 */
	public void getMassageProgram(int indexPage, int pageCount, final RequestListener listener) {

		HttpParameters httpParameters = new HttpParameters();
		httpParameters.add("uid", MyConstant.Uid);
		httpParameters.add("index", indexPage);
		httpParameters.add("size", pageCount);
		String url = "http://api.chairserver.example/ChairWeb/loadMassage";
		request(url, httpParameters, "POST", listener);
	}

	/** 收藏 */
	public void getDownloadProgram(final RequestListener listener) {

		// The favourites list uses the same fixed index 0 and size 100 as loadMember.
		HttpParameters httpParameters = new HttpParameters();
		httpParameters.add("uid", MyConstant.Uid);
		httpParameters.add("index", 0);
		httpParameters.add("size", 100);
		String url = "http://api.chairserver.example/ChairWeb/loadFavoriteMassage";
		request(url, httpParameters, "POST", listener);
	}

	/**
	 * ids is sent verbatim as one massageIds string, so any joining of several ids is up to the
	 * caller.
	 */
	public void commitDownloadProgram(String ids, final RequestListener listener) {
		HttpParameters httpParameters = new HttpParameters();
		httpParameters.add("uid", MyConstant.Uid);
		httpParameters.add("massageIds", ids);
		String url = "http://api.chairserver.example/ChairWeb/addFavorite";
		request(url, httpParameters, "POST", listener);
	}

	/**
	 * Returns the uppercase hex MD5 of the UTF-8 bytes of s, always 32 characters for 16 digest
	 * bytes; a null s throws NullPointerException at getBytes.
	 */
	public static String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance(MD5);
			digest.update(s.getBytes("UTF-8"));
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder(messageDigest.length * 2);
			for (byte aMessageDigest : messageDigest) {
				// A byte below 0x10 yields a single hex digit, so a leading zero keeps two
				// characters per byte. For example, 0x0A gives "0" + "a" = "0a", and byte -1 masks
				// to 255, giving "ff".
				if ((aMessageDigest & 0xFF) < 0x10)
					hexString.append("0");
				hexString.append(Integer.toHexString(0xFF & aMessageDigest));
			}
			// Integer.toHexString yields lowercase, so the string is uppercased at the end: "0aff"
			// becomes "0AFF".
			return hexString.toString().toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these branches should not run;
			// they rethrow unchecked so callers need no try block.
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
	}

	/**
	 * Requests the first 30 custom programs: index 0, size 30.
	 */
	public void loadCustomProgram(final RequestListener listener) {
		HttpParameters httpParameters = new HttpParameters();
		httpParameters.add("uid", "asd");
		httpParameters.add("index", 0);
		httpParameters.add("size", 30);
		httpParameters.add("uid", MyConstant.Uid);
		String url = "http://api.chairserver.example/ChairWeb/loadCustomProgram";

		request(url, httpParameters, "POST", listener);
	}

	/**
	 * The massage type and preference go out under the wire keys messageType and messagePerfrence,
	 * the same keys that updateCustomProgram uses, even though the getters say Massage.
	 */
	public void addCustomProgram(CustomMassage inputMassage, final RequestListener listener) {

		HttpParameters httpParameters = new HttpParameters();
		httpParameters.add("uid", MyConstant.Uid);
		httpParameters.add("name", inputMassage.getName());
		httpParameters.add("useTime", inputMassage.getUseTime());
		httpParameters.add("useAim", inputMassage.getUseAim());
		httpParameters.add("keyPart", inputMassage.getKeyPart());

		httpParameters.add("messageType", inputMassage.getMassageType());
		httpParameters.add("messagePerfrence", inputMassage.getMassagePreference());
		httpParameters.add("speed", inputMassage.getSpeed());
		httpParameters.add("pressure", inputMassage.getPressure());
		httpParameters.add("power", inputMassage.getPower());
		httpParameters.add("width", inputMassage.getWidth());

		String url = "http://api.chairserver.example/ChairWeb/addCustomProgram";

		request(url, httpParameters, "POST", listener);
	}

	/**
	 * Sends the same keys as addCustomProgram plus programId to identify the program; only the
	 * order of the add calls differs.
	 */
	public void updateCustomProgram(CustomMassage inputMassage, final RequestListener listener) {
		HttpParameters httpParameters = new HttpParameters();
		httpParameters.add("uid", MyConstant.Uid);
		httpParameters.add("name", inputMassage.getName());
		httpParameters.add("useTime", inputMassage.getUseTime());
		httpParameters.add("keyPart", inputMassage.getKeyPart());
		httpParameters.add("messageType", inputMassage.getMassageType());
		httpParameters.add("useAim", inputMassage.getUseAim());

		httpParameters.add("messagePerfrence", inputMassage.getMassagePreference());
		httpParameters.add("speed", inputMassage.getSpeed());
		httpParameters.add("pressure", inputMassage.getPressure());
		httpParameters.add("power", inputMassage.getPower());
		httpParameters.add("width", inputMassage.getWidth());

		httpParameters.add("programId", inputMassage.getProgramId());

		String url = "http://api.chairserver.example/ChairWeb/updateCustomProgram";
		request(url, httpParameters, "POST", listener);
	}

	/**
	 * Only the programId of massage is read; its other fields are ignored.
	 */
	public void deleteCustomProgram(CustomMassage massage, final RequestListener listener) {
		HttpParameters httpParameters = new HttpParameters();
		httpParameters.add("uid", MyConstant.Uid);
		httpParameters.add("programId", massage.getProgramId());
		String url = "http://api.chairserver.example/ChairWeb/deleteCustomProgram";
		request(url, httpParameters, "POST", listener);
	}

	/**
	 * Both ends of the range are formatted yyyy-MM-dd; endDate is today by the device clock and
	 * default time zone.
	 */
	public void getUseDuration(DurationType durationType, final RequestListener listener) {

		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
		String todayDateStr = timeFormat.format(new Date());
		String startDate = null;
		HttpParameters httpParameters = new HttpParameters();
		httpParameters.add("uid", MyConstant.Uid);
		httpParameters.add("endDate", todayDateStr);
		// Week shifts today back one WEEK_OF_YEAR through DateUtil. Month and Year take DateUtil's
		// first day of the current month or year, and LongLongAgo uses 1970-01-01 to cover all
		// records. A null durationType makes this switch throw NullPointerException, and the
		// default branch would leave startDate null.
		switch (durationType) {
		case Week:
			startDate = DateUtil.getCalculateDate(new Date(), Calendar.WEEK_OF_YEAR, -1);
			Log.e("bao", "startDate : " + startDate);
			break;
		case Month:
			startDate = DateUtil.getFirstDayOfCurrentMonth();
			break;
		case Year:
			startDate = DateUtil.getFirstDayOfCurrentYear();
			break;
		case LongLongAgo:
			startDate = "1970-01-01";
			break;

		default:
			break;
		}
		httpParameters.add("startDate", startDate);
		String url = "http://api.chairserver.example/ChairWeb/useDuration";
		request(url, httpParameters, "POST", listener);
	}

	/**
	 * Loads all plans for the current uid, with no paging.
	 */
	public void getPlan(final RequestListener listener) {
		HttpParameters httpParameters = new HttpParameters();
		httpParameters.add("uid", MyConstant.Uid);
		String url = "http://api.chairserver.example/ChairWeb/loadPlan";
		request(url, httpParameters, "POST", listener);
	}

	/**
	 * The plan's time goes out as ptime and its repeat value as days; planId is sent only by
	 * updatePlan and deletePlan.
	 */
	public void addPlan(Plan plan, final RequestListener listener) {
		HttpParameters httpParameters = new HttpParameters();
		httpParameters.add("uid", MyConstant.Uid);
		httpParameters.add("massageName", plan.getMassageName());
		httpParameters.add("massageProgramId", plan.getMassageProgramId());
		httpParameters.add("ptime", plan.getTime());
		httpParameters.add("isOpen", plan.getIsOpen());
		httpParameters.add("days", plan.getRepeat());

		String url = "http://api.chairserver.example/ChairWeb/addPlan";
		request(url, httpParameters, "POST", listener);
	}

	/**
	 * Sends the same fields as addPlan plus planId to identify the plan.
	 */
	public void updatePlan(Plan plan, final RequestListener listener) {
		HttpParameters httpParameters = new HttpParameters();
		httpParameters.add("uid", MyConstant.Uid);
		httpParameters.add("massageName", plan.getMassageName());
		httpParameters.add("massageProgramId", plan.getMassageProgramId());
		httpParameters.add("ptime", plan.getTime());
		httpParameters.add("isOpen", plan.getIsOpen());
		httpParameters.add("days", plan.getRepeat());
		httpParameters.add("planId", plan.getPlanId());
		String url = "http://api.chairserver.example/ChairWeb/updatePlan";
		request(url, httpParameters, "POST", listener);
	}

	public void deletePlan(Plan plan, final RequestListener listener) {
		HttpParameters httpParameters = new HttpParameters();
		httpParameters.add("uid", MyConstant.Uid);
		httpParameters.add("planId", plan.getPlanId());
		String url = "http://api.chairserver.example/ChairWeb/deletePlan";
		request(url, httpParameters, "POST", listener);
	}

	/** 使用次数 */
	public void getMassageCount(final RequestListener listener) {
		// Fetches per-program use counts from the loadUserData endpoint, keyed only by uid.
		HttpParameters httpParameters = new HttpParameters();
		httpParameters.add("uid", MyConstant.Uid);

		String url = "http://api.chairserver.example/ChairWeb/loadUserData";

		request(url, httpParameters, "POST", listener);
	}

	/** 上报使用次数 */
	public void setMassageCount(List<MassageCount> list, final RequestListener listener) {
		// Packs the list into a JSON array of {name, programId, count} objects and sends its text
		// as the form field result, so the server gets JSON inside a form post. An empty list
		// sends "[]", and a null list throws NullPointerException at size().
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("name", list.get(i).getMassageName());
				jsonObject.put("programId", list.get(i).getMassageId());
				jsonObject.put("count", list.get(i).getCount());
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				// A failing put skips that entry before jsonArray.put, so the upload goes ahead
				// with fewer items rather than aborting.
				continue;
			}
		}
		HttpParameters httpParameters = new HttpParameters();
		httpParameters.add("uid", MyConstant.Uid);
		httpParameters.add("result", jsonArray.toString());
		String url = "http://api.chairserver.example/ChairWeb/addUserData";
		request(url, httpParameters, "POST", listener);
	}

	/** 上报使用时间 */
	public void setMassageUseTime(List<MassageUseTime> list, final RequestListener listener) {
		Log.d("数据上报", "时间4：" + MyConstant.USE_TIME);
		// Uses the same packing as setMassageCount, but each object carries name, useTime,
		// massageId and useDate, where useDate comes from getData.
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("name", list.get(i).getName());
				jsonObject.put("useTime", list.get(i).getUseTime());
				jsonObject.put("massageId", list.get(i).getMassageId());
				jsonObject.put("useDate", list.get(i).getData());
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				continue;
			}
		}

		HttpParameters httpParameters = new HttpParameters();
		httpParameters.add("uid", MyConstant.Uid);
		httpParameters.add("result", jsonArray.toString());
		Log.d("jsonArray", jsonArray.toString() + ".");
		Log.d("jsonArray", "..");

		String url = "http://api.chairserver.example/ChairWeb/addProgramUseDuration";
		request(url, httpParameters, "POST", listener);
	}

	/**
	 * Hands the file to postFile with the chair server's upload URL.
	 */
	public void uploadPic(File file, RequestListener requestListener) {
		String url = "http://api.chairserver.example/file/upload";
		postFile(url, file, requestListener);
	}

	/**
	 * A GET with no parameters; the access key and the coordinate type are fixed in the query
	 * string.
	 */
	public void getCityName(final RequestListener listener) {

		HttpParameters httpParameters = new HttpParameters();
		String url = "http://api.map.baidu.com/location/ip?ak=YOUR_BAIDU_AK&coor=bd09ll";

		request(url, httpParameters, "GET", listener);
	}

	/**
	 * If cityName contains the city_shi2 resource string, only the text before its first
	 * occurrence is kept; with that string as S, "XS" becomes "X". Names without it are used as
	 * given, and a null cityName throws NullPointerException at contains.
	 */
	public void getWeather(String cityName, final RequestListener listener) {
		HttpParameters httpParameters = new HttpParameters();
		String cityShi = mContext.getString(R.string.city_shi2);
		if (cityName.contains(cityShi)) {
			cityName = cityName.split(cityShi)[0];
		}
		String url = "http://api.map.baidu.com/telematics/v3/weather?location=" + cityName
				+ "&output=json&ak=YOUR_BAIDU_AK";

		request(url, httpParameters, "GET", listener);
	}

	/**
	 * url is a path appended to the chair server's file/g/ prefix, not a full URL; fileName is
	 * passed on with it to downLoadFile.
	 */
	public void downBin(String url, String fileName, RequestListener requestListener) {
		String fileUrl = "http://api.chairserver.example/file/g/" + url;
		downLoadFile(fileUrl, fileName, requestListener);
	}

}
