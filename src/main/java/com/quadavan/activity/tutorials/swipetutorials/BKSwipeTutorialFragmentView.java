package com.quadavan.activity.tutorials.swipetutorials;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.quadavan.R;
import com.quadavan.activity.tutorials.TutorialUnit;
import com.quadavan.activity.tutorials.TutorialVideoCallback;
import com.quadavan.utils.BKUtilLogger;

/**
 * The content of one tutorial page: an image from a file, or a video with an optional preview
 * image over it until the first frame shows.
 */
public class BKSwipeTutorialFragmentView extends FrameLayout {

    private final int style;
    /**
     * May stay null; the video's completion then does nothing.
     */
    private TutorialVideoCallback videoCallback;
    private TutorialUnit tutorialUnit;
    private VideoView videoView;

    public BKSwipeTutorialFragmentView(Context context, int style) {
        super(context);
        this.style = style;
    }

    /**
     * Told when this page's video plays to its end.
     */
    public void setVideoCallback(TutorialVideoCallback videoCallback) {
        this.videoCallback = videoCallback;
    }

    public void setTutorialUnit(TutorialUnit tutorialUnit) {
        this.tutorialUnit = tutorialUnit;
    }

    /**
     * Fills the page with the image file at path: imageOption 1 fits it in the centre, any other
     * value crops it to fill the page. A missing file leaves the page empty. A tap on the image
     * goes to clickListener.
     */
    public void showImage(String path, int imageOption, View.OnClickListener clickListener) {
        ImageView imageView = createImageView(path);
        imageView.setScaleType(imageOption == 1 ? ImageView.ScaleType.FIT_CENTER
                : ImageView.ScaleType.CENTER_CROP);
        if (clickListener != null) {
            imageView.setOnClickListener(clickListener);
        }
        // A FrameLayout draws later children on top, so this image covers any earlier child.
        addView(imageView);
    }

    /**
     * Plays source (a file path or a URL) in a VideoView with id TUTORIAL_VIDEO_VIEW_ID. A
     * non-empty previewImagePath shows that image over the video until the video renders. The
     * video options and the playback mode are not interpreted yet.
     */
    public void showVideo(String source, int videoOptions, String previewImagePath, int playbackMode) {
        // Each call makes a new VideoView and replaces the reference, so getVideoCurrentPosition
        // follows the last video shown.
        videoView = new VideoView(getContext());
        videoView.setId(R.id.TUTORIAL_VIDEO_VIEW_ID);
        videoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(videoView);

        // Final so the info listener can read it. Null means there is no preview to hide.
        final ImageView previewView;
        if (!TextUtils.isEmpty(previewImagePath)) {
            previewView = createImageView(previewImagePath);
            previewView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Added after the video so it lies on top until rendering starts.
            addView(previewView);
        } else {
            previewView = null;
        }

        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && previewView != null) {
                    previewView.setVisibility(GONE);
                }
                // Returning false marks the info event as not handled here.
                return false;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (videoCallback != null) {
                    videoCallback.onVideoCompleted();
                }
            }
        });
        // An empty source stops after the views and listeners are set. Nothing plays, any preview
        // stays and the callback never runs.
        if (TextUtils.isEmpty(source)) {
            BKUtilLogger.showErrorLog("bk_test", "tutorial video source is empty");
            return;
        }
        // start may follow setVideoPath at once. The VideoView begins playback when the player is
        // prepared.
        videoView.setVideoPath(source);
        videoView.start();
    }

    /**
     * The playback position in milliseconds; 0 when the page has no video.
     */
    public int getVideoCurrentPosition() {
        return videoView == null ? 0 : videoView.getCurrentPosition();
    }

    /**
     * A page-filling ImageView showing the file at path; empty when the file cannot be decoded.
     */
    private ImageView createImageView(String path) {
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // An empty path skips decoding. decodeFile gives null for a missing or unreadable file,
        // which leaves the view empty.
        Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "tutorial image not found: " + path);
        }
        return imageView;
    }
}
