// A replacement of RxHttp's CacheMode (the library is not served): the cache modes the app uses.
package rxhttp.wrapper.cahce;

public enum CacheMode {
    /** Network only, no cache (the mode when no cache is set). */
    ONLY_NETWORK,
    /** Ask the network; when the request fails, answer with the last stored reply. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
