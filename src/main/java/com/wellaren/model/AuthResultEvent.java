package com.wellaren.model;

/*
 * An activity result, posted on EventBus: status is the request code.
 */
public class AuthResultEvent {
	public int status;
	public int resultCode;

	public AuthResultEvent(int status, int resultCode) {
		this.status = status;
		this.resultCode = resultCode;
	}
}
