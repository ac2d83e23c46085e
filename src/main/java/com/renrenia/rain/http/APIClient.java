/*
 * Lazily builds and caches one Retrofit service per data class, all aimed at Constant.SERVER. Each
 * service's converter ignores the type Retrofit hands it. Instead it reads the reply body as
 * APIResponse parameterized by the class the service was made for, or as a raw APIResponse when
 * that class is null. Request bodies go through Gson's standard converter. Both methods are
 * synchronized, so concurrent callers share one client and one service per key.
 */
package com.renrenia.rain.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrenia.rain.constant.Constant;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import retrofit.RestAdapter;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * 功能：接口客户端；每个数据类一个 APIService，回复读作 APIResponse&lt;该类&gt;
 */
public class APIClient {

    private static APIClient instance;
    /**
     * HashMap accepts a null key, so the untyped service for null is cached like any other.
     */
    private final Map<Class<?>, APIService> services = new HashMap<Class<?>, APIService>();
    private final Gson gson = new Gson();

    public static synchronized APIClient getInstance() {
        if (instance == null) {
            instance = new APIClient();
        }
        return instance;
    }

    public synchronized APIService getAPIService(final Class<?> clazz) {
        APIService service = services.get(clazz);
        if (service == null) {
            // For example, Secondbean.class gives the type APIResponse<Secondbean>, so data.list
            // is filled with Secondbean objects.
            final Type type = clazz == null ? APIResponse.class
                    : TypeToken.getParameterized(APIResponse.class, clazz).getType();
            final GsonConverter out = new GsonConverter(gson);
            service = new RestAdapter.Builder()
                    .setEndpoint(Constant.SERVER)
                    .setConverter(new Converter() {
                        @Override
                        public Object fromBody(TypedInput body, Type ignored) throws ConversionException {
                            try {
                                // The body is decoded as UTF-8 whatever charset the response
                                // declares.
                                return gson.fromJson(new InputStreamReader(body.in(), "UTF-8"), type);
                            } catch (IOException | RuntimeException e) {
                                // Read errors and parse errors are both wrapped, so Retrofit
                                // reports them as conversion failures.
                                throw new ConversionException(e);
                            }
                        }

                        @Override
                        public TypedOutput toBody(Object object) {
                            return out.toBody(object);
                        }
                    })
                    .build()
                    .create(APIService.class);
            // Cached only after a successful build; later calls with the same class reuse this
            // service.
            services.put(clazz, service);
        }
        return service;
    }
}
