/*
 * Shows a list of comments loaded from the server, where each row has an avatar, a name, a time,
 * optional text, and either a grid of images or an inline video player. initView wires up the
 * title bar, starts fetch and builds an adapter over listData; fetch and del change that list and
 * then notify the adapter. Publishing opens one of two publish screens for a result, and a
 * matching result code triggers a refetch. Video playback follows the activity lifecycle through
 * GSYVideoManager, and the back button first leaves a full-screen video.
 */
package com.galrolor.wanourhy.ui.comment

import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.AppApplication
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.base.LOADING_BLOCK_ALL
import com.galrolor.wanourhy.config.Consts
import com.galrolor.wanourhy.custom.PublishSelDialog
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.entity.BaseDataBean
import com.galrolor.wanourhy.entity.CommentBean
import com.galrolor.wanourhy.utils.PublicMethod
import com.galrolor.wanourhy.utils.RetrofitClient
import com.galrolor.wanourhy.utils.VideoUtils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

import kotlinx.android.synthetic.main.activity_comment_list.*
import kotlinx.android.synthetic.main.item_comment.view.*

import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils

class CommentListActivity : BaseActivity() {
    /**
     * Assigned in initView; the network callbacks in fetch and del call notifyDataSetChanged on
     * it.
     */
    lateinit var adapter: BaseQuickAdapter<CommentBean.Data, BaseViewHolder>
    /**
     * Overwritten with the player of each video row as it binds, so it holds the most recently
     * bound one.
     */
    private var videoView: StandardGSYVideoPlayer? = null
    /**
     * Backing list shared with the adapter: fetch replaces its whole contents and del removes
     * entries by index.
     */
    var listData = arrayListOf<CommentBean.Data>()

    val options = RequestOptions()
        .centerInside()

    override fun initView() {
        setStatusBarColor(false)

        titlebar.leftImageButton.setOnClickListener {
            finish()
        }
        titlebar.rightTextView.setOnClickListener {
            // The callback gets the chosen type; any value other than VIDEO opens the image
            // publish screen. Both screens use Consts.REQUEST_CODE so that onActivityResult can
            // refetch.
            PublishSelDialog.openDialog(supportFragmentManager){
                if (it == PublishSelDialog.VIDEO) {
                    startActivityForResult(Intent(this,CommentPublishVideoActivity::class.java), Consts.REQUEST_CODE)
                }else{

                    startActivityForResult(Intent(this,CommentPublishImgActivity::class.java), Consts.REQUEST_CODE)
                }
            }

        }
        fetch()

        // convert runs for every bound row, and rows are recycled, so the text and media branches
        // below set visibility both ways.
        adapter = object : BaseQuickAdapter<CommentBean.Data, BaseViewHolder>(R.layout.item_comment, listData){
            override fun convert(helper: BaseViewHolder, item: CommentBean.Data) {

                // Avatar paths are relative and are joined to RetrofitClient.ip; if loading fails,
                // the default avatar drawable is shown.
                Glide.with(this@CommentListActivity).asBitmap().apply(
                            RequestOptions()
                                    .error(getDrawable(R.drawable.avatar_def))
                        )
                        .load(RetrofitClient.ip + item.avatar_path).into(helper.itemView.img_avatar)

                helper.itemView.tv_username.text = item.nickname
                helper.itemView.tv_time.text = item.create_time

                // The delete button is shown only when isAdmin is 1.
                if (AppApplication.instance.isAdmin == 1){
                    helper.itemView.tv_del.visibility = View.VISIBLE
                    helper.itemView.tv_del.setOnClickListener {
                        // Passes the row's current layoutPosition so that del can remove that
                        // index after the server confirms.
                        del(item.id , helper.layoutPosition)
                    }
                }


                if (item.msg == ""){
                    helper.itemView.tv_content.visibility = View.GONE
                }else{
                    helper.itemView.tv_content.visibility = View.VISIBLE
                    helper.itemView.tv_content.text = item.msg
                }

                // A row without a video is an image post. Each bind creates a new three-column
                // layout manager and a new adapter for item.image.
                if (item.video == ""){
                    helper.itemView.recycler_img.visibility = View.VISIBLE
                    helper.itemView.item_video.visibility = View.GONE
                    val fully = FullyGridLayoutManager(this@CommentListActivity, 3, GridLayoutManager.VERTICAL, false)
                    val adapter = GridUrlImageAdapter(this@CommentListActivity, false, false, null)
                    adapter.setOnItemClickListener(object : GridUrlImageAdapter.OnItemClickListener {
                        override fun onItemClick(position: Int, v: View?) {
                            // Preview opens on the whole image list, joined to the server address
                            // as the thumbnails are, starting at the image that was tapped.
                            PublicMethod.toOpenPreview(this@CommentListActivity,item.image.map { RetrofitClient.ip + it }.toMutableList(),position)
                        }
                    })
                    helper.itemView.recycler_img.layoutManager = fully
                    adapter.setList(item.image)
                    helper.itemView.recycler_img.adapter = adapter
                }else{
                    helper.itemView.recycler_img.visibility = View.GONE
                    helper.itemView.item_video.visibility = View.VISIBLE

                    // Opens the player in a window-level full screen over this activity.
                    helper.itemView.item_video.fullscreenButton.setOnClickListener {
                        helper.itemView.item_video.startWindowFullscreen(this@CommentListActivity, true, true)
                    }

                    VideoUtils().setVideo(helper.itemView.item_video)

                    // The video URL is read from listData at the row position and, unlike the
                    // avatar and cover, is not prefixed with RetrofitClient.ip.
                    helper.itemView.item_video.setUp(listData.get(helper.layoutPosition).video, true, "")
                    //设置提前加载位置
                    helper.itemView.item_video.setPlayPosition(helper.layoutPosition)
                    // A new thumbnail view is made on every bind, and the cover is loaded into it
                    // center-cropped.
                    val thumbView = ImageView(this@CommentListActivity)
                    //使用Glide加载视频封面
                    Glide.with(this@CommentListActivity)
                        .asBitmap()
                            .apply(RequestOptions().centerCrop())
                        .load(RetrofitClient.ip + item.video_cover).into(thumbView)

                    helper.itemView.item_video.setThumbImageView(thumbView)

                    helper.itemView.item_video.setOnClickListener {}

                    videoView = helper.itemView.item_video
                    helper.itemView.item_video.visibility = View.VISIBLE

                    helper.itemView.item_video.setShowFullAnimation(false)
                }
            }

        }

        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
    }

    /**
     * Blocks the screen while it loads. The response is cast to CommentBean, and the list is
     * replaced only if checkResponseWithToast accepts it. hideLoading runs on error or completion,
     * and the subscription is bound to the activity lifecycle.
     */
    private fun fetch() {
        showLoading(LOADING_BLOCK_ALL)
        RetrofitClient.instance
            .create(ApiService::class.java)
            .msgList()
            .compose(RxUtils.bindToLifecycle(this))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe(
                { t ->
                    val bean = t as CommentBean
                    if (checkResponseWithToast(bean)) {
                        listData.clear()
                        listData.addAll(bean.data)
                        adapter.notifyDataSetChanged()
                    }
                },
                { t: Throwable ->
                    ToastUtils.showShort(t.message)
                    hideLoading()
                },
                { hideLoading() }
            )
    }

    /**
     * Sends the id as a string. After a successful response the row is removed only if position is
     * still inside the list; for example, position 3 with size 3 is skipped. The whole list is
     * then redrawn.
     */
    internal fun del(id: Int, position: Int) {
        showLoading(LOADING_BLOCK_ALL)
        RetrofitClient.instance
            .create(ApiService::class.java)
            .delMsg(id.toString())
            .compose(RxUtils.bindToLifecycle(this))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe(
                { t ->
                    val bean = t as BaseDataBean
                    if (checkResponseWithToast(bean)) {
                       if (listData.size > position){
                           listData.removeAt(position)
                           adapter.notifyDataSetChanged()
                       }
                    }
                },
                { t: Throwable ->
                    ToastUtils.showShort(t.message)
                    hideLoading()
                },
                { hideLoading() }
            )

    }


    /**
     * Pauses the shared video playback together with the activity.
     */
    override fun onPause() {
        super.onPause()
        GSYVideoManager.onPause()
    }

    /**
     * Resumes the shared video playback when the activity returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        GSYVideoManager.onResume()
    }

    /**
     * Releases every player so that none outlives the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()
    }

    override fun onBackPressed() {
        //先返回正常状态
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both the request code and Consts.RESULT_CODE must match; any other result leaves the
        // list as it is.
        if (requestCode == Consts.REQUEST_CODE && resultCode == Consts.RESULT_CODE) {
            fetch()
        }

    }

    /**
     * Layout that BaseActivity inflates for this screen.
     */
    override fun getContentView(): Int {
        return R.layout.activity_comment_list
    }

}
