/*
 * Turns the authorization2 reply into a User that carries only the token found under
 * Authorization2Result; a missing key makes org.json throw JSONException, which parse passes on.
 */
package com.et.etrack2;

import com.et.etrack2.objekti.User;

import org.json.JSONObject;

public class JsonParser_User {
	/*
	 * Parse answer of authorization2 into user with its token
	 * */
	public User parse(String jString) throws Exception {
		JSONObject json = new JSONObject(jString);
		JSONObject joObject = json.getJSONObject("Authorization2Result");
		User user = new User();
		user.setToken(joObject.getString("token"));
		return user;
	}
}
