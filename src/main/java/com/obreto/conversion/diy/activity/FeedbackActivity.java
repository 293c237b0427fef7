/*
 * Feedback screen. initData titles the top bar and makes its back button finish the activity. It
 * also makes the submit view show a thank-you toast and then finish. The click handler reads no
 * input. findView caches views by id in the same way as the about screen.
 */
package com.obreto.conversion.diy.activity;

import android.view.View;
import android.widget.Toast;

import com.obreto.conversion.diy.ResourceIds;
import com.obreto.conversion.diy.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import format.conversion.diy.R;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {
    /**
     * Raw map from boxed view id to View, created on the first findView call.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initData() {
        ((QMUITopBarLayout) this.findView(ResourceIds.topBarId)).setTitle("给点建议");
        ((QMUITopBarLayout) this.findView(ResourceIds.topBarId)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FeedbackActivity.this.finish();
            }
        });
        this.findView(ResourceIds.feedbackSubmitId).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The toast is shown before finish, and because the system displays it, it stays
                // on screen after the activity closes.
                Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵建议~", Toast.LENGTH_LONG).show();
                FeedbackActivity.this.finish();
            }
        });
    }

    /**
     * A null lookup is cached as null, so it is treated as a miss and findViewById runs again for
     * that id.
     */
    public View findView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
