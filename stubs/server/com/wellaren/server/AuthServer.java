/* Replacement for the auth backend that AuthService calls: users in memory. */
package com.wellaren.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.model.auth.LoginRequest;
import com.wellaren.model.auth.LoginResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public final class AuthServer {
	private final Gson gson = new Gson();
	private final Map<String, LoginRequest> users = new HashMap<>();
	private final HttpServer server;

	/** Starts serving on the host and port of url, e.g. the app's auth_service_url. */
	public AuthServer(String url) throws IOException {
		URI uri = URI.create(url);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/signup", exchange -> answer(exchange, this::signup));
		server.createContext("/login", exchange -> answer(exchange, this::login));
		server.createContext("/reset", exchange -> answer(exchange, this::reset));
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new AuthServer(args.length > 0 ? args[0] : "http://localhost:8080");
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void answer(HttpExchange exchange, Function<LoginRequest, LoginResponse> handler)
			throws IOException {
		LoginRequest request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(),
				StandardCharsets.UTF_8), LoginRequest.class);
		byte[] body = gson.toJson(handler.apply(request)).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private LoginResponse signup(LoginRequest request) {
		if (users.containsKey(request.accountName)) {
			return status("Username " + request.accountName + " is already taken");
		}
		users.put(request.accountName, request);
		return session();
	}

	private LoginResponse login(LoginRequest request) {
		if ("GOOGLE".equals(request.provider)) {
			// The token names the account it was issued for, then its audience.
			if (request.idToken == null || !request.idToken.startsWith(request.accountName + " ")) {
				return status("Invalid Google ID token");
			}
			users.putIfAbsent(request.accountName, request);
			return session();
		}
		LoginRequest user = users.get(request.accountName);
		if (user == null || user.password == null || !user.password.equals(request.password)) {
			return status("Wrong username or password");
		}
		return session();
	}

	private LoginResponse reset(LoginRequest request) {
		for (LoginRequest user : users.values()) {
			if (user.email != null && user.email.equals(request.email)) {
				System.out.println("Sent password reset instructions to " + user.email);
				return status("SUCCESS");
			}
		}
		return status("No account has the email " + request.email);
	}

	private LoginResponse session() {
		LoginResponse response = status("SUCCESS");
		response.sessionToken = UUID.randomUUID().toString();
		return response;
	}

	private static LoginResponse status(String status) {
		LoginResponse response = new LoginResponse();
		response.status = status;
		return response;
	}
}
