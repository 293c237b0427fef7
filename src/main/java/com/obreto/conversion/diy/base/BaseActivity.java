/*
 * Base activity for screens that extend it. It sets the status bar, the enter and exit animations,
 * tip dialogs and EventBus cleanup. onCreate picks light or dark status bar mode from
 * isLightStatusBar, runs initBeforeLayout, sets the getLayoutId layout, binds views with
 * ButterKnife, then calls initData, so views are already bound when initData runs. Two dialog
 * fields are tracked. tipDialog holds loading tips closed by hand. autoDismissDialog holds tips
 * that close themselves after one second. onDestroy unregisters EventBus and cancels both dialogs.
 */
package com.obreto.conversion.diy.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import format.conversion.diy.R;

import org.greenrobot.eventbus.EventBus;

/**
 * acitivity的基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Only one tip dialog is tracked at a time; the show methods close the one before and
     * overwrite this field.
     */
    private QMUITipDialog tipDialog; //显示消息的dialog
    /**
     * Shared by showAutoDismissTip and showAutoDismissWarning; each of them closes the current one
     * before replacing it.
     */
    private QMUITipDialog autoDismissDialog; //自己销毁的dialog
    protected abstract int getLayoutId(); //获取布局的id
    protected abstract void initData(); //初始化数据

    /**
     * Both this and baseActivity are set to this in onCreate and are null before it runs.
     */
    protected Context context;
    protected BaseActivity baseActivity;

    /**
     * 隐藏自己销毁的dialog
     */
    private void dismissAutoDismissDialog() {
        // The delayed runnable reads this field when it fires, so it closes whichever auto dialog
        // is current at that moment; isShowing makes the call a no-op if that dialog is already
        // closed.
        if(autoDismissDialog != null && autoDismissDialog.isShowing()) {
            autoDismissDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish call, including the one in showExitDialog, so every exit uses the
        // back animation pair.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    /**
     * Hook that runs before setContentView, so no views are bound yet when it is called.
     */
    protected void initBeforeLayout(){};

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1025 is routed to onSystemPermissionReturned and never reaches
        // handleActivityResult, so subclasses must not use 1025 for their own requests.
        if(requestCode == 1025) {
            this.onSystemPermissionReturned(); //返回的权限
        } else {
            handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 展示自动隐藏的提示框
     */
    protected void showAutoDismissTip(View view, String msg) {
        dismissAutoDismissDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
        builder.setTipWord(msg);
        autoDismissDialog = builder.create();
        autoDismissDialog.show();
        // The dialog closes after 1000 ms; the view is used only for its message queue.
        view.postDelayed(() -> dismissAutoDismissDialog(), 1000L);
    }

    /**
     * 展示提示框
     */
    protected void showTipDialog(String msg) {
        dismissTipDialog();
        // The old dialog is dismissed but not cancelled here; clearing the field means only the
        // new dialog is tracked.
        tipDialog = null;
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(msg);
        tipDialog = builder.create();
        tipDialog.show();
    }

    /**
     * 展示保留的提示框
     */
    protected void showPersistentTip(String msg) {
        dismissTipDialog();
        tipDialog = null;
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(msg);
        // create(false) builds a dialog that is not cancelable, unlike the one in showTipDialog,
        // so it stays until dismissTipDialog or onDestroy.
        tipDialog = builder.create(false);
        tipDialog.show();
    }

    /**
     * 隐藏提示弹框
     */
    protected void dismissTipDialog() {
        // Dismisses but keeps the reference; the show methods clear it and onDestroy cancels it.
        if(tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    /**
     * 展示自动隐藏的提示框
     */
    protected void showAutoDismissWarning(View view, String msg) {
        dismissAutoDismissDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        // Same flow as showAutoDismissTip, but with the info icon instead of the fail icon.
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
        builder.setTipWord(msg);
        autoDismissDialog = builder.create();
        autoDismissDialog.show();
        view.postDelayed(() -> dismissAutoDismissDialog(), 1000L);
    }

    /**
     * Leaves the screen; screens with unsaved work override it to ask first.
     */
    protected void showExitDialog() {
        finish();
    }

    /**
     * 注册事件总线
     */
    protected void registerEventBus() {
        // EventBus throws if an object is registered twice, so the check makes repeated calls
        // harmless.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 是否浅色的状态栏
     */
    protected boolean isLightStatusBar() {
        // Subclasses return false to get dark status bar mode in onCreate.
        return true; //默认是浅色的状态栏
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isLightStatusBar()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        context = this;
        baseActivity = this;
        // Sets the enter animation for this screen; finish sets the matching back animations.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); //用额外的动画
        initBeforeLayout(); //布局前初始化
        setContentView(getLayoutId());
        // Must follow setContentView, because binding looks up views in the content that was just
        // set.
        ButterKnife.bind(this);
        initData(); //初始化数据
    }

    /**
     * 其他的回调处理
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 系统权限返回
     */
    protected void onSystemPermissionReturned() {
        // The default only prints a line; subclasses override it to react to request code 1025.
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no events are delivered while the activity is
        // being torn down.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // Both dialogs are cancelled and their fields cleared, so no reference to the finished
        // activity is kept.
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
