/*
 * Tests IndexActivity, the surah list, under Robolectric with KemenagServer and Host started
 * before each test. The screen uses the cached index and reciters JSON from DbHelper when it
 * parses, and otherwise requests them and stores the answers. It then fills the RecyclerView, and
 * a dialog is no longer showing once loading ends. The tests cover the empty, cached, unparsable
 * and offline cases, the search filter, the card tap that opens SurahActivity and the clear-cache
 * dialog that deletes downloaded audio.
 */
package com.zennevel.quran.murajaah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import host.Host;
import kemenag.KemenagServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
    private DbHelper db;

    @Before
    public void setUp() throws Exception {
        Host.start();
        db = new DbHelper(RuntimeEnvironment.getApplication());
    }

    private IndexActivity open() {
        return Robolectric.buildActivity(IndexActivity.class).setup().get();
    }

    /**
     * Waits until at least one card is laid out, because the list fills only after the index
     * loads.
     */
    private static RecyclerView cards(IndexActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_index);
        assertTrue(Host.waitFor(() -> list.getChildCount() > 0));
        return list;
    }

    /**
     * Reads a TextView from the laid-out child at position card, so card must be within the
     * visible children.
     */
    private static String text(RecyclerView list, int card, int id) {
        return ((TextView) list.getChildAt(card).findViewById(id)).getText().toString();
    }

    @Test
    public void emptyCacheFetchesStoresAndListsIndexAndReciters() throws Exception {
        RecyclerView list = cards(open());
        // Reciters are fetched apart from the index, so the test also waits for their JSON to be
        // cached.
        assertTrue(Host.waitFor(() -> !db.getValueFromKey("reciters_json").equals("")));

        assertEquals(5, list.getAdapter().getItemCount());
        // Each card shows the surah number, the name with its ayat count in brackets, the Arabic
        // name and the translation; card 1 is the second surah.
        assertEquals("2", text(list, 1, R.id.surah_no));
        assertEquals("Al-Baqarah (286)", text(list, 1, R.id.surah_text));
        assertEquals("البقرة", text(list, 1, R.id.surah_arabic));
        assertEquals("Sapi Betina", text(list, 1, R.id.surah_terjemahan));
        assertEquals(5, new JSONObject(db.getValueFromKey("surah_index_json")).getJSONArray("data").length());
        assertEquals("Alafasy", new JSONObject(db.getValueFromKey("reciters_json"))
                .getJSONArray("reciters").getJSONObject(0).getString("sort_name"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cachedIndexIsListedWithoutRequest() throws Exception {
        String cached = "{\"data\":[{\"id\":9,\"surat_name\":\"At-Taubah\",\"surat_text\":\"التوبة\","
                + "\"surat_terjemahan\":\"Pengampunan\",\"count_ayat\":129}]}";
        db.insertKeyvalueInternal("surah_index_json", cached, "");
        db.insertKeyvalueInternal("reciters_json", "{\"reciters\":[]}", "");
        // With both keys cached and the server stopped, the single cached surah is still listed,
        // so no request was needed.
        KemenagServer.stop();
        try {
            RecyclerView list = cards(open());
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals("At-Taubah (129)", text(list, 0, R.id.surah_text));
        } finally {
            KemenagServer.start();
        }
    }

    @Test
    public void unparsableCacheIsFetchedAgain() {
        // A cached value that isn't JSON counts as missing: the index is fetched and the stored
        // value is replaced by the server's JSON.
        db.insertKeyvalueInternal("surah_index_json", "not json", "");
        RecyclerView list = cards(open());
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(db.getValueFromKey("surah_index_json").startsWith("{\"data\""));
    }

    @Test
    public void failedRequestLeavesCacheAndScreenAlone() throws Exception {
        db.insertKeyvalueInternal("reciters_json", "not json", "");
        KemenagServer.stop();
        try {
            IndexActivity activity = open();
            // Offline, the wait ends once a dialog exists and is no longer showing. The short
            // sleep and the main-looper idle let any late callback run before the test checks that
            // nothing was listed or cached and the unparsable reciters value was kept.
            assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing()));
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_index)).getChildCount());
            assertEquals("", db.getValueFromKey("surah_index_json"));
            assertEquals("not json", db.getValueFromKey("reciters_json"));
        } finally {
            KemenagServer.start();
        }
    }

    @Test
    public void searchFiltersByNumberNameOrTranslation() {
        IndexActivity activity = open();
        RecyclerView list = cards(activity);
        SearchView search = activity.findViewById(R.id.et_searchv);

        // Queries match the surah number, the name regardless of case ("imran" finds Ali 'Imran)
        // or the translation ("hidangan" finds surah 5); an empty query brings back all five.
        search.setQuery("4", false);
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 1));
        search.setQuery("imran", false);
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1
                && text(list, 0, R.id.surah_no).equals("3")));
        search.setQuery("hidangan", false);
        assertTrue(Host.waitFor(() -> list.getChildCount() == 1 && text(list, 0, R.id.surah_no).equals("5")));
        search.setQuery("", false);
        assertTrue(Host.waitFor(() -> list.getAdapter().getItemCount() == 5));
    }

    @Test
    public void tappingCardTellsListenerAndOpensSurah() {
        IndexActivity activity = open();
        // Card 2 is the third surah. The tap shows a toast and starts SurahActivity with its
        // number, names, translation and ayat count (200) as extras.
        cards(activity).getChildAt(2).performClick();

        assertEquals("Selected: Ali 'Imran", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SurahActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("surah_no", 0));
        assertEquals("Ali 'Imran", started.getStringExtra("surah_text"));
        assertEquals("اٰل عمران", started.getStringExtra("surah_arabic"));
        assertEquals("Keluarga Imran", started.getStringExtra("surah_terjemahan"));
        assertEquals(200, started.getIntExtra("surah_numofayah", 0));
    }

    @Test
    public void clearCacheAsksThenDeletesAudio() throws Exception {
        IndexActivity activity = open();
        File audio = new File(activity.getFilesDir(), "audio/Alafasy_128kbps");
        assertTrue(audio.mkdirs() && new File(audio, "001001.mp3").createNewFile());

        // The first click only asks, so the audio folder stays until the positive button is
        // pressed. After that the whole audio directory is gone and a Done toast is shown.
        activity.findViewById(R.id.bClearCache).performClick();
        assertTrue(audio.exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(activity.getFilesDir(), "audio").exists());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }
}
