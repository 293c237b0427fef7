/*
 * Shows the image passed in the intent under "MODEL" and loads a bottom banner ad. It also runs
 * the ad/VIP gate when the recognize button is tapped. The picked model is kept in selectedModel.
 * The gate's result comes back through onAdFinished, which opens ToTextActivity with the same
 * model and closes this screen. View lookups go through a small lazily created id-to-view map.
 */
package com.obreto.conversion.diy.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.doris.media.picker.model.MediaModel;
import com.obreto.conversion.diy.ResourceIds;
import com.obreto.conversion.diy.ad.BaseAdActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import format.conversion.diy.R;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class ShowPicText extends BaseAdActivity {

    /** 按 id 缓存 findViewById 的结果 */
    public View findViewCached(int id) {
        // The map is created on first use, so a lookup before initData still works.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            // A null lookup result is stored, but HashMap.get returns null for it too, so that id
            // is looked up again on the next call.
            this.viewCache.put(id, view);
        }
        return view;
    }
    private MediaModel selectedModel;
    private HashMap viewCache;

    public static final void onRecognizeClicked(ShowPicText showPicText) {
        showPicText.checkAdAndProceed();
    }

    private void initImage() {
        // selectedModel stays null when the intent has no "MODEL" extra, and the load then gets a
        // null path.
        selectedModel = getIntent().getParcelableExtra("MODEL");
        Glide.with(this)
                .load(selectedModel != null ? selectedModel.getPath() : null)
                .into((ImageView) findViewCached(ResourceIds.imagePreview));
        // The tap only starts checkAdAndProceed; the screen change happens later in onAdFinished,
        // once the gate reports completion.
        findViewCached(ResourceIds.recognizeButton).setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View view) {
                ShowPicText.onRecognizeClicked(ShowPicText.this);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_pic;
    }

    @Override
    protected void initData() {
        initTopBar();
        // initImage runs before the banner so that selectedModel is already set when any later
        // onAdFinished reads it.
        initImage();
        showBannerAd((FrameLayout) findViewCached(ResourceIds.bannerContainer));
    }

    @Override
    protected void onAdFinished() {
        super.onAdFinished();
        // Posting to the top bar defers the launch until the current main-thread work, including
        // the event dispatch that called this method, has finished.
        findViewCached(ResourceIds.topBarId).post(new Runnable() {
            @Override public final void run() {
                // The model is forwarded under the same "MODEL" key that initImage reads here.
                AnkoInternals.internalStartActivity(ShowPicText.this, ToTextActivity.class, new Pair[]{TuplesKt.to("MODEL", ShowPicText.this.getSelectedModel())});
                // Finishing removes this preview from the back stack, so returning from
                // ToTextActivity skips it.
                ShowPicText.this.finish();
            }
        });
    }

    private void initTopBar() {
        ((QMUITopBarLayout) findViewCached(ResourceIds.topBarId)).setTitle("图片识别");
        ((QMUITopBarLayout) findViewCached(ResourceIds.topBarId)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View view) {
                ShowPicText.this.onBackPressed();
            }
        });
    }

    public ShowPicText() {
    }

    public final MediaModel getSelectedModel() {
        return this.selectedModel;
    }
}
