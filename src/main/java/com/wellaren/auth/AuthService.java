package com.wellaren.auth;

import com.wellaren.model.auth.LoginRequest;
import com.wellaren.model.auth.LoginResponse;

import retrofit.http.Body;
import retrofit.http.POST;

/*
 * The auth backend. The calls are synchronous: make them off the UI thread.
 */
public interface AuthService {
	@POST("/login")
	LoginResponse login(@Body LoginRequest request);

	@POST("/signup")
	LoginResponse signup(@Body LoginRequest request);

	@POST("/reset")
	LoginResponse resetPassword(@Body LoginRequest request);
}
