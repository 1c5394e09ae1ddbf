/*
 * Builds Retrofit clients for NetWorkConfig from one lazily created, shared Retrofit.Builder. Each
 * factory method sets the OkHttp client from OkHttpClientManager and a Gson converter on that
 * builder, then builds. Because the builder is shared, settings such as the base URL carry over
 * from one call to the next. setContext must be called first, because every builder call reads
 * mContext.
 */
package com.ku6.duanku.net;

import android.content.Context;

import com.ku6.duanku.util.ToastUtil;
import com.ku6.duanku.util.Tools;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetWorkEngine {

    static Context mContext;
    private static NetWorkConfig api;
    private static Retrofit.Builder sInstance;

    private static Retrofit.Builder getInstance() {

        // Double-checked lazy creation of the single builder.
        if (sInstance == null) {

            synchronized (NetWorkEngine.class) {

                if (sInstance == null) {
                    sInstance = new Retrofit.Builder();
                }
            }
        }
        return sInstance;
    }

    private static Retrofit getRetrofit(String baseUrl) {

        // Without a connection it only shows a toast; the Retrofit instance is still built.
        if (!Tools.isConnected(mContext)) {
            ToastUtil.ToastMessage(mContext, "无网络");
        }

        return getInstance()
                .client(OkHttpClientManager.getInstance(mContext))
                .addConverterFactory(GsonConverterFactory.create())//json转对象
                .baseUrl(baseUrl)
                .build();
    }
    private static Retrofit getRetrofit_WithCookie(String baseUrl) {

        return getInstance()
                .client(OkHttpClientManager.getInstance(mContext))
                .addConverterFactory(GsonConverterFactory.create())//json转对象
                .baseUrl(baseUrl)
                .build();
    }

    /**
     * Retrofit's build() requires a base URL, so this works only after an earlier call set one on
     * the shared builder, which it then reuses.
     */
    private static Retrofit getRetrofit_NoBaseUrl() {

        return getInstance()
                .client(OkHttpClientManager.getInstance(mContext))
                .addConverterFactory(GsonConverterFactory.create())//json转对象
                .build();
    }


    public static void setContext(Context context) {
        mContext = context;
    }


    public static NetWorkConfig toGetAllUrlInfo() {
        return getRetrofit_NoBaseUrl().create(NetWorkConfig.class);
    }

    public static NetWorkConfig toGet_NEWdomain() {
        return getRetrofit("http://new.videosite.example/").create(NetWorkConfig.class);
    }



    public static NetWorkConfig api() {
        return api;
    }
}
