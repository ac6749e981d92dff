/*
 * Shows one product's detail page. initView reads the goods id from the intent, registers this
 * activity as the click listener and calls fetch, whose success stores the response in goodsBean
 * and hands it to setView. setView fills the text, HTML and favorite state, then builds a
 * non-looping banner whose first page is the video when one exists. The favorite flag is shared
 * with favorite(), which flips it after each successful request. videoView, videoPage and
 * isSmallVideo are shared by the banner callbacks, the scroll listener and the lifecycle overrides
 * to drive GSYVideoManager.
 */
package com.galrolor.wanourhy.ui

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Point
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bigkoo.convenientbanner.listener.OnPageChangeListener
import com.bumptech.glide.Glide
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.AppApplication
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.base.LOADING_BLOCK_ALL
import com.galrolor.wanourhy.config.Consts
import com.galrolor.wanourhy.config.PersonalEvent
import com.galrolor.wanourhy.custom.CouponView
import com.galrolor.wanourhy.custom.SpecificationView
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.data.ResponseThrowable
import com.galrolor.wanourhy.entity.BannerBean
import com.galrolor.wanourhy.entity.GoodsBean
import com.galrolor.wanourhy.store.PreferenceUtil
import com.galrolor.wanourhy.ui.search.SearchActivity
import com.galrolor.wanourhy.utils.PublicMethod
import com.galrolor.wanourhy.utils.RetrofitClient
import com.galrolor.wanourhy.utils.ShareUtil
import com.galrolor.wanourhy.utils.VideoUtils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_details.*

import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils

import org.greenrobot.eventbus.EventBus
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter

class DetailsActivity : BaseActivity(), View.OnClickListener {

    private var goodsId: Int = 0//商品ID
    /**
     * Holds 0 or 1. setView sets it from the server's data, and each successful favorite() call
     * flips it.
     */
    private var favorite = 0//是否收藏
    /**
     * Stays true while the banner shows page 0. It starts true, so onResume also resumes playback
     * when there is no video and the page listener is never installed.
     */
    private var videoPage = true//轮播图停在视频页
    /**
     * Set by the banner holder's callback when the video page is bound. It stays null when there
     * is no video, so the scroll listener returns early and back presses go straight to the
     * default handling.
     */
    var videoView: StandardGSYVideoPlayer? = null
    /**
     * Keeps showSmallVideo and hideSmallVideo to one call each time the scroll position crosses
     * the banner's bottom edge.
     */
    var isSmallVideo = false//是否开启了视频小屏幕模式
    /**
     * Assigned in fetch's success callback before setView runs. setView reads this field, so the
     * order matters, and reading it before a successful fetch throws.
     */
    private lateinit var goodsBean: GoodsBean
    override fun initView() {
        // Falls back to 0 when the extra is missing.
        goodsId = intent.getIntExtra(Consts.GOODS_ID, 0)
        // Every listed view shares this activity as its listener. onClick tells them apart by
        // identity against the synthetic view references.
        listOf(
            findViewById<LinearLayout>(R.id.detail_back),
            findViewById<LinearLayout>(R.id.detail_buy),
            findViewById<LinearLayout>(R.id.detail_buy_with),
            findViewById<LinearLayout>(R.id.ll_shop_car),
            findViewById<ImageView>(R.id.img_shop_car),
            findViewById<LinearLayout>(R.id.ll_search),
            findViewById<LinearLayout>(R.id.ll_classify),
            findViewById<Button>(R.id.share_bt),
            findViewById<LinearLayout>(R.id.ll_favorite),
            findViewById<LinearLayout>(R.id.ll_coupon),
            findViewById<LinearLayout>(R.id.online_service)
        ).forEach {
            it.setOnClickListener(this)
        }
        fetch()
    }

    override fun onClick(v: View) {
        if (v == detail_back) {
            this.finish()
        } else if (v == detail_buy || v == detail_buy_with) {//购买
            // Both buy buttons open the same specification dialog in buy mode. The cart button
            // below opens it in cart mode.
            SpecificationView().openDialog(
                supportFragmentManager,
                goodsId,
                SpecificationView.TYPE_BUY
            )
        } else if (v == ll_shop_car) {//添加到购物车
            SpecificationView().openDialog(
                supportFragmentManager,
                goodsId,
                SpecificationView.TYPE_SHOP_CAR
            )
        } else if (v == img_shop_car) {//打开购物车
            val intent = Intent()
            intent.setClass(this, ShopCarActivity::class.java)
            startActivity(intent)
        } else if (v == ll_search || v == ll_classify) {//搜索建
            // Both the search bar and the category entry lead to the search screen.
            SearchActivity().openActivity(this)
        } else if (v == online_service) {//客服
            PublicMethod.tel(this, Consts.ONLINE_SERVICE)
        } else if (v == share_bt) {//分享
            // Adds the stored user id as the pid query parameter only when the application type is
            // non-zero.
            val url = if (AppApplication.instance.type != 0) {
                "http://share.example:81/index/login/login?pid=" + PreferenceUtil.loadUserId()
            } else {
                "http://share.example:81/index/login/login"
            }
            ShareUtil(this).systemQrCodeShare(this, url)
        } else if (v == ll_favorite) {//收藏
            favorite()
        } else if (v == ll_coupon) {//优惠券
            CouponView.openDialog(
                supportFragmentManager,
                CouponView.TYPE_PRODUCT_COUPON_GET, goodsId
            )
        }
    }

    private fun fetch() {
        // Blocks the whole screen until the error or completion callback hides the indicator.
        showLoading(LOADING_BLOCK_ALL)
        // The request is bound to this activity's lifecycle and passed through the RxUtils
        // scheduler and exception transformers before subscribing.
        RetrofitClient.instance.create(ApiService::class.java)
            .getIndex(goodsId)
            .compose(RxUtils.bindToLifecycle(this))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe({
                // Stored before setView because setView reads goodsBean for the favorite state.
                goodsBean = it as GoodsBean
                setView(it)
            }, {
                // Only ResponseThrowable errors show a toast. The completion callback does not run
                // after an error, so the loading indicator is hidden here too.
                hideLoading()
                if (it is ResponseThrowable) {
                    ToastUtils.showShort(it.message)
                }
            }, {
                hideLoading()
            })
    }

    private fun favorite() {//收藏
        showLoading(LOADING_BLOCK_ALL)
        val map = HashMap<String, Int>()
        map["id"] = goodsId
        // Asks for the opposite of the current state. With favorite at 0 this sends state 1, and
        // with favorite at 1 it sends state 0.
        map["state"] = if (favorite == 0) 1 else 0
        RetrofitClient.instance.create(ApiService::class.java)
            .favorite(map)
            .compose(RxUtils.bindToLifecycle(this))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe({
                // Posts UPDATE_PERSONAL_INFO on the default EventBus on each success, before the
                // local state flips.
                EventBus.getDefault().post(PersonalEvent(PersonalEvent.UPDATE_PERSONAL_INFO))
                // Mirrors the request. If favorite was 1, it becomes 0 and the button offers to
                // favorite again.
                if (favorite == 1) {//已经收藏了
                    favorite = 0
                    tv_favorite.text = "收藏商品"
                    img_favorite.setImageDrawable(resources.getDrawable(R.drawable.icon22, null))
                } else {//未收藏
                    favorite = 1
                    tv_favorite.text = "取消收藏"
                    img_favorite.setImageDrawable(resources.getDrawable(R.drawable.star, null))
                }
            }, {
                // On failure the favorite flag and the button stay as they were.
                hideLoading()
                if (it is ResponseThrowable) {
                    ToastUtils.showShort(it.message)
                }
            }, {
                hideLoading()
            })
    }

    private fun setView(myGoodsBean: GoodsBean) {
        this.tv_name.text = myGoodsBean.data.title
        // The same price goes into both the header and the buy bar.
        this.tv_price.text = getString(R.string.price, myGoodsBean.data.price)
        this.tv_buy_price.text = getString(R.string.price, myGoodsBean.data.price)
        this.tv_delivery_name.text = "快递：${myGoodsBean.data.delivery_name}"

        // Shows the original price only when the application type is non-zero. Assigning the flags
        // replaces the paint's flags with strike-through plus anti-aliasing.
        if (AppApplication.instance.type != 0) {
            tv_yuanjia.visibility = View.VISIBLE
            tv_yuanjia.text = getString(R.string.price, myGoodsBean.data.price_yuanjia)
            // 中间横线
            tv_yuanjia.paint.flags =
                Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        }

        // Renders the server's HTML content, with inline images fetched over HTTP by
        // HtmlHttpImageGetter into this view.
        html_detail.setHtml(
            myGoodsBean.data.content, HtmlHttpImageGetter(html_detail)
        )

        //对当前页面进行赋值
        if (goodsBean.data.favorite is Double) {//未收藏
            // Only a favorite value whose runtime type is Double counts as not favorited. Any
            // other type, including null, takes the favorited branch.
            favorite = 0
            tv_favorite.text = "收藏商品"
            img_favorite.setImageDrawable(resources.getDrawable(R.drawable.icon22, null))
        } else {//已经收藏
            favorite = 1
            tv_favorite.text = "取消收藏"
            img_favorite.setImageDrawable(resources.getDrawable(R.drawable.star, null))
        }
        //视频赋值
        val images = mutableListOf<BannerBean>()
        //添加视频
        if (myGoodsBean.data.video != "") { //有视频
            // Added before the images so the video sits at index 0, which onPageSelected treats as
            // the video page. An empty string means there is no video.
            images.add(BannerBean(true, myGoodsBean.data.video,myGoodsBean.data.title))
        }
        //添加图片
        myGoodsBean.data.image.forEach {
            // Each image URL becomes a non-video page with an empty name, appended after any
            // video.
            images.add(BannerBean(false, it,""))
        }

        convenientBanner.setPages(
            object : CBViewHolderCreator {
                override fun createHolder(itemView: View): Holder<*> {
                    // Each holder gets the callback right after construction, before updateUI can
                    // invoke it, and the callback records the player in videoView.
                    val holder = LocalImageHolderView(itemView)
                    //记录当前的视频播放器
                    holder.setListener {
                        videoView = it
                    }
                    return holder
                }

                override fun getLayoutId(): Int {
                    return R.layout.item_banner
                }
            }, images
        )
            .setPageIndicator(
                intArrayOf(
                    R.drawable.ic_page_indicator,
                    R.drawable.ic_page_indicator_focused
                )
            )
        // With looping off, index 0 is only reached by swiping back to the first page.
        convenientBanner.setCanLoop(false)
        //设备ConvenientBanner的监听
        if (myGoodsBean.data.video != "") {
            // Without a video there is no page or scroll listener, so videoPage and isSmallVideo
            // keep their initial values.
            setVideoListener()
        }
    }

    /**
     * 轮播图视频播放监听
     */
    private fun setVideoListener() {
        convenientBanner.setOnPageChangeListener(object : OnPageChangeListener {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
            }

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
            }

            override fun onPageSelected(index: Int) {
                //离开视频页时暂停播放
                videoPage = index == 0
                if (index == 0) {
                    GSYVideoManager.onResume()
                } else {
                    GSYVideoManager.onPause()
                }
            }
        })
        // With a banner 600 px tall, scrollY 650 floats a playing video in a small window sized to
        // half the banner's width and height. Scrolling back to 600 or less docks it again.
        nested_view.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            val player = videoView ?: return@OnScrollChangeListener
            //滑出轮播图后切换为小屏幕播放
            if (scrollY > convenientBanner.height) {
                if (!isSmallVideo && player.isInPlayingState) {
                    isSmallVideo = true
                    player.showSmallVideo(
                        Point(convenientBanner.width / 2, convenientBanner.height / 2),
                        true,
                        true
                    )
                }
            } else if (isSmallVideo) {
                isSmallVideo = false
                player.hideSmallVideo()
            }
        })
    }

    /**
     * 轮播Holder
     * 实现轮播图片和视频的展示
     */
    class LocalImageHolderView(itemView: View) : Holder<BannerBean>(itemView) {
        override fun updateUI(bannerBean: BannerBean) {
            if (bannerBean.isVideo) {//视频
                // Lets VideoUtils configure the player before setUp gives it the URL and the
                // item's name.
                VideoUtils().setVideo(itemView.findViewById<StandardGSYVideoPlayer>(R.id.item_video))
                itemView.findViewById<StandardGSYVideoPlayer>(R.id.item_video)
                    .setUp(bannerBean.url, true, bannerBean.name)
                // Opens the player in a window-level fullscreen from the item's context.
                itemView.findViewById<StandardGSYVideoPlayer>(R.id.item_video).fullscreenButton.setOnClickListener {
                    itemView.findViewById<StandardGSYVideoPlayer>(R.id.item_video)
                        .startWindowFullscreen(itemView.context, true, true)
                }
                // Tags the player with this item's adapter position and starts playback as soon as
                // the page is bound.
                itemView.findViewById<StandardGSYVideoPlayer>(R.id.item_video).setPlayPosition(layoutPosition)
                itemView.findViewById<StandardGSYVideoPlayer>(R.id.item_video).startPlayLogic()
                // Hands the player to the activity through the callback set in createHolder. If
                // setListener had not been called, the lateinit access would throw.
                onSmall.invoke(itemView.findViewById<StandardGSYVideoPlayer>(R.id.item_video))
            } else {//图片
                // Makes the image view visible and lets Glide load the URL into it.
                itemView.findViewById<ImageView>(R.id.item_image).visibility = View.VISIBLE
                Glide.with(itemView.context).load(bannerBean.url)
                    .into(itemView.findViewById<ImageView>(R.id.item_image))
            }
        }

        override fun initView(itemView: View) {

        }

        /**
         * Must be assigned through setListener before updateUI binds a video item.
         */
        lateinit var onSmall: (StandardGSYVideoPlayer) -> Unit//创建视频小屏幕监听

        fun setListener(onSmall: (StandardGSYVideoPlayer) -> Unit) {
            this.onSmall = onSmall
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses every player whenever the activity leaves the foreground.
        GSYVideoManager.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Resumes only when the banner was left on the video page, so returning to an image page
        // stays paused.
        if (videoPage) GSYVideoManager.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases all players once the activity is destroyed.
        GSYVideoManager.releaseAllVideos()
    }

    override fun onBackPressed() {
        if (videoView != null) {
            // While the player is fullscreen, back only exits fullscreen. Otherwise it closes the
            // activity.
            if (videoView!!.isIfCurrentIsFullscreen) {
                videoView!!.onBackFullscreen()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_details
    }

    fun open(context: Context, goodsId: Int) {
        val intent = Intent(context, DetailsActivity::class.java)
        intent.putExtra(Consts.GOODS_ID, goodsId)
        // NEW_TASK lets this start the activity from a context that is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
}
