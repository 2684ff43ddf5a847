/*
 * Receives the user id and token from SYNEDORUserAuth.authenticate; either may be null.
 */
package com.synedor.android.sdk.users;

public interface SYNEDORUserAuthCallback {

	public void updateUser(String userId, String userToken);
}
