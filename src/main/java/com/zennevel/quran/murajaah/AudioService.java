/*
 * Bound service whose onBind always returns its single AudioServiceBinder, so every bound client
 * shares one player and its state.
 */
package com.zennevel.quran.murajaah;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AudioService extends Service {

    public static final String CHANNEL_ID = "ForegroundServicemj";
    private AudioServiceBinder audioServiceBinder = new AudioServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return audioServiceBinder;
    }
}
