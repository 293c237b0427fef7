// A replacement of RxHttp's RxHttpFormParam (the library is not served): a form-urlencoded POST.
package rxhttp.wrapper.param;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Sends the added key/value pairs, in order, as a form-urlencoded POST body.
 */
public class RxHttpFormParam extends RxHttp {

    RxHttpFormParam(String url, Object... formatArgs) {
        super(url, formatArgs);
    }

    public RxHttpFormParam add(String key, Object value) {
        addParam(key, value);
        return this;
    }

    @Override
    protected Request buildRequest(HttpUrl url) {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < params.size(); i += 2) {
            body.add(params.get(i), params.get(i + 1));
        }
        return new Request.Builder().url(url).post(body.build()).build();
    }
}
