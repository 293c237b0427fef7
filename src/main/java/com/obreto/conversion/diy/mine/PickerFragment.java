/*
 * Test screen that opens a media picker in four modes and reports each result as a one-second tip.
 * onAttach registers pickerLauncher with MediaPickerContract. initData gives each button a click
 * listener that launches the picker with its own parameters and request code, 1 to 4. The result
 * callback switches on the request code carried in the result to build the tip text. getCachedView
 * memoizes findViewById lookups by id, and onDestroyView clears that cache so views from a
 * destroyed layout are not returned.
 */
package com.obreto.conversion.diy.mine;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;
import com.doris.media.picker.result.contract.MediaPickerContract;
import com.obreto.conversion.diy.ResourceIds;
import com.obreto.conversion.diy.activity.NewMainActivity;
import com.obreto.conversion.diy.base.BaseFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import format.conversion.diy.R;

import kotlin.Pair;

import java.util.HashMap;

public final class PickerFragment extends BaseFragment {
    /**
     * Lazily created in getCachedView; maps a view id to its found view.
     */
    private HashMap<Integer, View> cachedViews;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_test;
    }

    @Override
    protected void initData() {
        // initData runs from onViewCreated, after getView is set, so these lookups find the
        // inflated views.
        QMUITopBarLayout topBarLayout = (QMUITopBarLayout) this.getCachedView(ResourceIds.topBarId);
        topBarLayout.setTitle(org.litepal.R.string.app_name);
        Button btn_one = (Button) this.getCachedView(ResourceIds.btnOneId);
        btn_one.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Default parameters with request code 1; the code comes back in the result and
                // selects the single-path tip.
                PickerFragment.this.pickerLauncher.launch((new MediaPickerParameter()).requestCode(1));
            }
        });
        Button btn_multiple = (Button)this.getCachedView(ResourceIds.btnMultipleId);
        btn_multiple.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Up to 9 items; request code 2 gives the image-count tip.
                PickerFragment.this.pickerLauncher.launch((new MediaPickerParameter()).max(9).requestCode(2));
            }
        });
        Button btn_video = (Button)this.getCachedView(ResourceIds.btnVideoId);
        btn_video.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Video mode that requires between 2 and 9 items; request code 3.
                PickerFragment.this.pickerLauncher.launch((new MediaPickerParameter()).video().min(2).max(9).requestCode(3));
            }
        });
        Button btn_audio = (Button)this.getCachedView(ResourceIds.btnAudioId);
        btn_audio.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Audio mode with 2 to 9 items shown in one column; request code 4.
                PickerFragment.this.pickerLauncher.launch((new MediaPickerParameter()).audio().min(2).max(9).spanCount(1).requestCode(4));
            }
        });

        Button btn_go_main = (Button)this.getCachedView(ResourceIds.btnGoMainId);
        btn_go_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Starts NewMainActivity with no extras, as the empty Pair array shows.
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(PickerFragment.this.requireActivity(), NewMainActivity.class, new Pair[0]);
            }
        });
    }

    public void clearViewCache() {
        HashMap<Integer, View> views = this.cachedViews;
        if (views != null) {
            views.clear();
        }

    }

    private ActivityResultLauncher<MediaPickerParameter> pickerLauncher;

    public void onAttach(Context context) {
        super.onAttach(context);
        // registerForActivityResult has to be called before the fragment is created, so
        // registering in onAttach makes the launcher ready before any click.
        this.pickerLauncher = this.registerForActivityResult(new MediaPickerContract(), new ActivityResultCallback<MediaPickerResult>() {
            public final void onActivityResult(MediaPickerResult result) {
                // Nothing is shown unless isPicker returns true.
                if (result.isPicker()) {
                    String tip;
                    // Any request code other than 1 to 4 shows no tip.
                    switch(result.getRequestCode()) {
                        case 1:
                            // The tip text is the first picked path itself.
                            tip = result.getFirstPath();
                            PickerFragment.this.showAutoDismissTip(PickerFragment.this.getCachedView(ResourceIds.topBarId), tip);
                            break;
                        case 2:
                            StringBuilder builder = new StringBuilder();
                            builder.append("选择了");
                            // For example, picking 3 items gives "选择了3张图片".
                            builder.append(result.size());
                            builder.append("张图片");
                            tip = builder.toString();
                            PickerFragment.this.showAutoDismissTip(PickerFragment.this.getCachedView(ResourceIds.topBarId), tip);
                            break;
                        case 3:
                            builder = new StringBuilder();
                            builder.append("选择了");
                            builder.append(result.size());
                            builder.append("个视频");
                            tip = builder.toString();
                            PickerFragment.this.showAutoDismissTip(PickerFragment.this.getCachedView(ResourceIds.topBarId), tip);
                            break;
                        case 4:
                            builder = new StringBuilder();
                            builder.append("选择了");
                            builder.append(result.size());
                            builder.append("个音频");
                            tip = builder.toString();
                            // Last case, so no break is needed.
                            PickerFragment.this.showAutoDismissTip(PickerFragment.this.getCachedView(ResourceIds.topBarId), tip);
                    }

                }
            }
        });
    }

    public void onDestroyView() {
        super.onDestroyView();
        // After this, getCachedView looks up views again in the next view.
        this.clearViewCache();
    }

    public View getCachedView(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap<>();
        }
        // A missing id is stored as null, which the next call treats as a miss and looks up again.
        View view = this.cachedViews.get(id);
        if (view == null) {
            View rootView = this.getView();
            // Returns null before onCreateView or after the view is destroyed, and caches nothing
            // in that case.
            if (rootView == null) {
                return null;
            } else {
                view = rootView.findViewById(id);
                this.cachedViews.put(id, view);
                return view;
            }
        } else {
            return view;
        }
    }
}
