/*
 * Shows the account entry and a settings list, and routes each tap to the screen that handles it.
 * The name label and the VIP icon both open the registration screen when nobody is logged in,
 * passing true only for the VIP path. The list has six rows whose positions the click handler maps
 * by index, so adding or reordering icons means changing both places. The last row toggles the ad
 * personalisation notice setting and swaps its icon to match. The name label is filled at start
 * and again on each UserEvent delivered through EventBus.
 */
package com.obreto.conversion.diy.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.obreto.conversion.diy.ResourceIds
import com.obreto.conversion.diy.adapter.MineIconAdapter
import com.obreto.conversion.diy.ad.BaseAdActivity
import com.obreto.conversion.diy.ad.TTAdHelper
import com.obreto.conversion.diy.f.UserManager
import com.obreto.conversion.diy.loginAndVip.model.UserEvent
import com.obreto.conversion.diy.loginAndVip.ui.RegisterActivity
import com.obreto.conversion.diy.loginAndVip.ui.UserActivity
import com.obreto.conversion.diy.loginAndVip.ui.VipActivity
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import format.conversion.diy.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class MineActivity() : BaseAdActivity() {

    override fun getLayoutId() =
        R.layout.activity_mine

    override fun initData() {
        val topBar: QMUITopBarLayout = findViewById(ResourceIds.topBarId)
        topBar.setTitle("我的")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }

        registerEventBus()
        refreshUserName()
        findViewById<TextView>(ResourceIds.tv_personal).setOnClickListener {
            openUserPage()
        }
        findViewById<ImageView>(ResourceIds.ivVip).setOnClickListener {
            openVipPage()
        }

        // The order here must match the position checks in the click handler below, with 0 for the
        // personal page up to 4 for the user agreement.
        val icons = arrayListOf(
            R.mipmap.login_mine_personal,
            R.mipmap.icon_set_feedback,
            R.mipmap.icon_set_about_us,
            R.mipmap.icon_set_privacy_policy,
            R.mipmap.icon_set_user_agreement
        )
        // The sixth row's icon shows the stored setting as it stood when the screen opened.
        icons.add(if (TTAdHelper.isAdNoticeOpen()) R.mipmap.icon_set_notice_open else R.mipmap.icon_set_notice_close)
        val adapter = MineIconAdapter(icons)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(baseAdapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (position) {
                    0 -> openUserPage()
                    1 -> this@MineActivity.startActivity<FeedbackActivity>()
                    2 -> this@MineActivity.startActivity<AboutUsActivity>()
                    3 -> PrivacyActivity.start(this@MineActivity, 0)
                    4 -> PrivacyActivity.start(this@MineActivity, 1)
                    // Reads the current setting, stores its opposite and swaps the icon at the
                    // same position; when it is on, it becomes off with the closed icon, and the
                    // reverse.
                    5 -> {
                        val text: String
                        if (TTAdHelper.isAdNoticeOpen()) {
                            adapter.setData(position, R.mipmap.icon_set_notice_close)
                            TTAdHelper.setAdNoticeOpen(false)
                            text = "个性化推荐已关闭"
                        } else {
                            adapter.setData(position, R.mipmap.icon_set_notice_open)
                            TTAdHelper.setAdNoticeOpen(true)
                            text = "个性化推荐已开启"
                        }
                        Toast.makeText(this@MineActivity, text, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
        val recyclerView: RecyclerView = findViewById(ResourceIds.recycler_mine)
        recyclerView.layoutManager = LinearLayoutManager(this)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.adapter = adapter
    }

    private fun openUserPage() {
        if (UserManager.getInstance().isLoggedIn()) {
            startActivity<UserActivity>()
        } else {
            RegisterActivity.start(this, false)
        }
    }

    private fun openVipPage() {
        if (UserManager.getInstance().isLoggedIn()) {
            startActivity<VipActivity>()
        } else {
            RegisterActivity.start(this, true)
        }
    }

    private fun refreshUserName() {
        if (UserManager.getInstance().isLoggedIn()) {
            val user = UserManager.getInstance().getUser()
            findViewById<TextView>(ResourceIds.tv_personal).text =
                if ("1" == user.loginType) user.username else user.nickName
        } else {
            findViewById<TextView>(ResourceIds.tv_personal).text = "登录/注册"
        }
    }

    /**
     * Delivered on the main thread, so the label can be set directly when login state changes
     * elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        refreshUserName()
    }
}
