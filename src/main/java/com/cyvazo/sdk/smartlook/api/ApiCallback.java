/*
 * Routes the outcome of a Retrofit call to a two-method listener. Transport failures go to
 * onError, and so does any response that is not exactly HTTP 200 with a non-null body whose getOk
 * is true. Every other response passes the parsed body to onSuccess.
 */
package com.cyvazo.sdk.smartlook.api;

import com.cyvazo.sdk.smartlook.api.request.BaseResponse;

import kotlin.jvm.internal.DefaultConstructorMarker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ApiCallback<T extends BaseResponse> implements Callback<T> {
    public static final Companion Companion = new Companion(null);
    public final Listener<T> listener;

    public ApiCallback(Listener<T> listener) {
        this.listener = listener;
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        listener.onError();
    }

    /**
     * Each enqueued request reaches exactly one of these two methods, since onFailure and
     * onResponse each call only one.
     */
    public interface Listener<T> {

        void onError();

        void onSuccess(T t);
    }

    public static final class Companion {

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        T t = response.body();
        // The status is read from the raw response, so a 201 or 204, an empty body, or a 200 whose
        // body reports ok as false all count as errors.
        if (response.raw().code() != 200 || t == null || !t.getOk()) {
            listener.onError();
        } else {
            listener.onSuccess(t);
        }
    }
}
