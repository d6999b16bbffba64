package com.quadavan.networking;

/**
 * Hears a request's answer on the network thread: responseCode 0 with the body on success,
 * otherwise the HTTP status (or -1 when the backend could not be reached) with the error text.
 */
public interface ResponseListener {
    /**
     * data is the response text. requestURL is the full URL, endpoint plus path.
     */
    void onResponse(int requestCode, String requestURL, int responseCode, Object data, String requestMethod);
}
