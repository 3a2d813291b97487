/*
 * Holds the server's token, which starts as an empty string rather than null.
 */
package com.et.etrack2.objekti;

/*
 * Logged in user, holds the token given by the server
 * */
public class User {
	private String token = "";

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
