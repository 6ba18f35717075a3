// Stand-in for the maker's list video player (com.yyhd.library YYVideoPlayerView), which can't be
// had: a FrameLayout over a VideoView with a thumbnail, a start button and a loading spinner; one
// player plays at a time and there is no full screen.
package com.yyhd.library.video.view;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.Sensor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

public class YYVideoPlayerView extends FrameLayout {
    /**
     * The player now playing, released when another starts.
     */
    private static YYVideoPlayerView playingPlayer;

    public ImageView thumbImageView;
    private VideoView videoView;
    private ImageView startButton;
    private ProgressBar loadingView;
    private String url;
    private b playerListener;
    private boolean playing;

    /**
     * Player events; a() is raised when a video starts playing.
     */
    public interface b {
        void a();

        void b();

        void c();

        void d();

        void e();

        void f();

        void a(int currentPosition, int videoDuration);
    }

    /**
     * 点击开始按钮
     */
    public interface c {
        void a();
    }

    /**
     * Turns to full screen on tilting in the maker's player; there is no full screen here.
     */
    public static class a implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    public YYVideoPlayerView(Context context) {
        this(context, null);
    }

    public YYVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * A player given another video stops the one it had; the same video keeps playing.
     */
    public void setUpList(String url, String title) {
        if (this.url != null && !this.url.equals(url)) {
            release();
        }
        this.url = url;
    }

    /**
     * Shows the thumbnail and start button, unless a video is playing.
     */
    public void showStart() {
        if (!playing) {
            thumbImageView.setVisibility(VISIBLE);
            startButton.setVisibility(VISIBLE);
            loadingView.setVisibility(GONE);
        }
    }

    public void showLoading() {
        startButton.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(GONE);
    }

    public void setOnStartClickListener(final c listener) {
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.a();
            }
        });
    }

    public void setOnPlayerListener(b listener) {
        this.playerListener = listener;
    }

    /**
     * Plays url (the play address), then tells the player listener.
     */
    public void startVideo(String url) {
        if (playingPlayer != null && playingPlayer != this) {
            playingPlayer.release();
        }
        playingPlayer = this;
        thumbImageView.setVisibility(GONE);
        startButton.setVisibility(GONE);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        playing = true;
        if (playerListener != null) {
            playerListener.a();
        }
    }

    public void pause() {
        if (playing) {
            videoView.pause();
            playing = false;
            startButton.setVisibility(VISIBLE);
        }
    }

    private void release() {
        videoView.stopPlayback();
        playing = false;
        if (playingPlayer == this) {
            playingPlayer = null;
        }
        thumbImageView.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
    }

    /**
     * No full screen here, so back is never taken.
     */
    public static boolean backPress() {
        return false;
    }

    public static void releaseAllVideos() {
        if (playingPlayer != null) {
            playingPlayer.release();
        }
    }
}
