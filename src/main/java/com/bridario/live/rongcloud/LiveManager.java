/*
 * Puts one SurfaceView into a container and drives it through start, pause, resume, stop and
 * destroy, with flag fixed at construction choosing between playing a stream and publishing the
 * camera. The surface can appear before or after start. surfaceReady lets start attach the player
 * display or the camera preview only once the surface exists, and surfaceCreated attaches them
 * when it arrives later. setDataSource must come before start, or start throws.
 */
package com.bridario.live.rongcloud;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.qiniu.pili.droid.streaming.MediaStreamingManager;

import java.io.IOException;

/**
 * The room's video: a viewer (flag 0) plays the stream with MediaPlayer, the anchor (flag 1) shows the camera and
 * pushes to the publish URL.
 */
public class LiveManager implements SurfaceHolder.Callback {
    public static final int Orientation_PORT = 1;
    public static final int Orientation_LAND = 2;

    private final Context context;
    private final int flag;
    private String url;
    private int type;// 0 点播 1 直播
    private int orientation = Orientation_PORT;
    private SurfaceHolder holder;
    /**
     * Set by the surface callbacks; it gates setDisplay and setPreviewDisplay, which need a live
     * surface.
     */
    private boolean surfaceReady;
    /**
     * True from start until stop; pause and resume do nothing before the first start or after
     * stop.
     */
    private boolean started;

    private MediaPlayer player;
    /**
     * Set only by the prepared listener and cleared on every reset, so pause and resume can tell a
     * playing stream from one still preparing.
     */
    private boolean prepared;

    private Camera camera;
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private MediaStreamingManager streaming;

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public LiveManager build(int flag) {
            return new LiveManager(context, flag);
        }
    }

    private LiveManager(Context context, int flag) {
        this.context = context;
        this.flag = flag;
        if (flag == 1) {
            // Only the anchor gets a streaming manager; every streaming call below is guarded by
            // flag == 1.
            streaming = new MediaStreamingManager();
        }
    }

    public LiveManager setDataSource(String url) {
        this.url = url;
        return this;
    }

    /**
     * Puts the video surface into the container; type 1 is a live stream, 0 a recording.
     */
    public void createView(FrameLayout parent, int type, int orientation) {
        this.type = type;
        this.orientation = orientation;
        SurfaceView view = new SurfaceView(context);
        holder = view.getHolder();
        holder.addCallback(this);
        // Index 0 places the video behind the container's other children.
        parent.addView(view, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void start() throws IOException {
        if (url == null) {
            throw new IOException("没有直播地址");
        }
        // Set before the failure checks, so a failed push still counts as started and stop will
        // still release the camera.
        started = true;
        if (flag == 1) {
            openCamera();
            streaming.setPublishUrl(url);
            if (!streaming.startStreaming()) {
                throw new IOException("推流失败: " + url);
            }
        } else {
            // The player is created once and reused; reset returns it to idle so setDataSource can
            // be called again when resume restarts.
            if (player == null) {
                player = new MediaPlayer();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        prepared = true;
                        mp.start();
                    }
                });
            }
            // Cleared before reset, so a pause during preparation neither pauses nor resets a
            // player that is not ready.
            prepared = false;
            player.reset();
            // Without a surface yet, surfaceCreated attaches the display later.
            if (surfaceReady) {
                player.setDisplay(holder);
            }
            player.setDataSource(url);
            // prepareAsync returns at once, and playback begins in the prepared listener above.
            player.prepareAsync();
        }
    }

    /**
     * A live stream is dropped and joined again on resume, a recording just pauses; the anchor frees the camera.
     */
    public void pause() {
        if (!started) {
            return;
        }
        if (flag == 1) {
            streaming.stopStreaming();
            releaseCamera();
        } else if (prepared) {
            if (type == 1) {
                player.reset();
                prepared = false;
            } else {
                player.pause();
            }
        }
    }

    public void resume() {
        if (!started) {
            return;
        }
        // The anchor, a live stream and a recording that never finished preparing all go through
        // start again. Only a prepared recording resumes in place, for example flag 0, type 0 and
        // prepared true lead to player.start().
        if (flag == 1 || type == 1 || !prepared) {
            try {
                start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            player.start();
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        // Cleared first, so later pause and resume calls are ignored until start runs again.
        started = false;
        if (flag == 1) {
            streaming.stopStreaming();
            releaseCamera();
        } else if (player != null) {
            player.reset();
            prepared = false;
        }
    }

    public void destroy() {
        // After release, player is null, so a later start would build a new player.
        stop();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void switchScreen(Configuration newConfig) {
        orientation = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? Orientation_LAND : Orientation_PORT;
        if (camera != null) {
            // Portrait maps to a 90-degree display rotation and landscape to 0; the player needs
            // no change here.
            camera.setDisplayOrientation(orientation == Orientation_PORT ? 90 : 0);
        }
    }

    /** Swaps the front and the back camera. */
    public void switchCamera() {
        facing = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Reopens only when a camera is in use; otherwise the new facing takes effect at the next
        // openCamera.
        if (camera != null) {
            releaseCamera();
            openCamera();
        }
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first camera with the wanted facing is opened; if none has it, camera stays null.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                camera = Camera.open(id);
                camera.setDisplayOrientation(orientation == Orientation_PORT ? 90 : 0);
                startPreview();
                return;
            }
        }
    }

    private void startPreview() {
        // Deferred while the surface is missing; surfaceCreated calls this again once it exists.
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // Nulled after release so openCamera will open a camera again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (player != null) {
            player.setDisplay(holder);
        }
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface can no longer be drawn on, so the player is detached and the preview
        // stopped. The camera itself stays open until pause or stop.
        surfaceReady = false;
        if (player != null) {
            player.setDisplay(null);
        }
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
