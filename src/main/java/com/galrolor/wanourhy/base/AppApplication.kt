/*
 * Sets up process-wide state when the app starts. It publishes itself through the companion
 * instance and initialises PreferenceUtil before reading the stored token from it. It then
 * configures logging, crash handling, QR scanning, image preview loading and the video player
 * engine. The crash screen restarts into MainActivity and enforces a 2000 ms minimum gap between
 * crashes.
 */
package com.galrolor.wanourhy.base

import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.store.PreferenceUtil
import com.galrolor.wanourhy.ui.main.MainActivity
import com.galrolor.wanourhy.utils.imagePreview.ImageLoader
import com.pgyersdk.crash.PgyCrashManager
import com.previewlibrary.ZoomMediaLoader
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.uuzuche.lib_zxing.activity.ZXingLibrary
import kotlin.properties.Delegates
import me.goldze.mvvmhabit.base.BaseApplication
import me.goldze.mvvmhabit.crash.CaocConfig
import me.goldze.mvvmhabit.utils.KLog
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

class AppApplication : BaseApplication() {
    companion object {
        /**
         * Assigned in onCreate; reading it before then throws IllegalStateException, as
         * Delegates.notNull does for an unassigned value.
         */
        var instance by Delegates.notNull<AppApplication>()
    }

    var type = 0
    var token = ""
    var isAdmin = -1

    override fun onCreate() {
        super.onCreate()
        instance = this
        PreferenceUtil.init(this)
        // If loadToken returns null, toString stores the text "null" rather than an empty string.
        token = PreferenceUtil.loadToken().toString()
        KLog.init(false)
        initCrash()
        PgyCrashManager.register()
        ZXingLibrary.initDisplayOpinion(this)
        ZoomMediaLoader.getInstance().init(ImageLoader())
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
        GSYVideoType.setRenderType(0)
    }

    private fun initCrash() {
        CaocConfig.Builder.create()
                .backgroundMode(CaocConfig.BACKGROUND_MODE_SILENT)
                .enabled(true)
                .showErrorDetails(true)
                .showRestartButton(true)
                .trackActivities(true)
                .minTimeBetweenCrashesMs(2000)
                .errorDrawable(R.mipmap.ic_launcher)
                .restartActivity(MainActivity::class.java)
                .apply()
    }
}
