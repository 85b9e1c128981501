/*
 * Drives the murajaah player, BysurahActivity, under Robolectric with KemenagServer and Host
 * started before each test, and checks its screen text, its popups, the DbHelper cache rows and
 * the audio files it writes under filesDir/audio. Most tests enter through the launcher and wait
 * for the surah index and the reciter list to load before acting. Playback is read back through
 * Host.audio2Binder and advanced with Host.play, so positions, progress and the current ayat
 * depend on how much play time each test grants. Ranges, repeats and reciters are chosen through
 * the same popups a user would tap.
 */
package com.zennevel.quran.murajaah;

import static com.zennevel.quran.murajaah.Ui.pick;
import static com.zennevel.quran.murajaah.Ui.popup;
import static com.zennevel.quran.murajaah.Ui.shown;
import static com.zennevel.quran.murajaah.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;
import kemenag.KemenagServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BysurahActivityTest {
    private DbHelper db;
    /**
     * Root of the audio cache. Files sit at audio/<reciter subfolder>/<surah><ayat>.mp3, three
     * digits each, so Al-Fatihah ayat 3 is 001003.mp3.
     */
    private File audio;

    @Before
    public void setUp() throws Exception {
        // Host.start runs before every test, so each test begins with the server and the player
        // hooks in place; the DbHelper reads the same application database the activity writes.
        Host.start();
        db = new DbHelper(RuntimeEnvironment.getApplication());
        audio = new File(RuntimeEnvironment.getApplication().getFilesDir(), "audio");
    }

    /** Opens the player from the launcher and waits for the index and the reciters. */
    private BysurahActivity openFromLauncher() {
        // The launcher's Murajaah button only starts an intent, so the player is built from the
        // intent the launcher recorded and the real launch path is covered.
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        launcher.findViewById(R.id.bMurajaah).performClick();
        BysurahActivity activity = Robolectric.buildActivity(BysurahActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Ready means the start-surah label begins with "1. ", a reciter name is shown and the
        // loading label is hidden; acting earlier would race the index and reciter requests.
        assertTrue(Host.waitFor(() -> text(activity, R.id.tv_fromsurah).startsWith("1. ")
                && text(activity, R.id.tvSyech).length() > 0 && !shown(activity, R.id.tvLoading)));
        return activity;
    }

    /**
     * Builds a surah:ayat key from the first character of the current surah label and the current
     * ayat; "2. Al-Baqarah" at ayat 1 gives "2:1".
     */
    private static String playing(BysurahActivity activity) {
        return text(activity, R.id.tv_current_surah).charAt(0) + ":" + text(activity, R.id.tv_current_ayat);
    }

    /**
     * Playback counts as started once Pause is shown and the bound service reports a nonzero
     * duration, meaning the ayat audio was fetched and opened.
     */
    private static void play(BysurahActivity activity) {
        activity.findViewById(R.id.bPlay).performClick();
        assertTrue(Host.waitFor(() -> shown(activity, R.id.bPause) && Host.audio2Binder.getTotalAudioDuration() > 0));
    }

    @Test
    public void opensWithIndexRecitersAndFirstSurahRange() {
        BysurahActivity activity = openFromLauncher();

        // Before anything plays, the first surah fills both ends of the range, ayat 1 to 7, and
        // the bismillah text and its translation are shown; the index and reciters JSON are cached
        // under their keys.
        assertEquals("Murajaah", activity.getTitle());
        assertEquals("1. Al-Fatihah", text(activity, R.id.tv_fromsurah));
        assertEquals("1. Al-Fatihah", text(activity, R.id.tv_tosurah));
        assertEquals("1", text(activity, R.id.tv_fromayat));
        assertEquals("7", text(activity, R.id.tv_toayat));
        assertEquals("Alafasy", text(activity, R.id.tvSyech));
        assertEquals(activity.getString(R.string.bismillah), text(activity, R.id.tv_ayat_arabic));
        assertEquals(activity.getString(R.string.bismillah_arti), text(activity, R.id.tv_translation));
        assertTrue(db.getValueFromKey("surah_index_json").contains("Al-Ma'idah"));
        assertTrue(db.getValueFromKey("reciters_json").contains("Husary_64kbps"));
        assertTrue(shown(activity, R.id.bPlay));
    }

    @Test
    public void surahAndAyatPopupsSetTheRange() {
        BysurahActivity activity = openFromLauncher();
        // Playing first lets the test check that a new surah choice stops the audio.
        play(activity);

        activity.findViewById(R.id.tv_fromsurah).performClick();
        // The start-surah popup lists the five surahs the index returned.
        assertEquals(5, popup("Surah Mulai", null).getAdapter().getCount());
        // Picking a start surah moves the end surah with it, resets the ayat range to the whole
        // surah (1 to 176 for An-Nisa') and makes it the current surah.
        pick(popup("Surah Mulai", "Nisa"), "4. An Nisa'");
        assertEquals("4. An Nisa'", text(activity, R.id.tv_fromsurah));
        assertEquals("4. An Nisa'", text(activity, R.id.tv_tosurah));
        assertEquals("1", text(activity, R.id.tv_fromayat));
        assertEquals("176", text(activity, R.id.tv_toayat));
        assertEquals("4. An-Nisa'", text(activity, R.id.tv_current_surah));
        assertTrue("a choice stops the audio", shown(activity, R.id.bPlay));

        activity.findViewById(R.id.tv_tosurah).performClick();
        // The end-surah popup begins at the chosen start surah, so the end can't come before the
        // start.
        assertEquals("4. An Nisa'", popup("Surah Sampai", null).getAdapter().getItem(0));
        pick(popup("Surah Sampai", null), "5. Al Ma'idah");
        assertEquals("5. Al Ma'idah", text(activity, R.id.tv_tosurah));
        assertEquals("120", text(activity, R.id.tv_toayat));

        // Setting Al-Fatihah as both start and end gives ayat 1 to 7. Choosing start ayat 5 then
        // limits the end popup to 5, 6 and 7 and makes 5 the current ayat.
        activity.findViewById(R.id.tv_fromsurah).performClick();
        pick(popup("Surah Mulai", null), "1. Al Fatihah");
        activity.findViewById(R.id.tv_tosurah).performClick();
        pick(popup("Surah Sampai", null), "1. Al Fatihah");
        assertEquals("7", text(activity, R.id.tv_toayat));
        activity.findViewById(R.id.tv_fromayat).performClick();
        pick(popup("Ayat Mulai", null), "5");
        activity.findViewById(R.id.tv_toayat).performClick();
        assertEquals(Arrays.asList("5", "6", "7"), items(popup("Ayat Sampai", null).getAdapter()));
        pick(popup("Ayat Sampai", null), "6");
        assertEquals("5", text(activity, R.id.tv_fromayat));
        assertEquals("6", text(activity, R.id.tv_toayat));
        assertEquals("5", text(activity, R.id.tv_current_ayat));

        // Picking the surah that is already shown is ignored, so the audio started here keeps
        // playing and Pause stays visible.
        play(activity);
        activity.findViewById(R.id.tv_fromsurah).performClick();
        pick(popup("Surah Mulai", null), "1. Al Fatihah");
        assertTrue("choosing the shown surah changes nothing", shown(activity, R.id.bPause));
    }

    /**
     * Copies the adapter entries in order, so a whole popup list can be compared at once.
     */
    private static List<Object> items(ListAdapter adapter) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    @Test
    public void playLoadsDownloadsPausesResumesAndStops() {
        BysurahActivity activity = openFromLauncher();
        activity.findViewById(R.id.tv_fromayat).performClick();
        // Starting at ayat 3 makes the first fetch the file 001003.mp3, which must be downloaded
        // and non-empty; the whole surah's ayat text is cached under surah_json_1.
        pick(popup("Ayat Mulai", null), "3");
        play(activity);

        File file = new File(audio, "Alafasy_128kbps/001003.mp3");
        assertEquals("3", text(activity, R.id.tv_current_ayat));
        assertEquals("الفاتحة ٣", text(activity, R.id.tv_ayat_arabic));
        assertEquals("Pembukaan, ayat 3", text(activity, R.id.tv_translation));
        assertEquals(file.getAbsolutePath(), Host.audio2Binder.getAudioFileUrl());
        assertTrue(file.length() > 0);
        assertTrue(db.getValueFromKey("surah_json_1").contains("\"aya_number\":7"));

        // After one second the clock reads 00:01 and progress is about a third of the track: 33,
        // within 2.
        Host.play(1000);
        assertEquals("00:01", text(activity, R.id.tvCurrentDuration));
        assertEquals(33, Host.audio2Binder.getAudioProgress(), 2);
        // While paused, more play time leaves the position unchanged; resuming adds about 500 ms
        // on top of it, within 100.
        activity.findViewById(R.id.bPause).performClick();
        int pausedAt = Host.audio2Binder.getCurrentAudioPosition();
        Host.play(1000);
        assertEquals(pausedAt, Host.audio2Binder.getCurrentAudioPosition());
        activity.findViewById(R.id.bPlay).performClick();
        Host.play(500);
        assertEquals(pausedAt + 500, Host.audio2Binder.getCurrentAudioPosition(), 100);

        // Next waits for the following ayat's audio before Pause shows again. Stop then returns to
        // the range start (ayat 3) and zeroes the clock, and playing again reuses the cached file
        // for that ayat.
        activity.nextAyat(null);
        assertTrue(Host.waitFor(() -> text(activity, R.id.tv_current_ayat).equals("4") && shown(activity, R.id.bPause)));
        activity.clickStopAudio(null);
        assertTrue(shown(activity, R.id.bPlay));
        assertEquals("3", text(activity, R.id.tv_current_ayat));
        assertEquals("00:00", text(activity, R.id.tvCurrentDuration));
        play(activity);
        assertEquals(file.getAbsolutePath(), Host.audio2Binder.getAudioFileUrl());
    }

    @Test
    public void continuousPlayRepeatsAyatCrossesSurahsAndRepeatsRange() {
        BysurahActivity activity = openFromLauncher();
        // The range runs from 1:6 to 2:2, across the surah boundary, with one extra play of each
        // ayat and one extra pass of the range.
        activity.findViewById(R.id.tv_tosurah).performClick();
        pick(popup("Surah Sampai", null), "2. Al Baqarah");
        activity.findViewById(R.id.tv_fromayat).performClick();
        pick(popup("Ayat Mulai", null), "6");
        activity.findViewById(R.id.tv_toayat).performClick();
        pick(popup("Ayat Sampai", null), "2");
        activity.clickRepeatAyat(null);
        pick(popup("Repeat for Ayat", null), "1");
        activity.clickRepeatRange(null);
        pick(popup("Repeat for Range", null), "1");

        play(activity);
        List<String> played = new ArrayList<>(Arrays.asList(playing(activity)));
        // One pass plays each of the four ayat twice, which is eight tracks. Repeating the range
        // doubles that to sixteen, and the first one is recorded before the loop.
        List<String> once = Arrays.asList("1:6", "1:6", "1:7", "1:7", "2:1", "2:1", "2:2", "2:2");
        List<String> expected = new ArrayList<>(once);
        expected.addAll(once);
        // Each Host.play of one track length finishes the current track; the label read once Pause
        // shows again is the track that follows.
        while (played.size() < expected.size()) {
            Host.play(Host.TRACK_MS);
            assertTrue(played.toString(), Host.waitFor(() -> shown(activity, R.id.bPause)));
            played.add(playing(activity));
        }
        assertEquals(expected, played);

        // After the sixteenth track playback stops, the player rests at the range start 1:6, and
        // the range repeat counter reads 0.
        Host.play(Host.TRACK_MS);
        assertTrue(Host.waitFor(() -> shown(activity, R.id.bPlay)));
        assertEquals("1:6", playing(activity));
        assertEquals("0", text(activity, R.id.tvRepeatRange));
    }

    @Test
    public void prevNextRepeatAndReciterChoice() {
        BysurahActivity activity = openFromLauncher();
        // With the range limited to ayat 1 to 3, prev and next stay inside it; prev at ayat 1
        // stays at 1.
        activity.findViewById(R.id.tv_toayat).performClick();
        pick(popup("Ayat Sampai", null), "3");
        play(activity);

        activity.prevAyat(null);
        assertEquals("1", text(activity, R.id.tv_current_ayat));
        activity.nextAyat(null);
        assertTrue(Host.waitFor(() -> text(activity, R.id.tv_current_ayat).equals("2") && shown(activity, R.id.bPause)));
        activity.prevAyat(null);
        assertEquals("1", text(activity, R.id.tv_current_ayat));

        // Repeat counts are stored in SessionManager, for example under repeat_for_ayat, and shown
        // on their labels.
        activity.findViewById(R.id.tvRepeatAyat).performClick();
        pick(popup("Repeat for Ayat", null), "2");
        activity.findViewById(R.id.tvRepeatRange).performClick();
        pick(popup("Repeat for Range", null), "3");
        assertEquals(2, new SessionManager(activity).getSessionInt("repeat_for_ayat", 0));
        assertEquals("2", text(activity, R.id.tvRepeatAyat));
        assertEquals("3", text(activity, R.id.tvRepeatRange));

        // The reciter choice is stored as a zero-based index, 2 for the third list entry. The
        // current ayat is then fetched again into the new reciter's own subfolder.
        activity.findViewById(R.id.tvSyech).performClick();
        pick(popup("Select Reciter", "Mohamed"), "3. Mohamed Siddiq El-Minshawi");
        assertEquals(2, new SessionManager(activity).getSessionInt("reciter_id_selected", 0));
        assertEquals("Minshawi", text(activity, R.id.tvSyech));
        File file = new File(audio, "Minshawy_Murattal_128kbps/001001.mp3");
        assertTrue(Host.waitFor(() -> file.getAbsolutePath().equals(Host.audio2Binder.getAudioFileUrl())));
    }

    @Test
    public void failedDownloadStepsBackAndPathOutsideFilesIsRefused() throws Exception {
        // The reciter list is replaced before the player opens. The test caches ayat 1 for the
        // first entry, but its ayat 2 can't be downloaded; the second entry's subfolder climbs two
        // levels up.
        db.insertKeyvalueInternal("reciters_json", "{\"reciters\":["
                + "{\"subfolder\":\"Unknown_32kbps\",\"name\":\"Unknown\",\"sort_name\":\"Unknown\",\"bitrate\":\"32kbps\"},"
                + "{\"subfolder\":\"../../outside\",\"name\":\"Outside\",\"sort_name\":\"Outside\",\"bitrate\":\"32kbps\"}]}", "");
        Ui.cacheAudio("Unknown_32kbps", "001001");
        BysurahActivity activity = openFromLauncher();
        play(activity);

        // The one-element array lets the lambda remember that the loading label was seen at least
        // once, so the wait ends only after the label has appeared and then hidden again.
        boolean[] loading = {false};
        activity.nextAyat(null);
        assertTrue(Host.waitFor(() -> (loading[0] |= shown(activity, R.id.tvLoading)) && !shown(activity, R.id.tvLoading)));
        // A failed download shows the internet warning with a bracketed suffix, steps back to ayat
        // 1 and leaves no file for ayat 2.
        assertEquals(activity.getString(R.string.info_warning_internet) + " [02]", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(activity, R.id.tv_current_ayat));
        assertFalse(new File(audio, "Unknown_32kbps/001002.mp3").exists());

        // Choosing the reciter whose subfolder leads outside filesDir shows the general warning
        // and creates no folder beside the files directory.
        activity.findViewById(R.id.tvSyech).performClick();
        pick(popup("Select Reciter", null), "2. Outside");
        assertEquals(activity.getString(R.string.info_warning), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(activity.getFilesDir().getParentFile(), "outside").exists());
    }

    @Test
    public void surahChosenWhileAyatLoadKeepsEachSurahUnderItsOwnKey() {
        BysurahActivity activity = openFromLauncher();
        // Play is pressed without waiting, so the surah change arrives while surah 1's text is
        // still loading. The late answer must land under surah_json_1, not under the newly chosen
        // surah's key.
        activity.findViewById(R.id.bPlay).performClick();
        activity.findViewById(R.id.tv_fromsurah).performClick();
        pick(popup("Surah Mulai", null), "2. Al Baqarah");

        assertTrue(Host.waitFor(() -> db.getValueFromKey("surah_json_1").contains("\"sura_id\":1")));
        assertEquals("", db.getValueFromKey("surah_json_2"));
        // The new surah shows as current but stays stopped. Play then fetches surah 2 and caches
        // it under its own key.
        assertEquals("2. Al-Baqarah", text(activity, R.id.tv_current_surah));
        assertTrue(shown(activity, R.id.bPlay));
        play(activity);
        assertEquals("2:1", playing(activity));
        assertTrue(db.getValueFromKey("surah_json_2").contains("\"sura_id\":2"));
    }

    @Test
    public void nextAndReciterChoiceBeforeAyatLoadWaitForPlay() {
        BysurahActivity activity = openFromLauncher();
        // Before any ayat is loaded, next leaves the current ayat at 1 and a reciter pick only
        // changes the label; the first play then starts 1:1 from the newly picked reciter's
        // folder.
        activity.nextAyat(null);
        assertEquals("1", text(activity, R.id.tv_current_ayat));
        activity.findViewById(R.id.tvSyech).performClick();
        pick(popup("Select Reciter", null), "2. Mahmoud Khalil Al-Husary");
        assertEquals("Husary", text(activity, R.id.tvSyech));

        play(activity);
        assertEquals("1:1", playing(activity));
        assertEquals(new File(audio, "Husary_64kbps/001001.mp3").getAbsolutePath(), Host.audio2Binder.getAudioFileUrl());
    }

    @Test
    public void offlineWithoutIndexPlayAndAyatPopupsDoNothing() throws IOException {
        // With the server stopped and nothing cached, the activity is built directly. Play and
        // both ayat popups do nothing, no popup window opens and Play stays shown; the finally
        // block restarts the server for later tests.
        KemenagServer.stop();
        try {
            BysurahActivity activity = Robolectric.buildActivity(BysurahActivity.class).setup().get();
            activity.findViewById(R.id.bPlay).performClick();
            activity.findViewById(R.id.tv_fromayat).performClick();
            activity.findViewById(R.id.tv_toayat).performClick();
            assertTrue(shown(activity, R.id.bPlay));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        } finally {
            KemenagServer.start();
        }
    }

    @Test
    public void unreadableAudioIsNotStarted() throws IOException {
        // The cached ayat 1 file can't be opened as audio. The screen still switches to Pause, but
        // two track lengths later the ayat hasn't advanced, the duration stays 0 and resuming
        // doesn't move the position.
        Ui.cacheUnreadableAudio("Alafasy_128kbps", "001001");
        BysurahActivity activity = openFromLauncher();
        activity.findViewById(R.id.bPlay).performClick();
        assertTrue(Host.waitFor(() -> shown(activity, R.id.bPause)));

        Host.play(2 * Host.TRACK_MS);
        assertEquals("1:1", playing(activity));
        assertEquals(0, Host.audio2Binder.getTotalAudioDuration());
        activity.findViewById(R.id.bPause).performClick();
        activity.findViewById(R.id.bPlay).performClick();
        assertEquals(0, Host.audio2Binder.getCurrentAudioPosition());
    }
}
