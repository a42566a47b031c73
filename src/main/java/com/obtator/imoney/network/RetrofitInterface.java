/*
 * Retrofit's Callback contract, restated so RetrofitCallback implements both success and failure.
 */
package com.obtator.imoney.network;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public interface RetrofitInterface<T> extends Callback<T>{
	public void success(T t, Response response);
	public void failure(RetrofitError error);
}
