/*
 * About screen. getLayoutId names the layout and initData fills it: it sets the top bar title and
 * back button, then the version, the customer-service QQ taken from AppInitializer.serviceQq, and
 * the service-hours text. Every view is fetched through findView, which caches findViewById
 * results by id in a map created on first use.
 */
package com.obreto.conversion.diy.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.obreto.conversion.diy.ResourceIds;
import com.obreto.conversion.diy.base.BaseActivity;
import com.obreto.conversion.diy.f.AppInitializer;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import format.conversion.diy.R;

import java.util.HashMap;

public final class AboutUsActivity extends BaseActivity {
    /**
     * Raw map keyed by the boxed view id and holding the View found for it.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void initData() {
        ((QMUITopBarLayout) this.findView(ResourceIds.topBarId)).setTitle("关于我们");
        ((QMUITopBarLayout) this.findView(ResourceIds.topBarId)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Goes back through onBackPressed, while the feedback screen's back button calls
                // finish directly.
                AboutUsActivity.this.onBackPressed();
            }
        });
        TextView textView = (TextView) this.findView(ResourceIds.appVersionId);
        textView.setText("V1.1");
        textView = (TextView) this.findView(ResourceIds.customerServiceId);
        textView.setText("客服QQ: " + AppInitializer.serviceQq);
        textView = (TextView) this.findView(ResourceIds.serviceDescId);
        textView.setText("客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！");
    }

    /**
     * A null result from findViewById is stored, but it still counts as a miss, so the lookup is
     * retried on the next call with that id.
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
