package com.jalvenex.android.request;

/**
 * Receives the outcome of a RequestedServiceDataModel request on the main thread. message is
 * the reply's "msg" (or a plain error text), json the whole reply body.
 */
public interface ResponseDelegate {

    void onNoNetwork(String message, BaseRequestData baseRequestData);

    void onSuccess(String message, String json, BaseRequestData baseRequestData);

    void onFailure(String message, String json, BaseRequestData baseRequestData);
}
