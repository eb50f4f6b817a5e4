package com.calnelor.fashionstore.retrofit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the RetroFitRequestEngine on Urls.getUrl(), with Gson reading the replies.
 */
public class RetroFactory {
    private static RetroFactory instance;
    private RetroFitRequestEngine service;
    private String baseUrl;
    private String uuid;

    private RetroFactory() {
    }

    public static synchronized RetroFactory getIstance() {
        if (instance == null) {
            instance = new RetroFactory();
        }
        return instance;
    }

    /**
     * The service is built again when Urls.getUrl() has changed since the last call.
     */
    public synchronized RetroFitRequestEngine getService() {
        String url = Urls.getUrl();
        if (service == null || !url.equals(baseUrl)) {
            baseUrl = url;
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(RetroFitRequestEngine.class);
        }
        return service;
    }

    /**
     * 设备标识
     */
    public void setUUID(String uuid) {
        this.uuid = uuid;
    }
}
