/*
 * Base fragment that inflates getLayoutId, binds it with ButterKnife and runs initViews every time
 * a view is created. initData runs only the first time a view is created for the instance. It
 * follows the activity base's pattern for EventBus registration and auto-closing tip dialogs, and
 * onDestroy unregisters the fragment and cancels its dialogs. In onActivityResult, request code
 * 1025 goes to onSystemPermissionReturned and every other code is ignored.
 */
package com.obreto.conversion.diy.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set from getActivity in each onCreateView call.
     */
    protected FragmentActivity activity; //所在的activity
    private QMUITipDialog tipDialog; //提示的
    private QMUITipDialog autoDismissDialog; //自己销毁的dialog
    /**
     * Cleared after the first onViewCreated, so a view built again later skips initData.
     */
    private boolean isFirstLoad = true; //是否第一次加载
    protected abstract int getLayoutId();

    /**
     * 隐藏自己销毁的dialog
     */
    private void dismissAutoDismissDialog() {
        if(autoDismissDialog != null && autoDismissDialog.isShowing()) {
            autoDismissDialog.dismiss();
        }
    }

    protected void initViews(){};

    protected void initData(){};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // Inflated without a parent, so the inflater does not apply the root's layout_ attributes;
        // the container argument is not used.
        View rootView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // initData runs once per fragment instance, even if the view is built again; initViews
        // runs on every onCreateView call.
        if(isFirstLoad) {
            initData();
            isFirstLoad = false;
        }
    }

    /**
     * 注册事件总线
     */
    protected void registerEventBus() {
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 展示自动隐藏的提示框
     */
    protected void showAutoDismissTip(View view, String msg) {
        // Uses the info icon; the view's message queue closes the dialog after 1000 ms.
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(getActivity());
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
        builder.setTipWord(msg);
        autoDismissDialog = builder.create();
        autoDismissDialog.show();
        view.postDelayed(() -> dismissAutoDismissDialog(), 1000L);
    }

    /**
     * 系统权限返回
     */
    protected void onSystemPermissionReturned() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No other request code is forwarded; subclasses override onActivityResult to handle other
        // codes.
        if(requestCode == 1025) {
            onSystemPermissionReturned();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, which is the same order as in the activity base.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        if(autoDismissDialog != null) {
            autoDismissDialog.cancel();
            autoDismissDialog = null;
        }
        if(tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
    }
}
