/*
 * Shows the images passed in under "paramsImageList" in a four-column grid driven by
 * MediaPreviewAdapter, which also attaches itself to the RecyclerView and reports through the
 * listener methods. The top bar's confirm button returns the adapter's current items under the
 * same key as an OK result, but only when at least two remain. Otherwise it shows a tip. A missing
 * or empty input list closes the screen before any grid is built.
 */
package com.obreto.conversion.diy.activity

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.doris.media.picker.model.MediaModel
import com.obreto.conversion.diy.ResourceIds
import com.obreto.conversion.diy.adapter.MediaPreviewAdapter
import com.obreto.conversion.diy.ad.BaseAdActivity
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import format.conversion.diy.R

class GifFrameActivity : BaseAdActivity(),
        MediaPreviewAdapter.MediaPreviewListener {

    override fun getLayoutId(): Int = R.layout.activity_gif_frame

    /**
     * Assigned only after the input list has passed the empty check; the confirm handler reads it
     * when clicked.
     */
    private lateinit var adapter: MediaPreviewAdapter

    override fun initData() {
        val topBar: QMUITopBarLayout = findViewById(ResourceIds.topBarId)
        topBar.setTitle("帧设置")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val sureBtn = topBar.addRightImageButton(R.mipmap.ic_finish_btn, R.id.top_bar_right_image)
        sureBtn.scaleType = ImageView.ScaleType.CENTER_INSIDE
        sureBtn.setOnClickListener {
            // Two is the least count accepted; with one item no result is set, the screen stays
            // open and the tip is shown.
            if (adapter.itemCount >= 2) {
                val intent = Intent()
                intent.putParcelableArrayListExtra("paramsImageList", adapter.items)
                setResult(Activity.RESULT_OK, intent)
                finish()
                return@setOnClickListener
            }
            showAutoDismissTip(findViewById<QMUITopBarLayout>(ResourceIds.topBarId), "至少两张图片！")
        }
        val files = intent.getParcelableArrayListExtra<MediaModel>("paramsImageList")
        if (files == null || files.isEmpty()) {
            Toast.makeText(this, "图片错误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        showBannerAd(findViewById<FrameLayout>(ResourceIds.bannerContainer))
        adapter = MediaPreviewAdapter(this, files)
        val recyclerView: RecyclerView = findViewById(ResourceIds.recycler_gif_frame)
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.adapter = adapter
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        adapter.attachToRecyclerView(findViewById(ResourceIds.recycler_gif_frame))
        adapter.setListener(this)
    }

    override fun onDeleteZoneChanged(inDeleteZone: Boolean) {
    }

    override fun onItemClick(viewHolder: RecyclerView.ViewHolder, items: ArrayList<MediaModel>) {
    }

    override fun onDragStateChanged(dragging: Boolean) {
    }
}
