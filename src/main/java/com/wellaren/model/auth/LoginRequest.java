/*
 * Body of the login, signup and reset calls; each caller fills only the fields it needs.
 */
package com.wellaren.model.auth;

import java.util.UUID;

public class LoginRequest {
	public UUID requestId;
	public String provider;
	public String idToken;
	public String name;
	public String accountName;
	public String clientId;
	public String password;
	public String email;
}
