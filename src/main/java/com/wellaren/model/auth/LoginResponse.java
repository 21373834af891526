package com.wellaren.model.auth;

/*
 * status is "SUCCESS" on success, else a short reason to show to the user.
 */
public class LoginResponse {
	public String status;
	public String sessionToken;
}
