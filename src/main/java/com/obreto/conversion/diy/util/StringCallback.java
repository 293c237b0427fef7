/*
 * Two-outcome callback: onSuccess carries a result string and onError carries a message.
 */
package com.obreto.conversion.diy.util;

public interface StringCallback {
    void onSuccess(String resultString);
    void onError(String message);
}
