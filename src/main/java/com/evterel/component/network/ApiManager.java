/*
 * Holds one OkHttp client that every Retrofit service it builds shares. Each request reads the
 * token from the preferences at send time, so a login or logout takes effect on the next call
 * without rebuilding services. Services use Gson for bodies and return RxJava observables.
 */
package com.evterel.component.network;

import com.evterel.component.app.XApp;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services on one OkHttp client that sends the stored login token as the
 * "token" header.
 */
public class ApiManager {

    private static ApiManager instance;

    /**
     * One client for every base URL, so the interceptor and the connection pool are shared.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                Request request = chain.request();
                // Read on each request, not cached; when no token is stored the request goes out
                // unchanged.
                String token = XApp.getMyPreferences().getString("token", null);
                if (token != null) {
                    request = request.newBuilder().header("token", token).build();
                }
                return chain.proceed(request);
            })
            .build();

    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    public <T> T createApi(String baseUrl, Class<T> service) {
        // Each call builds a new Retrofit instance around the shared client.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }
}
