package com.tordanix.msite.utils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the server's JSON answer: code 0 goes to onSuccess, any other code to onError; no
 * answer, an HTTP error or a body that is not JSON goes to onFailure.
 */
public abstract class JsonCallback<T> {

    private final Class<T> beanClass;

    public JsonCallback(Class<T> beanClass) {
        this.beanClass = beanClass;
    }

    /**
     * Does nothing by default. RequestUtils calls it on the caller's thread before the request
     * starts.
     */
    public void onStart() {
    }

    public abstract void onSuccess(T bean, JSONObject response);

    public abstract void onError(T errorBean);

    public abstract void onFailure();

    /**
     * Package-private: only RequestUtils calls it, on the main thread.
     */
    void onResponse(String body) {
        JSONObject response;
        try {
            response = new JSONObject(body);
        } catch (JSONException e) {
            onFailure();
            return;
        }
        // The body is parsed a second time into the bean. Both onSuccess and onError get it.
        T bean = new Gson().fromJson(body, beanClass);
        // A missing code counts as -1 and goes to onError.
        if (response.optInt("code", -1) == 0) {
            onSuccess(bean, response);
        } else {
            onError(bean);
        }
    }
}
