package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static standin.HostServer.obj;

import standin.HostServer.Reply;
import standin.HostServer.Request;

/**
 * Stands in for the sign-in service at https://api.gizwits.com/app/*: {@code codes} makes an SMS code
 * per phone and logs it, {@code users} registers a phone or answers a third-party user,
 * {@code login} and {@code reset_password}. Errors come as {"error_code":n} with status 400.
 * A user's uid is derived from the phone (or platform and open id), so it stays the same.
 */
class SignIn {
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Random random = new Random();

	synchronized String code(String phone) {
		return codes.get(phone);
	}

	synchronized Reply serve(Request r) {
		@SuppressWarnings("unchecked")
		Map<String, Object> in = HostServer.GSON.fromJson(r.text(), Map.class);
		String phone = (String) in.get("phone");
		switch (r.path) {
		case "/app/codes":
			// Nothing goes out by SMS. The code is only printed and kept, good for one use until a
			// newer request for the same phone replaces it.
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			System.out.println("[sign-in stand-in] SMS code for " + phone + ": " + code);
			return Reply.json(200, obj());
		case "/app/users":
			Object auth = in.get("authData");
			// Third-party data is taken as given, never checked with its platform, and registers
			// no password.
			if (auth != null)
				return user(((Map<?, ?>) auth).get("src") + ":" + ((Map<?, ?>) auth).get("uid"));
			if (passwords.containsKey(phone))
				return error(9018, "phone already registered");
			if (!checkCode(phone, in.get("code")))
				return error(9010, "sms code invalid");
			passwords.put(phone, (String) in.get("password"));
			return user(phone);
		case "/app/login":
			String password = passwords.get(in.get("username"));
			if (password == null)
				return error(9005, "user not exist");
			if (!password.equals(in.get("password")))
				return error(9020, "username or password error");
			return user((String) in.get("username"));
		case "/app/reset_password":
			if (!passwords.containsKey(phone))
				return error(9005, "user not exist");
			if (!checkCode(phone, in.get("code")))
				return error(9010, "sms code invalid");
			passwords.put(phone, (String) in.get("new_pwd"));
			return Reply.json(200, obj());
		default:
			return null;
		}
	}

	/** A code is good once. */
	private boolean checkCode(String phone, Object code) {
		return code != null && code.equals(codes.get(phone)) && codes.remove(phone) != null;
	}

	private static Reply user(String name) {
		String uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
		return Reply.json(200, obj("uid", uid, "token", UUID.randomUUID().toString().replace("-", "")));
	}

	private static Reply error(int code, String message) {
		return Reply.json(400, obj("error_code", code, "error_message", message));
	}
}
