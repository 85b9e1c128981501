package com.zennevel.quran.murajaah;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import host.Host;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What a user reads and taps on the players' screens. */
final class Ui {
    private Ui() {
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The popup last shown: its title and its list, narrowed by the filter text when given. */
    static ListView popup(String title, String filter) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(((TextView) popup.getContentView().findViewById(R.id.tv_popup)).getText().toString().equals(title));
        ListView list = popup.getContentView().findViewById(R.id.lv_item);
        if (filter != null) {
            int all = list.getAdapter().getCount();
            ((EditText) popup.getContentView().findViewById(R.id.et_filter)).setText(filter);
            assertTrue(Host.waitFor(() -> list.getAdapter().getCount() < all));
        }
        return list;
    }

    /** Taps the popup's entry with this label. */
    static void pick(ListView list, String label) {
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            if (list.getAdapter().getItem(position).equals(label)) {
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** Puts audio files in the player's cache folder, as a download leaves them. */
    static void cacheAudio(String subfolder, String... names) throws IOException {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "audio/" + subfolder);
        folder.mkdirs();
        for (String name : names) {
            new File(folder, name + ".mp3").createNewFile();
        }
    }

    /** Puts an audio file in the cache folder that the media player can't read. */
    static void cacheUnreadableAudio(String subfolder, String name) throws IOException {
        cacheAudio(subfolder, name);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "audio/" + subfolder + "/" + name + ".mp3");
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getAbsolutePath()), new IOException("unreadable"));
    }
}
