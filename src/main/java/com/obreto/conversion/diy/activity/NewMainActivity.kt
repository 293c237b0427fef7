/*
 * Serves as the home screen: a two-column grid of seven feature tiles, where each tap first
 * requests the all-files storage permission and then opens the matching selection screen with a
 * "type" extra. The seventh tile shows an ad instead. When the base class reports the ad finished,
 * a video selector opens with type 6 and request code 1157. A result code of 1156 from that
 * selector hands the returned PATH to extractAudio, which runs a command through EpEditor and
 * reports success or failure with toasts. A media-picker result handler is also registered to echo
 * picked paths or counts in the top bar.
 */
package com.obreto.conversion.diy.activity

import android.Manifest
import android.content.Intent
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.doris.media.picker.result.contract.MediaPickerContract
import com.obreto.conversion.diy.App
import com.obreto.conversion.diy.ResourceIds
import com.obreto.conversion.diy.adapter.MineIconAdapter
import com.obreto.conversion.diy.ad.BaseAdActivity
import com.obreto.conversion.diy.util.BitmapUtils
import com.obreto.conversion.diy.util.FileUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import format.conversion.diy.R
import org.jetbrains.anko.startActivity
import java.util.ArrayList

class NewMainActivity : BaseAdActivity() {

    /**
     * Registers a MediaPickerContract result handler. Request code 1 shows the first picked path,
     * and codes 2, 3 and 4 show counts of images, videos or audio files as a self-dismissing tip.
     * Any other code, or a cancelled pick, shows nothing.
     */
    private fun registerMediaPicker() {

        registerForActivityResult(MediaPickerContract()) {
            // Shows the picked result in the top bar
            if (it.isPicker) {
                when(it.requestCode){
                    1->showAutoDismissTip(findViewById(ResourceIds.topBarId),it.firstPath)
                    2->showAutoDismissTip(findViewById(ResourceIds.topBarId),"选择了${it.size()}张图片")
                    3->showAutoDismissTip(findViewById(ResourceIds.topBarId),"选择了${it.size()}个视频")
                    4->showAutoDismissTip(findViewById(ResourceIds.topBarId),"选择了${it.size()}个音频")
                }

            }
        }
    }

    private fun setupMainMenu(){
        // The left text button acts as a 24sp title, and the right icon opens the settings screen.
        findViewById<QMUITopBarLayout>(ResourceIds.topBarId).addLeftTextButton("格式转换",R.id.left).textSize=24f
        findViewById<QMUITopBarLayout>(ResourceIds.topBarId).addRightImageButton(R.mipmap.ic_main_set,R.id.right).setOnClickListener {
            startActivity<MineActivity>()
        }
        // The icon order fixes the click positions used below, so adding or reordering icons must
        // be matched in the position switch.
        val iconList: ArrayList<Int> = arrayListOf<Int>().apply {
            add(R.mipmap.ic_pic_format)
            add(R.mipmap.ic_video_format)
            add(R.mipmap.ic_audio_format)
            add(R.mipmap.ic_pic_to_gif)
            add(R.mipmap.ic_video_to_gif)
            add(R.mipmap.ic_pic_to_text)
            add(R.mipmap.ic_get_video_auto)
        }
        val mineIconAdapter = MineIconAdapter(iconList)
        // Every tap asks for MANAGE_EXTERNAL_STORAGE before navigating. Navigation happens only
        // inside onGranted, so a refused request leaves the user on this screen.
        mineIconAdapter.setOnItemClickListener { adapter, view, position ->
            val settings = XXPermissions.with(this)
            settings.permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            settings.request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, granted: Boolean) {
                    if (granted) {
                        // Positions 0, 1, 3, 4 and 5 open the picture/video selector with types 1,
                        // 2, 3, 4 and 5. Position 2 opens the audio selector with no extra.
                        // Position 6 starts an ad, and its completion continues in onAdFinished.
                        when (position) {
                            0 ->   startActivity<SelectPicVideoActivity>("type" to 1)
                            1 ->   startActivity<SelectPicVideoActivity>("type" to 2)
                            2 ->   startActivity<SelectAudioActivity>()
                            3 ->   startActivity<SelectPicVideoActivity>("type" to 3)
                            4 ->   startActivity<SelectPicVideoActivity>("type" to 4)
                            5 ->   startActivity<SelectPicVideoActivity>("type" to 5)
                            6 ->   showAd()

                        }
                    } else {
                        showAutoDismissTip(findViewById(ResourceIds.topBarId), "未获取本地权限")
                    }
                }

                // Denial falls through to the default handling with no extra message.
                override fun onDenied(permissions: List<String>, granted: Boolean) {
                    super.onDenied(permissions, granted)
                }
            })


        }
        findViewById<RecyclerView>(ResourceIds.recyclerMainId).layoutManager = GridLayoutManager(
            baseActivity,
            2
        )
        (findViewById<RecyclerView>(ResourceIds.recyclerMainId).itemAnimator  as SimpleItemAnimator).let { it.supportsChangeAnimations = false }

        findViewById<RecyclerView>(ResourceIds.recyclerMainId).adapter = mineIconAdapter

        showBannerAd(findViewById(ResourceIds.adContainerId))

    }



    override fun getLayoutId(): Int {
        return R.layout.activity_new_main_layout
    }

    override fun initData() {
        registerMediaPicker()
        setupMainMenu()




    }

    /**
     * Continues the position-6 tile after its ad. Posting to the top bar queues the launch on the
     * UI thread after the current work finishes.
     */
    override fun onAdFinished() {

        super.onAdFinished()
        findViewById<QMUITopBarLayout>(ResourceIds.topBarId).post(){
            val intent = Intent(this, SelectPicVideoActivity::class.java)
            intent.putExtra("type", 6)
            // Request code 1157 is the one onActivityResult checks before starting extraction.
            startActivityForResult(intent, 1157)
        }

    }

    private fun extractAudio(videoPath: String) {
        showPersistentTip("开始提取...")

        val app = App.getContext()
        // The output path is the app's audio folder plus "/audio_" plus a timestamp plus ".mp3",
        // for example .../audio_<time>.mp3. The !! throws if App.getContext() returns null.
        val outputPath = app!!.audioPath+"/audio_"+BitmapUtils.getCurrentTimeString()+".mp3"
        // The arguments read the video, drop its video stream with -vn and encode the audio track
        // as MP3 into outputPath.
        val cmd = "-i $videoPath -vn -acodec mp3 $outputPath"
        VideoHandle.EpEditor.execCmd(cmd,0L, object : VideoHandle.OnEditorListener {
            // Failure path: removes the output file, then refreshes the gallery so no entry for it
            // stays. Both callbacks switch to the UI thread because they touch the progress dialog
            // and show toasts.
            override fun onFailure() {
                runOnUiThread {
                    dismissTipDialog()
                    FileUtils.deleteFile(outputPath)
                    mediautil.ImageShareUtils.refreshGallery(context,outputPath)
                    Toast.makeText(context, "提取失败！", Toast.LENGTH_SHORT).show()
                }
            }

            // Progress is not shown, so the persistent tip stays until one of the other two
            // callbacks dismisses it.
            override fun onProgress(progress: Float) {

            }

            override fun onSuccess() {
                runOnUiThread {
                    dismissTipDialog()
                    // Refreshing the gallery makes the new MP3 visible to other apps' media
                    // listings.
                    mediautil.ImageShareUtils.refreshGallery(context,outputPath)
                    Toast.makeText(context, "提取成功~", Toast.LENGTH_SHORT).show()
                }
            }

        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 1157 combined with result code 1156 starts extraction. Other requests and
        // results are ignored here after the base class sees them.
        when(requestCode){
            1157->{
                if(resultCode==1156){
                    extractAudio(data?.getStringExtra("PATH").toString())
                }
            }
        }
    }



}
