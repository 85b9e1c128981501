package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zennevel.quran.murajaah.Audio2Service;
import com.zennevel.quran.murajaah.Audio2ServiceBinder;
import com.zennevel.quran.murajaah.AudioService;
import com.zennevel.quran.murajaah.AudioServiceBinder;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import kemenag.KemenagServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stands in for the device around the app, which Robolectric hosts: the web API's stand-in is up,
 * the app's own bound services are created and handed out when an activity binds them, the media
 * player learns each file's length, and the main looper runs while requests are out.
 */
public final class Host {
    /** Length that every audio file plays for. */
    public static final int TRACK_MS = 3000;

    /** The binders that the app's services hand out, for a look at the player's state. */
    public static AudioServiceBinder audioBinder;
    public static Audio2ServiceBinder audio2Binder;

    private Host() {
    }

    public static void start() throws IOException {
        KemenagServer.start();
        // A call in a wrong state puts the player in error and ends the track, as on a device.
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        Application app = RuntimeEnvironment.getApplication();
        audioBinder = (AudioServiceBinder) Robolectric.setupService(AudioService.class).onBind(null);
        audio2Binder = (Audio2ServiceBinder) Robolectric.setupService(Audio2Service.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioService.class),
                new ComponentName(app, AudioService.class), audioBinder);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, Audio2Service.class),
                new ComponentName(app, Audio2Service.class), audio2Binder);
    }

    /**
     * Runs what the main looper has due, task by task with its clock held, until the condition
     * holds after one of them or 10 s pass.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            if (condition.getAsBoolean()) {
                return true;
            }
            if (!main.isIdle()) {
                main.runOneTask();
                continue;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets the main looper's clock run on, as it does while audio plays. */
    public static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
