// Stand-in for BetterVideoPlayer (com.halilibo.bvpkotlin, which no registry serves): a view that
// plays the given Uri with Android's VideoView, starts once prepared, and reports to its k_2
// callback. A tap toggles the playback controls.
package com.halilibo.bvpkotlin;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Routes VideoView's prepared, buffering, completion and error events to the k_2 callback; on
 * prepare it reports e before starting playback and a(player) after.
 */
public class BetterVideoPlayer extends FrameLayout {

    private final VideoView videoView;
    private final MediaController controller;
    private k_2 callback;

    public BetterVideoPlayer(Context context) {
        this(context, null);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controller = new MediaController(context);
        controller.setAnchorView(this);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(mp -> {
            if (callback != null) callback.e(this);
            mp.setOnBufferingUpdateListener((player, percent) -> {
                if (callback != null) callback.a(percent);
            });
            videoView.start();
            if (callback != null) callback.a(this);
        });
        videoView.setOnCompletionListener(mp -> {
            if (callback != null) callback.d(this);
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            if (callback != null) callback.a(this, new Exception("MediaPlayer error " + what + ", " + extra));
            // Returning true marks the error as handled, so VideoView shows no error dialog and no
            // completion follows.
            return true;
        });
    }

    public void setCallback(k_2 callback) {
        this.callback = callback;
    }

    public void setSource(Uri source) {
        if (callback != null) callback.c(this);
        videoView.setVideoURI(source);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (controller.isShowing()) controller.hide();
            else controller.show();
            if (callback != null) callback.a(this, controller.isShowing());
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (videoView.isPlaying()) {
            videoView.pause();
            if (callback != null) callback.b(this);
        }
        super.onDetachedFromWindow();
    }
}
