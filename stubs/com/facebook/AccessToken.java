// Stand-in for the Facebook SDK: a sign-in token with its permissions and expiry date.
package com.facebook;

import java.util.Date;
import java.util.Set;

public class AccessToken {
	private static AccessToken current;

	private final Set<String> permissions;
	private final Date expires;

	public AccessToken(Set<String> permissions, Date expires) {
		this.permissions = permissions;
		this.expires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public boolean isExpired() {
		return new Date().after(expires);
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
