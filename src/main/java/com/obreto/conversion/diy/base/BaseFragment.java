package com.obreto.conversion.diy.base;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.c;
import com.qmuiteam.qmui.widget.dialog.e_2;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends c {

    protected FragmentActivity activity; //所在的activity
    private e_2 tipDialog; //提示的
    private e_2 autoDismissDialog; //自己销毁的dialog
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
    protected View N() {
        // The activity is captured here, before initViews runs, so subclasses can use it while
        // building views.
        activity = getActivity();
        getContext();
        View rootView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        // The views are bound before initViews so that subclasses see populated fields.
        ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    @Override
    protected void Y(View contentView) {
        super.Y(contentView);
        // initData runs once per fragment instance, even if the view is built again; initViews
        // runs on every N call.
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
        e_2.a builder = new e_2.a(getActivity());
        // Only the auto-dismiss tip exists here. It is closed 1000 ms later, and the isShowing
        // check makes a late dismiss harmless.
        builder.f(4);
        builder.g(msg);
        autoDismissDialog = builder.a();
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
        // Only request code 1025 is handled; any other code is ignored, because there is no
        // handleActivityResult hook here.
        if(requestCode == 1025) {
            onSystemPermissionReturned();
        }
    }

    @Override
    public void onDestroy() {
        // Unregister before teardown so events stop reaching this fragment, then cancel and drop
        // the dialogs.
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
