// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer: a player frame (thumb, title, start, progress, fullscreen) that keeps the URL and play state but decodes no video.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

/**
 * Playback here is only a state of idle, playing or paused: startPlayLogic, the start button and
 * the manager's pause and resume move between these states, and setState shows the thumb only when
 * idle and swaps the start icon. Fullscreen and the small window move this same view into the
 * window's content view, and moveBack returns it to its old parent, index and layout params. The
 * library instead builds a separate player for fullscreen.
 */
public class StandardGSYVideoPlayer extends FrameLayout {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;

    private final FrameLayout thumbContainer;
    private final ImageView backButton;
    private final TextView titleTextView;
    private final ImageView startButton;
    private final SeekBar progressBar;
    private final ProgressBar bottomProgressBar;
    private final ImageView fullscreenButton;
    private String url;
    private int state = STATE_IDLE;
    private boolean pausedByManager;
    private boolean ifCurrentIsFullscreen;
    // Where the player sat before it was moved into the window for fullscreen or the small window.
    private ViewGroup homeParent;
    private int homeIndex;
    private ViewGroup.LayoutParams homeParams;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        thumbContainer = new FrameLayout(context);
        addView(thumbContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        top.addView(backButton, new LinearLayout.LayoutParams(dp(40), dp(40)));
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleTextView.setSingleLine(true);
        top.addView(titleTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == STATE_PLAYING) {
                    onVideoPause();
                } else if (state == STATE_PAUSED) {
                    onVideoResume();
                } else {
                    startPlayLogic();
                }
            }
        });
        addView(startButton, new LayoutParams(dp(56), dp(56), Gravity.CENTER));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        progressBar = new SeekBar(context);
        // The seek bar stays disabled and never advances, since no video is decoded; the library
        // lets the user seek with it.
        progressBar.setEnabled(false);
        bottom.addView(progressBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        bottom.addView(fullscreenButton, new LinearLayout.LayoutParams(dp(40), dp(40)));
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        bottomParams.bottomMargin = dp(2);
        addView(bottom, bottomParams);
        bottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(bottomProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(2), Gravity.BOTTOM));
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ifCurrentIsFullscreen) {
                    onBackFullscreen();
                }
            }
        });
    }

    /**
     * cacheWithPlay is ignored because nothing is downloaded, while the library uses it to cache
     * the video as it plays.
     */
    public void setUp(String url, boolean cacheWithPlay, String title) {
        release();
        this.url = url;
        titleTextView.setText(title);
    }

    public void setThumbImageView(View view) {
        thumbContainer.removeAllViews();
        thumbContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // The list position tells players apart in the real manager; the stand-in manager keeps the player itself.
    public void setPlayPosition(int playPosition) {
    }

    public void startPlayLogic() {
        if (url == null) {
            return;
        }
        GSYVideoManager.setCurrent(this);
        setState(STATE_PLAYING);
    }

    public void onVideoPause() {
        if (state == STATE_PLAYING) {
            pausedByManager = true;
            setState(STATE_PAUSED);
        }
    }

    public void onVideoResume() {
        if (state == STATE_PAUSED && pausedByManager) {
            setState(STATE_PLAYING);
        }
    }

    public void release() {
        if (homeParent != null) {
            moveBack();
        }
        setState(STATE_IDLE);
    }

    public boolean isInPlayingState() {
        return state != STATE_IDLE;
    }

    /**
     * actionBar and statusBar are ignored, while the library uses them to decide whether to hide
     * those bars in fullscreen.
     */
    public void startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GSYVideoManager.setCurrent(this);
        ifCurrentIsFullscreen = moveToWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    }

    public boolean isIfCurrentIsFullscreen() {
        return ifCurrentIsFullscreen;
    }

    public void onBackFullscreen() {
        moveBack();
    }

    // Moves the player into a small window in the bottom corner of the screen.
    public void showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        moveToWindow(size.x, size.y, Gravity.BOTTOM | Gravity.END);
    }

    public void hideSmallVideo() {
        moveBack();
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public void setBottomProgressBarDrawable(Drawable drawable) {
        bottomProgressBar.setProgressDrawable(drawable);
    }

    public void setBottomShowProgressBarDrawable(Drawable drawable, Drawable thumb) {
        progressBar.setProgressDrawable(drawable);
        progressBar.setThumb(thumb);
    }

    // The following options steer decoding, audio focus and gestures, which this stand-in does not have.
    public void setAutoFullWithSize(boolean autoFullWithSize) {
    }

    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    private void setState(int state) {
        this.state = state;
        if (state != STATE_PAUSED) {
            pausedByManager = false;
        }
        thumbContainer.setVisibility(state == STATE_IDLE ? VISIBLE : GONE);
        startButton.setImageResource(state == STATE_PLAYING ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private boolean moveToWindow(int width, int height, int gravity) {
        ViewGroup window = (ViewGroup) getRootView().findViewById(android.R.id.content);
        if (homeParent != null) {
            setLayoutParams(new LayoutParams(width, height, gravity));
            return true;
        }
        if (window == null || !(getParent() instanceof ViewGroup)) {
            return false;
        }
        homeParent = (ViewGroup) getParent();
        homeIndex = homeParent.indexOfChild(this);
        homeParams = getLayoutParams();
        homeParent.removeView(this);
        window.addView(this, new LayoutParams(width, height, gravity));
        return true;
    }

    private void moveBack() {
        ifCurrentIsFullscreen = false;
        if (homeParent == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        homeParent.addView(this, homeIndex, homeParams);
        homeParent = null;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
