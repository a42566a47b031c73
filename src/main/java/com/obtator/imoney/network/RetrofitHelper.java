package com.obtator.imoney.network;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * Class RetrofitHelper use for get restAdapter to request from server & get
 * RemoteService use for create RemoteService
 * 
 */
public class RetrofitHelper {
    private static final String ENPOINT = "https://imoney-api.example";
	private static RemoteServices remoteServices;

	/**
	 * Builds the service on first use and returns the same instance afterwards. The system
	 * property imoney.endpoint, where set, replaces the default endpoint.
	 */
	public static RemoteServices getRemoteServices() {
		if (remoteServices != null)
			return remoteServices;
		OkHttpClient okHttpClient = new OkHttpClient();
		// 6000 ms connect and read timeouts. A timeout reaches Callback.failure as a network
		// error.
		okHttpClient.setConnectTimeout(6000, TimeUnit.MILLISECONDS);
		okHttpClient.setReadTimeout(6000, TimeUnit.MILLISECONDS);
		// Logging is off, so request URLs carrying key and data are not printed.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setClient(new OkClient(okHttpClient))
				.setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(System.getProperty("imoney.endpoint", ENPOINT)).build();
		remoteServices = restAdapter.create(RemoteServices.class);
		return remoteServices;
	}
}
