package com.wellaren.activity.auth;

/*
 * Implemented by the host of the auth fragments, which keep it as their loadingListener.
 */
public interface AuthLoadingListener {
}
