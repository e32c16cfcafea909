/*
 * Builds one Retrofit client for MusicApi and caches it on a process-wide ApiClient. getInstance
 * keeps the Context from its first call. getRetrofit lazily assembles OkHttp with a pass-through
 * request interceptor and body logging, plus a Gson that reads and writes Joda DateTime values as
 * ISO-8601 strings. getMusicApi then asks that cached Retrofit for the interface.
 */
package com.lanvania.nhactrutinh.client;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import android.content.Context;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import com.lanvania.nhactrutinh.R;
import com.lanvania.nhactrutinh.api.MusicApi;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.lang.reflect.Type;

public class ApiClient {
    private Context context;
    private static ApiClient instance;
    /**
     * Accepts any ISO-8601 date-time form and keeps the offset written in the text instead of
     * converting the value to the default time zone.
     */
    private static final DateTimeFormatter converter = ISODateTimeFormat.dateTimeParser().withOffsetParsed();
    private Retrofit retrofit;

    private ApiClient(Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the instance, so a Context passed on later calls is ignored;
     * that first Context also supplies the base URL string.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    private static GsonBuilder buildGson() {
        return new GsonBuilder().registerTypeAdapter(DateTime.class, new JsonDeserializer<DateTime>() {
            @Override
            public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                // A JSON value that is not an ISO-8601 string makes parseDateTime throw
                // IllegalArgumentException.
                return converter.parseDateTime(json.getAsString());
            }
        }).registerTypeAdapter(DateTime.class, new JsonSerializer<DateTime>() {
            @Override
            public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
                // DateTime.toString writes ISO-8601 with the offset, so the parser above can read
                // the value back.
                return new JsonPrimitive(src.toString());
            }
        });
    }

    protected Retrofit getRetrofit() {
        // Built on first use and then reused. Interceptors run in the order they are added, so the
        // request interceptor runs before the logger and the log shows the request as it is passed
        // on.
        if (retrofit == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // BODY logs the headers and the full body of every request and response.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.interceptors().add(new RequestInterceptor(context));
            builder.addInterceptor(loggingInterceptor);
            OkHttpClient client = builder.build();

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl(context.getString(R.string.base_url));
            retrofitBuilder.client(client);
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(buildGson().create()));
            retrofit = retrofitBuilder.build();
        }

        return retrofit;
    }

    private class RequestInterceptor implements Interceptor {
        private Context context;
        private RequestInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // rebuilds the request unchanged and passes it on
            return chain.proceed(chain.request().newBuilder().build());
        }
    }

    /**
     * Each call has the one cached Retrofit create a MusicApi implementation.
     */
    public MusicApi getMusicApi () {
        return getRetrofit().create(MusicApi.class);
    }
}
