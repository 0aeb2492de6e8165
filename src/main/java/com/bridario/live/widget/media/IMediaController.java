/*
 * Contract for a media control overlay: attach it to an anchor view and a player, then show it,
 * optionally for a timeout, or hide it.
 */
package com.bridario.live.widget.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {

    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl mediaPlayer);

    void show(int timeout);

    void show();

    void showOnce(View view);
}
