package com.lanvania.nhactrutinh.client;

import a.ab;
import a.t;
import a.w;

import android.content.Context;

import c.a.a.d.b_2;
import c.a.a.d.j;

import com.lanvania.nhactrutinh.R;
import com.lanvania.nhactrutinh.network.api.MusicApi;
import com.google.a.g;
import com.google.a.k;
import com.google.a.l;
import com.google.a.p;
import com.google.a.q;
import com.google.a.r;
import com.google.a.s;

import d.m;

import java.io.IOException;
import java.lang.reflect.Type;

public class ApiClient {
    private Context context;
    private static ApiClient instance;
    private static final b_2 converter = j.a().d();
    private m retrofit;

    private ApiClient(Context context) {
        this.context = context;
    }

    /**
     * Creates one shared instance on first use. The context from that first call is kept, and
     * context arguments on later calls are ignored.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    /**
     * Both adapters are keyed to the same type, so values are written as their toString() text and
     * read back through converter.
     */
    private static g buildGson() {
        return new g().a(c.a.a.b_2.class, new k<c.a.a.b_2>() {
            @Override
            public c.a.a.b_2 b(l json, Type typeOfT, com.google.a.j context) throws p {
                return converter.b(json.b());
            }
        }).a(c.a.a.b_2.class, new s<c.a.a.b_2>() {
            @Override
            public l a(c.a.a.b_2 src, Type typeOfSrc, r context) {
                return new q(src.toString());
            }
        });
    }

    /**
     * Built once and cached in retrofit. The base URL is read from the base_url string resource
     * only on that first call.
     */
    protected m getRetrofit() {
        if (retrofit == null) {
            a.b.a_2 loggingInterceptor = new a.b.a_2();
            loggingInterceptor.a(a.b.a_2.a_3.BODY);
            w.a_2 builder = new w.a_2();
            builder.a().add(new RequestInterceptor(context));
            builder.a(loggingInterceptor);
            w client = builder.b();

            m.a_2 retrofitBuider = new m.a_2();
            retrofitBuider.a(context.getString(R.string.base_url));
            retrofitBuider.a(client);
            retrofitBuider.a(d.a.a.a_2.a(buildGson().a()));
            retrofit = retrofitBuider.a();
        }

        return retrofit;
    }

    private class RequestInterceptor implements t {
        private Context context;
        private RequestInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public ab a(t.a_2 chain) throws IOException {
            // rebuilds the request unchanged and passes it on
            return chain.a(chain.a().e().a());
        }
    }

    /**
     * Goes through getRetrofit(), so the first call here builds the shared client.
     */
    public MusicApi getMusicApi () {
        return getRetrofit().a(MusicApi.class);
    }
}
