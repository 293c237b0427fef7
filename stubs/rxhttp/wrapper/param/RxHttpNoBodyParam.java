// A replacement of RxHttp's RxHttpNoBodyParam (the library is not served): a GET whose parameters
// go into the query.
package rxhttp.wrapper.param;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class RxHttpNoBodyParam extends RxHttp {

    RxHttpNoBodyParam(String url, Object... formatArgs) {
        super(url, formatArgs);
    }

    public RxHttpNoBodyParam add(String key, Object value) {
        addParam(key, value);
        return this;
    }

    @Override
    protected Request buildRequest(HttpUrl url) {
        HttpUrl.Builder query = url.newBuilder();
        for (int i = 0; i < params.size(); i += 2) {
            query.addQueryParameter(params.get(i), params.get(i + 1));
        }
        return new Request.Builder().url(query.build()).get().build();
    }
}
