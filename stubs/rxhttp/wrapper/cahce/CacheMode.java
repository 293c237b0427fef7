// A replacement of RxHttp's CacheMode (the library is not served): the cache mode the app uses.
package rxhttp.wrapper.cahce;

public enum CacheMode {
    /** Ask the network; when the request fails, answer with the last stored reply. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
