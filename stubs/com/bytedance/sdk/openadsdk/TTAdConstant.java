// A stand-in for the Pangle ad SDK (not served): the interaction type of an app-download ad.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int INTERACTION_TYPE_DOWNLOAD = 4;
}
