// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (the signed-in account of a platform):
// the user id, token and name are derived from the platform name, so they stay the same for it.
package cn.sharesdk.framework;

import java.util.HashSet;
import java.util.Set;

public class PlatformDb {
	/** Names of the platforms signed in during this run. */
	private static final Set<String> signedIn = new HashSet<String>();
	private final String platformName;

	PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	void signIn() {
		signedIn.add(platformName);
	}

	/**
	 * Only a sign-in in this JVM run counts, so each run starts signed out.
	 */
	boolean isValid() {
		return signedIn.contains(platformName);
	}

	public void removeAccount() {
		signedIn.remove(platformName);
	}

	public String getUserId() {
		return String.valueOf(Math.abs(platformName.hashCode()));
	}

	public String getToken() {
		return platformName.toLowerCase() + "-token-" + getUserId();
	}

	public String getUserName() {
		return platformName + "用户";
	}
}
