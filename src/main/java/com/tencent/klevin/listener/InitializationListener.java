/*
 * Callback for the outcome of SDK initialization: either success, or an error code with a message.
 */
package com.tencent.klevin.listener;

public interface InitializationListener {

    void onSuccess();

    void onError(int code, String message);
}
