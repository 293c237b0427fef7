// A replacement of RxHttp's generated RxHttp class (the library is not served): builds a request
// and runs it with OkHttp on the io() scheduler; asClass parses the reply with Gson. A relative
// url resolves against the system property "app.server.url"; a reply other than 2xx or an I/O
// error goes to onError.
package rxhttp.wrapper.param;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rxhttp.RxHttpPlugins;

public abstract class RxHttp {
    private static OkHttpClient client;
    private static boolean debug;

    private final String url;
    /** Parameters in the order added: key, value, key, value, ... */
    protected final List<String> params = new ArrayList<>();

    RxHttp(String url, Object... formatArgs) {
        this.url = formatArgs != null && formatArgs.length > 0 ? String.format(url, formatArgs) : url;
    }

    public static RxHttpFormParam postForm(String url, Object... formatArgs) {
        return new RxHttpFormParam(url, formatArgs);
    }

    public static RxHttpNoBodyParam get(String url, Object... formatArgs) {
        return new RxHttpNoBodyParam(url, formatArgs);
    }

    public static void init(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static void setDebug(boolean debug, boolean segmentPrint) {
        RxHttp.debug = debug;
    }

    protected void addParam(String key, Object value) {
        params.add(key);
        params.add(value == null ? "" : value.toString());
    }

    /** The request for this url; the relative url is already resolved. */
    protected abstract Request buildRequest(HttpUrl url);

    public <T> Observable<T> asClass(Class<T> type) {
        return asString().map(body -> new Gson().fromJson(body, type));
    }

    public Observable<String> asString() {
        return Observable.fromCallable(this::execute).subscribeOn(Schedulers.io());
    }

    private String execute() throws IOException {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            httpUrl = HttpUrl.get(System.getProperty("app.server.url", "")).resolve(url);
        }
        Request request = buildRequest(httpUrl);
        String cacheKey = cacheKey(request, httpUrl);
        if (client == null) {
            client = new OkHttpClient();
        }
        Response response;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            String cached = RxHttpPlugins.readCache(cacheKey);
            if (cached == null) throw e;
            return cached;
        }
        try (Response r = response) {
            if (debug) {
                Log.d("RxHttp", request.method() + " " + httpUrl.host() + httpUrl.encodedPath() + " -> " + r.code());
            }
            if (!r.isSuccessful()) {
                throw new IOException("HTTP " + r.code() + " " + r.message() + " for " + httpUrl);
            }
            String body = r.body().string();
            RxHttpPlugins.writeCache(cacheKey, body);
            return body;
        }
    }

    private String cacheKey(Request request, HttpUrl httpUrl) {
        StringBuilder key = new StringBuilder(request.method()).append(' ').append(httpUrl);
        for (int i = 0; i < params.size(); i += 2) {
            if (!RxHttpPlugins.isExcludedCacheKey(params.get(i))) {
                key.append('&').append(params.get(i)).append('=').append(params.get(i + 1));
            }
        }
        return key.toString();
    }
}
