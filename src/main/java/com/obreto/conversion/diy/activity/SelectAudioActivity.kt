/*
 * Lets the user pick audio files from storage and pass them to AudioConvertActivity. initData sets
 * up the top bar first, then the single-column list, whose setup starts the audio load, and
 * finally shows a banner ad. The top bar's next button reads the shared adapter's selection, sends
 * it under the "DATA" extra and closes the screen. When storage permission is missing, the empty
 * view lets the user request it and reload.
 */
package com.obreto.conversion.diy.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.doris.media.picker.model.MediaModel
import com.obreto.conversion.diy.ResourceIds
import com.obreto.conversion.diy.adapter.AudioFileAdapter
import com.obreto.conversion.diy.ad.BaseAdActivity
import com.obreto.conversion.diy.util.StoragePermissionManager
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import format.conversion.diy.R
import media.picker.util.Media
import org.jetbrains.anko.startActivity

class SelectAudioActivity : BaseAdActivity() {
    /**
     * The list, loadMedia's callback and the next button all use this one instance, so the button
     * sees the selection made in the visible list.
     */
    private var adapter:AudioFileAdapter=AudioFileAdapter()
    private lateinit var emptyView: View

    /**
     * Id-to-view cache for getViewById, created on first lookup.
     */
    private var viewCache: HashMap<Int, View>? = null

    override fun getLayoutId(): Int= R.layout.activity_select_file



    override fun initData() {
        initTopBar()
        initRecyclerView()
        showBannerAd(getViewById(ResourceIds.bannerContainerId) as FrameLayout)
    }

    private fun initRecyclerView() {
        (getViewById(ResourceIds.recyclerListFileId) as RecyclerView).layoutManager = GridLayoutManager(baseActivity, 1)
        (getViewById(ResourceIds.recyclerListFileId) as RecyclerView).adapter =adapter
        // Loading starts only after the adapter is attached, so the success callback's setList
        // fills the visible list.
        loadMedia()

    }

    private fun initTopBar() {
        (getViewById(ResourceIds.topBarId) as QMUITopBarLayout).setTitle("音频")

        (getViewById(ResourceIds.topBarId) as QMUITopBarLayout)
            .addLeftBackImageButton()
            .setOnClickListener(View.OnClickListener { onBackPressed() })

        (getViewById(ResourceIds.topBarId) as QMUITopBarLayout)
            .addRightImageButton(
                R.mipmap.ic_pic_next,
                R.id.top_bar_right_image
            ).apply {
                this.scaleType = ImageView.ScaleType.CENTER_INSIDE
                this.setOnClickListener(View.OnClickListener {
                    val list=adapter.getSelectedItems()
                    // An empty selection only shows a toast and keeps the screen open.
                    if(list.size<=0){
                        Toast.makeText(this@SelectAudioActivity.context,"请选择文件",Toast.LENGTH_SHORT).show()
                        return@OnClickListener
                    }
                    this@SelectAudioActivity.startActivity<AudioConvertActivity>("DATA" to  list)
                    finish()
                })
            }
        // The view is inflated without a parent. initTopBar runs before initRecyclerView, so this
        // is assigned before loadMedia's callback sets it as the empty view.
        emptyView = LayoutInflater.from(context).inflate(R.layout.not_qx_enptyview, null)
        emptyView.setOnClickListener(View.OnClickListener {
            // Taps do nothing while permission is held. Otherwise the singleton manager's listener
            // is replaced and a request is made: a grant reloads, and a false or null result
            // records the denied state.
            if(!hasStoragePermission(context)){
                var permissionManager= StoragePermissionManager.getInstance()
                permissionManager.setListener(object : StoragePermissionManager.BooleanCallback{
                    override fun onResult(granted: Boolean?) {
                        if(granted == true){
                            loadMedia()
                        }else{
                            saveDeniedState(true)
                        }
                    }
                })
                permissionManager.requestStoragePermission(context)
            }
        })

    }
    private fun loadMedia() {
        // The dialog stays up until the success callback dismisses it. That callback then fills
        // the adapter and sets the empty view.
        showTipDialog("加载中...")
        Media.getAudioList(
            this,
            success = { mediaModels: ArrayList<MediaModel> ->
                dismissTipDialog()
                adapter.setList(mediaModels)
                adapter.setEmptyView(emptyView)
            })
    }
    /**
     * Calls findViewById once per id and returns the cached view afterwards. The !! throws if the
     * layout has no view with that id.
     */
    fun getViewById(id : Int) : View{
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view!!
    }


}
