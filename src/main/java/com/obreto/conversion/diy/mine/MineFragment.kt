/*
 * Shows the account screen: a name label and a VIP image that open the user or VIP screens, or
 * registration when no user is logged in, plus a vertical list of six icons for the profile,
 * feedback, about, the two PrivacyActivity pages and a toggle for the TTAdHelper ad notice flag.
 * The label is filled from UserManager during setup and again whenever a UserEvent arrives over
 * EventBus. The toggle keeps its icon and the stored flag in step by changing both on each tap.
 */
package com.obreto.conversion.diy.mine

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.obreto.conversion.diy.ResourceIds
import com.obreto.conversion.diy.activity.AboutUsActivity
import com.obreto.conversion.diy.activity.FeedbackActivity
import com.obreto.conversion.diy.activity.PrivacyActivity
import com.obreto.conversion.diy.adapter.MineIconAdapter
import com.obreto.conversion.diy.ad.TTAdHelper
import com.obreto.conversion.diy.base.BaseFragment
import com.obreto.conversion.diy.f.UserManager
import com.obreto.conversion.diy.loginAndVip.model.UserEvent
import com.obreto.conversion.diy.loginAndVip.ui.RegisterActivity
import com.obreto.conversion.diy.loginAndVip.ui.UserActivity
import com.obreto.conversion.diy.loginAndVip.ui.VipActivity
import format.conversion.diy.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * initData calls requireView throughout, which throws if the fragment has no view yet, so it must
 * run only after the layout from getLayoutId has been inflated.
 */
class MineFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.login_fragment_mine
    }

    override fun initData() {
        // Registration comes before the first label refresh; doEventMessage below is the
        // subscriber that a posted UserEvent reaches.
        registerEventBus()
        refreshUserName()
        requireView().findViewById<TextView>(ResourceIds.tv_personal).setOnClickListener {
            startUserCenter()
        }
        requireView().findViewById<ImageView>(ResourceIds.llVip).setOnClickListener {
            startVipCenter()
        }

        // The order of this list fixes the positions the click handler switches on, from 0 for the
        // user center to 5 for the ad notice toggle, so inserting or reordering an icon means
        // renumbering the when branches.
        val list = ArrayList<Int>()
        list.add(R.mipmap.login_mine_personal)
        list.add(R.mipmap.icon_set_feedback)
        list.add(R.mipmap.icon_set_about_us)
        list.add(R.mipmap.icon_set_privacy_policy)
        list.add(R.mipmap.icon_set_user_agreement)
        // The last icon is picked from the flag as it stands now, so the list starts out matching
        // TTAdHelper.
        list.add(if(TTAdHelper.isAdNoticeOpen()) R.mipmap.icon_set_notice_open else R.mipmap.icon_set_notice_close)
        val adapter = MineIconAdapter(list)
        adapter.setOnItemClickListener(object : com.chad.library.adapter.base.listener.OnItemClickListener{
            override fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The position is the adapter index of the tapped icon, so tapping the third row
                // gives 2 and opens AboutUsActivity.
                when (position) {
                    0 -> startUserCenter()
                    1 -> {
                        //意见反馈
                        requireActivity().startActivity<FeedbackActivity>()
                    }
                    2 -> {
                        //关于我们
                        requireActivity().startActivity<AboutUsActivity>()
                    }
                    3 -> {
                        //隐私政策
                        PrivacyActivity.start(context,0)
                    }
                    4 -> {
                        //用户协议
                        PrivacyActivity.start(context,1)
                    }
                    5 -> {
                        //开关个性化推荐
                        if(TTAdHelper.isAdNoticeOpen()){
                            adapter.setData(position,R.mipmap.icon_set_notice_close)
                            TTAdHelper.setAdNoticeOpen(false)
                            Toast.makeText(requireActivity(),"个性化推荐已关闭", Toast.LENGTH_SHORT).show()
                        }else{
                            adapter.setData(position,R.mipmap.icon_set_notice_open)
                            TTAdHelper.setAdNoticeOpen(true)
                            Toast.makeText(requireActivity(),"个性化推荐已开启", Toast.LENGTH_SHORT).show()
                        }

                    }

                }
            }
        })
        // All three lookups by recycler_mine return the same RecyclerView. Change animations are
        // turned off so that replacing the toggle icon through setData redraws in place without
        // the default cross-fade.
        requireView().findViewById<RecyclerView>(ResourceIds.recycler_mine).layoutManager =
            LinearLayoutManager(context)
        (requireView().findViewById<RecyclerView>(ResourceIds.recycler_mine).itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(
            false
        )
        requireView().findViewById<RecyclerView>(ResourceIds.recycler_mine).adapter = adapter
    }

    /**
     * Logged-out users go to RegisterActivity with false here, while startVipCenter passes true;
     * that flag is the only difference between the two logged-out paths.
     */
    private fun startUserCenter() {
        if (UserManager.getInstance().isLoggedIn) {
            requireActivity().startActivity<UserActivity>()
        } else {
            RegisterActivity.start(context, false)
        }
    }

    private fun startVipCenter() {
        if (UserManager.getInstance().isLoggedIn) {
            requireActivity().startActivity<VipActivity>()
        } else {
            RegisterActivity.start(context, true)
        }
    }

    /**
     * The label shows the username when the stored user's loginType equals "1", the nickName for
     * any other loginType, and fixed text when no one is logged in.
     */
    private fun refreshUserName() {
        if (UserManager.getInstance().isLoggedIn) {
            val user = UserManager.getInstance().user
            if ("1" == user.loginType) {
                requireView().findViewById<TextView>(ResourceIds.tv_personal).text = user.username
            } else {
                requireView().findViewById<TextView>(ResourceIds.tv_personal).text = user.nickName
            }
        } else {
            requireView().findViewById<TextView>(ResourceIds.tv_personal).text = "登录/注册"
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, which refreshUserName needs because
     * it writes to a view; any UserEvent causes a full refresh, whatever its contents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        refreshUserName()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
