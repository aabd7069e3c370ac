package com.torrora.login;

/**
 * A provider's sign-in result for the login page. Java, so that values a provider may leave out
 * (null extras) can be handed on as they are.
 */
public interface LoginResultListener {
    void onLoginSuccess(String uid, String extra, String accessToken, String appToken, String openType);

    void onLoginError(String openType, String message);

    void onLoginCancel(String openType);
}
