/*
 * Shows an administrator the users they have chats with, and keeps that list current by polling
 * the server. initView wires a row adapter and then starts a Timer that calls fetch immediately
 * and every 4 seconds after that. Each successful response replaces the whole adapter list.
 * onDestroy cancels the timer so polling stops with the screen.
 */
package com.galrolor.wanourhy.ui.chat

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.base.LOADING_BLOCK_ALL
import com.galrolor.wanourhy.custom.CircleImageView
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.entity.ChatPerson
import com.galrolor.wanourhy.entity.ChatPersonResponse
import com.galrolor.wanourhy.utils.RetrofitClient
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import io.reactivex.functions.Consumer

import java.util.Timer
import java.util.TimerTask

import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils

/**
 * Description: 管理员的聊天用户列表
 */
class ChatAdminListActivity : BaseActivity() {
    /**
     * Row adapter; every fetch replaces its data through setNewData, so rows always mirror the
     * latest server list.
     */
    lateinit var adapter: BaseQuickAdapter<ChatPerson,BaseViewHolder>
    /**
     * Runs its tasks on its own background thread and must be cancelled in onDestroy, or fetch
     * keeps firing after the screen closes.
     */
    private val timer = Timer()
    override fun initView() {
        val titleBar =findViewById<CommonTitleBar>(R.id.titlebar)
        titleBar.leftImageButton.setOnClickListener { finish() }
        adapter = object : BaseQuickAdapter<ChatPerson, BaseViewHolder>(R.layout.item_chat_person) {
            override fun convert(helper: BaseViewHolder, item: ChatPerson) {
                // Falls back to the phone number when no nickname is set.
                if(item.content_json.nickname==null){
                    helper.itemView.findViewById<TextView>(R.id.tv_username).text = item.content_json.phone
                }else{
                    helper.itemView.findViewById<TextView>(R.id.tv_username).text = item.content_json.nickname
                }

                // INVISIBLE rather than GONE hides a zero unread badge but keeps its space, so
                // usernames line up across rows.
                if(item.count_look==0){
                    helper.itemView.findViewById<TextView>(R.id.tv_num).visibility=View.INVISIBLE
                }else{
                    helper.itemView.findViewById<TextView>(R.id.tv_num).visibility=View.VISIBLE
                    helper.itemView.findViewById<TextView>(R.id.tv_num).text = item.count_look.toString()
                }
                // Rebound on every convert, so a recycled row opens the user it currently shows.
                helper.itemView.setOnClickListener {
                    ChatAdminActivity.open(this@ChatAdminListActivity,item.user_id.toString())
                }

                // The avatar URL is the RetrofitClient.ip prefix plus the item's relative avatar
                // path; a failed load shows the default avatar drawable.
                Glide.with(helper.itemView.context).asBitmap().apply(RequestOptions().error(getDrawable(R.drawable.avatar_def))).load(RetrofitClient.ip + item.content_json.avatar).into(helper.itemView.findViewById<CircleImageView>(R.id.image))
            }

        }
        val recyclerView =findViewById<RecyclerView>(R.id.recycler)
        recyclerView.adapter=adapter
        findViewById<RecyclerView>(R.id.recycler).layoutManager= LinearLayoutManager(this@ChatAdminListActivity)
        // Shown by the adapter whenever the fetched list is empty.
        adapter.setEmptyView( LayoutInflater.from(this@ChatAdminListActivity).inflate(R.layout.empty_view, null))
        // First run at 0 ms, then a fixed 4000 ms period, so a response arrives roughly every 4
        // seconds while the activity lives.
        timer.schedule( object :TimerTask(){
            override fun run() {
                fetch()
            }
        }
        ,0,4000)//延时0ms后每4秒执行一次task

    }

    private fun fetch() {
        RetrofitClient.instance.create(ApiService::class.java)
            .getAdminImList()
            .compose(RxUtils.bindToLifecycle(this))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe(Consumer<Any> {
                // The cast assumes getAdminImList emits a ChatPersonResponse; any other type
                // throws here.
                val response = it as ChatPersonResponse
                // On a failed check the current list is left as it was.
                if(checkResponseWithToast(it)){
                    showLoading(LOADING_BLOCK_ALL)
                    adapter.setNewData(response.data)
                }
            }, Consumer {
                // On a network or transformer error the loading state is cleared, and the next
                // timer tick retries.
                ToastUtils.showShort(it.message)
                hideLoading()
            }, io.reactivex.functions.Action {
                hideLoading()
            }
            )
    }

    override fun getContentView(): Int {
        return R.layout.activity_chat_list
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops all further scheduled fetches; requests already sent are tied to the lifecycle
        // through bindToLifecycle.
        timer.cancel()
    }
}
