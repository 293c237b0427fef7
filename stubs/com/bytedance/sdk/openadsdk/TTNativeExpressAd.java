// A stand-in for the Pangle ad SDK (not served): a banner express ad (never produced by the stand-in).
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeExpressAd {

    void setSlideIntervalTime(int intervalTime);

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    DislikeInfo getDislikeInfo();

    void setDislikeDialog(TTDislikeDialogAbstract dialog);

    void render();

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
