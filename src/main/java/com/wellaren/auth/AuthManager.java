package com.wellaren.auth;

import retrofit.RestAdapter;

/*
 * The app-wide session and the client of the auth backend.
 */
public class AuthManager {
	public String sessionToken;
	public AuthService authService;

	public AuthManager(String serviceUrl) {
		authService = new RestAdapter.Builder().setEndpoint(serviceUrl).build()
				.create(AuthService.class);
	}
}
