package com.galrolor.wanourhy.utils

import android.view.View
import com.galrolor.wanourhy.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * Applies one fixed look and behaviour to a list-item video player: it is shown, its title and
 * back button are hidden, and it uses the app's progress bar drawables. The player holds all
 * settings, so call this before the player is used.
 */
open class VideoUtils {
    fun setVideo(itemVideo: StandardGSYVideoPlayer) {
        itemVideo.visibility = View.VISIBLE
        //隐藏title
        itemVideo.titleTextView.visibility = View.GONE

        //隐藏返回键
        itemVideo.backButton.visibility = View.GONE


        itemVideo.setAutoFullWithSize(true)
        // Keeps the player alive when another app takes audio focus, instead of releasing it.
        itemVideo.setReleaseWhenLossAudio(false)
        itemVideo.setShowFullAnimation(true)
        itemVideo.setIsTouchWiget(false)
        // The same drawable serves as the bottom progress bar and as the progress track below, and
        // a separate drawable is used for the thumb.
        itemVideo.setBottomProgressBarDrawable(itemVideo.context.getDrawable(R.drawable.shape_video_progress))
        itemVideo.setBottomShowProgressBarDrawable(
            itemVideo.context.getDrawable(R.drawable.shape_video_progress),
            itemVideo.context.getDrawable(R.drawable.shape_video_progress_thumb)
        )

    }
}
