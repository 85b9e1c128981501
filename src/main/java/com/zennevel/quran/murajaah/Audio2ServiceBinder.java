/*
 * Wraps one MediaPlayer and a once-per-second progress ticker behind a Binder that clients obtain
 * from Audio2Service. A client sets the context, the source (a URL, or else a Uri) and the
 * progress Handler, then calls startAudio, which builds or resets the player, prepares it
 * synchronously, starts it and schedules the ticker. The ticker and the completion listener report
 * to that Handler using UPDATE_AUDIO_PROGRESS_BAR and INFO_PLAYER_STOP. runnableIsRunning keeps at
 * most one ticker queued; pauseAudio, stopAudio and completion cancel it. After stopAudio releases
 * the player, only startAudio creates a new one.
 */
package com.zennevel.quran.murajaah;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

public class Audio2ServiceBinder extends Binder {
    /**
     * Read only when audioFileUrl is null or empty, together with context.
     */
    private Uri audioFileUri = null;
    private String audioFileUrl = "";
    /**
     * Takes effect only on the URL path, where it selects the music stream type before the source
     * is set.
     */
    private boolean streamAudio = false;
    /**
     * Null until a successful initAudioPlayer, and null again after destroyAudioPlayer; every
     * public method checks it before use.
     */
    private MediaPlayer audioPlayer = null;
    private Context context = null;
    /**
     * Must be set before startAudio, because both the ticker and the completion listener call
     * sendMessage on it without a null check.
     */
    private Handler audioProgressUpdateHandler;
    /**
     * Instance fields, so receivers of the messages compare against them through a binder
     * reference.
     */
    public final int UPDATE_AUDIO_PROGRESS_BAR = 1;
    public final int INFO_PLAYER_STOP = 2;
    private Boolean runnableIsRunning = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the binder, so the
     * ticker runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Re-posts itself every 1000 ms until removeCallbacks cancels it, so each second the receiver
     * gets one message and can then poll getAudioProgress or the position getters.
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            Message message = new Message();
            message.what = UPDATE_AUDIO_PROGRESS_BAR;
            audioProgressUpdateHandler.sendMessage(message);
            handler.postDelayed(this, 1000);
        }
    };

    public Audio2ServiceBinder() {
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getAudioFileUrl() {
        return audioFileUrl;
    }

    public void setAudioFileUrl(String audioFileUrl) {
        this.audioFileUrl = audioFileUrl;
    }

    public boolean isStreamAudio() {
        return streamAudio;
    }

    public void setStreamAudio(boolean streamAudio) {
        this.streamAudio = streamAudio;
    }

    public Uri getAudioFileUri() {
        return audioFileUri;
    }

    public void setAudioFileUri(Uri audioFileUri) {
        this.audioFileUri = audioFileUri;
    }

    public Handler getAudioProgressUpdateHandler() {
        return audioProgressUpdateHandler;
    }

    public void setAudioProgressUpdateHandler(Handler audioProgressUpdateHandler) {
        this.audioProgressUpdateHandler = audioProgressUpdateHandler;
    }

    /**
     * Always reinitialises from the current source, so calling it during playback restarts the
     * track from the beginning. The first tick arrives one second after start.
     */
    public void startAudio() {
        Log.d("debuging", "Audio2ServiceBinder startAudio");
        initAudioPlayer();
        // If preparation failed, initAudioPlayer has already released the player and set it to
        // null, so nothing starts and no ticker is posted.
        if (audioPlayer != null) {
            Log.d("debuging", "Audio2ServiceBinder start");
            audioPlayer.start();
        }
        if (audioPlayer != null && !runnableIsRunning) {
            runnableIsRunning = true;
            handler.postDelayed(UpdateSongTime, 1000);
        }
    }

    /**
     * Resumes from the paused position without re-preparing. Does nothing when no player exists,
     * for example after stopAudio or a failed start.
     */
    public void playAfterPause() {
        if (audioPlayer == null) {
            return;
        }
        audioPlayer.start();
        if (!runnableIsRunning) {
            runnableIsRunning = true;
            handler.postDelayed(UpdateSongTime, 1000);
        }
    }

    public void pauseAudio() {
        Log.d("debuging", "Audio2ServiceBinder pauseAudio");
        // The ticker is cancelled first, so no progress messages arrive while paused; the player
        // is kept so playAfterPause can continue.
        handler.removeCallbacks(UpdateSongTime);
        runnableIsRunning = false;
        if (audioPlayer!=null) {
            audioPlayer.pause();
        }
    }

    /**
     * Keeps one player. The first call creates it and attaches the completion listener. Later
     * calls reset it so a new data source can be set. A non-empty URL takes precedence over the
     * Uri. On IOException the error is logged and the player is released, so nothing starts.
     */
    private void initAudioPlayer() {
        Log.d("debuging", "Audio2ServiceBinder initAudioPlayer");
        try {
            if (audioPlayer == null) {
                audioPlayer = new MediaPlayer();

                audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.d("debuging", "setOnCompletionListener " + getAudioFileUrl());
                        // Pauses the completed player before telling the client, then cancels the
                        // ticker so the final progress message is not followed by further ones.
                        mp.pause();
                        Message message = new Message();
                        message.what = INFO_PLAYER_STOP;
                        audioProgressUpdateHandler.sendMessage(message);
                        handler.removeCallbacks(UpdateSongTime);
                        runnableIsRunning = false;
                    }
                });
            } else {
                Log.d("debuging", "Audio2ServiceBinder initAudioPlayer reset");
                audioPlayer.reset();
            }
            // TextUtils.isEmpty is true for both null and "", so either value sends control to the
            // Uri branch.
            if (!TextUtils.isEmpty(getAudioFileUrl())) {
                if (isStreamAudio()) {
                    audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }
                audioPlayer.setDataSource(getAudioFileUrl());
            } else {
                audioPlayer.setDataSource(getContext(), getAudioFileUri());
            }
            // prepare blocks the calling thread until the source is ready, which for a network URL
            // includes the initial buffering.
            audioPlayer.prepare();
            Log.d("debuging", "Audio2ServiceBinder initAudioPlayer prepare");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("debuging", "Audio2ServiceBinder initAudioPlayer printStackTrace" + e.getMessage());
            destroyAudioPlayer();

        }
    }

    /**
     * Position in milliseconds; ignored when no player exists.
     */
    public void setSeekTo(int msec) {
        if (audioPlayer != null) {
            audioPlayer.seekTo(msec);
        }
    }

    public int getCurrentAudioPosition() {
        if (audioPlayer != null) {
            return audioPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Returns 0 without a player, which getAudioProgress treats as unknown length.
     */
    public int getTotalAudioDuration() {
        if (audioPlayer != null) {
            return audioPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Integer percentage, truncated toward zero: 45000 ms of 180000 ms gives 4500000 / 180000 =
     * 25. The > 0 guard avoids dividing by zero. The product stays within int range only for
     * positions below 21474836 ms.
     */
    public int getAudioProgress() {
        int currentAudioTime = getCurrentAudioPosition();
        int totalAudioTime = getTotalAudioDuration();
        if (totalAudioTime > 0) {
            return currentAudioTime * 100 / totalAudioTime;
        }
        return 0;
    }

    /**
     * Cancels the ticker, then stops and releases the player. No INFO_PLAYER_STOP message is sent,
     * and afterwards the position getters return 0.
     */
    public void stopAudio() {
        Log.d("debuging", "Audio2ServiceBinder stopAudio");
        handler.removeCallbacks(UpdateSongTime);
        runnableIsRunning = false;
        if (audioPlayer != null) {
            audioPlayer.stop();
            destroyAudioPlayer();
        }
    }

    /**
     * Stops the player only if it is playing, then releases it and clears the reference, so a
     * second call does nothing.
     */
    private void destroyAudioPlayer() {
        Log.d("debuging", "Audio2ServiceBinder destroyAudioPlayer");
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            audioPlayer.release();
            audioPlayer = null;
        }
    }
}
