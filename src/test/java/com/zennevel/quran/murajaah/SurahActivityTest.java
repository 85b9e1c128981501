/*
 * Tests SurahActivity, the single-surah player opened from an index card, under Robolectric with
 * KemenagServer and Host started before each test. Helpers open the surah from IndexActivity once
 * the reciters are cached. When playback is needed they also wait until Host.audioBinder reports a
 * nonzero duration, since the screen starts its first ayat without a click. Host.play grants play
 * time, and playOn turns whole tracks of it into the list of ayat that followed. The tests cover
 * cached ayat text and audio, failed or unreadable downloads, pause and seek, range steps,
 * repeats, reciter choice and unbinding on destroy.
 */
package com.zennevel.quran.murajaah;

import static com.zennevel.quran.murajaah.Ui.pick;
import static com.zennevel.quran.murajaah.Ui.popup;
import static com.zennevel.quran.murajaah.Ui.shown;
import static com.zennevel.quran.murajaah.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;
import kemenag.KemenagServer;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SurahActivityTest {
    /**
     * File names of Al-Fatihah's seven ayat, surah 001 with ayat 001 to 007; the tests that move
     * through the whole surah cache them before opening.
     */
    private static final String[] FATIHAH = {"001001", "001002", "001003", "001004", "001005", "001006", "001007"};

    private DbHelper db;
    private File audio;

    @Before
    public void setUp() throws Exception {
        Host.start();
        db = new DbHelper(RuntimeEnvironment.getApplication());
        audio = new File(RuntimeEnvironment.getApplication().getFilesDir(), "audio");
    }

    /** Opens the surah from its card on the index, once the index has cached the reciters. */
    private ActivityController<SurahActivity> surahFromIndex(int card) {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        RecyclerView list = index.findViewById(R.id.rv_index);
        // Waits for both the card and the cached reciters, because the surah screen takes its
        // reciter from reciters_json.
        assertTrue(Host.waitFor(() -> list.getChildCount() > card && !db.getValueFromKey("reciters_json").equals("")));
        list.getChildAt(card).performClick();
        Intent started = shadowOf(index).getNextStartedActivity();
        return Robolectric.buildActivity(SurahActivity.class, started).setup();
    }

    /** Opens the surah from the index and waits until its first ayat plays. */
    private ActivityController<SurahActivity> openFromIndex(int card) {
        ActivityController<SurahActivity> surah = surahFromIndex(card);
        assertTrue(Host.waitFor(() -> Host.audioBinder.getTotalAudioDuration() > 0));
        return surah;
    }

    /** The ayat numbers that play on, one track after another, until playback stops. */
    private List<String> playOn(SurahActivity activity) {
        List<String> played = new ArrayList<>();
        // Runs at most 20 tracks. After each whole track, a shown Pause means the next ayat
        // started and its number is recorded, while a shown Play ends the list; the ayat already
        // playing at the start isn't included.
        for (int track = 0; track < 20; track++) {
            Host.play(Host.TRACK_MS);
            if (!shown(activity, R.id.bPause)) {
                return played;
            }
            played.add(text(activity, R.id.tv_current_ayat));
        }
        throw new AssertionError("still playing: " + played);
    }

    @Test
    public void opensLoadsFirstAyatDownloadsAndPlaysThenReusesCache() throws Exception {
        ActivityController<SurahActivity> controller = openFromIndex(0);
        SurahActivity activity = controller.get();
        File file = new File(audio, "Alafasy_128kbps/001001.mp3");

        // The title joins the Latin and Arabic names. The range is the whole surah, ayat 1 is
        // current, its audio is downloaded and the surah text is cached under surah_json_1.
        assertEquals("Al-Fatihah (الفاتحة)", activity.getTitle());
        assertEquals("1", text(activity, R.id.tv_fromayat));
        assertEquals("7", text(activity, R.id.tv_toayat));
        assertEquals("Alafasy", text(activity, R.id.tvSyech));
        assertEquals("1", text(activity, R.id.tv_current_ayat));
        assertEquals("الفاتحة ١", text(activity, R.id.tv_ayat_arabic));
        assertEquals("Pembukaan, ayat 1", text(activity, R.id.tv_translation));
        assertTrue(file.length() > 0);
        assertEquals(file.getAbsolutePath(), Host.audioBinder.getAudioFileUrl());
        // The total duration reads 00:03, the length of the track that was fetched.
        assertEquals("00:03", text(activity, R.id.tvTotalDuration));
        assertTrue(db.getValueFromKey("surah_json_1").contains("\"aya_number\":7"));
        controller.destroy();

        // After the first screen is destroyed, a second open with the server stopped still shows
        // ayat 1 and plays the same file, both from cache.
        KemenagServer.stop();
        try {
            activity = openFromIndex(0).get();
            assertEquals("الفاتحة ١", text(activity, R.id.tv_ayat_arabic));
            assertEquals(file.getAbsolutePath(), Host.audioBinder.getAudioFileUrl());
        } finally {
            KemenagServer.start();
        }
    }

    @Test
    public void failedDownloadLeavesNoAudio() {
        // The only reciter has a subfolder whose audio the server can't supply, so the download
        // fails.
        db.insertKeyvalueInternal("reciters_json", "{\"reciters\":[{\"subfolder\":\"Unknown_32kbps\","
                + "\"name\":\"Unknown\",\"sort_name\":\"Unknown\",\"bitrate\":\"32kbps\"}]}", "");
        SurahActivity activity = surahFromIndex(0).get();

        // The download's temporary file is made when it starts and deleted when it fails.
        File cache = activity.getCacheDir();
        // The ayat text still loads. The wait also needs no temp_ file left in the cache
        // directory, and afterwards nothing plays and no file exists under the audio folder.
        assertTrue(Host.waitFor(() -> text(activity, R.id.tv_ayat_arabic).equals("الفاتحة ١")
                && cache.list((folder, name) -> name.startsWith("temp_")).length == 0));
        assertEquals(0, Host.audioBinder.getTotalAudioDuration());
        assertEquals(0, FileUtils.listFiles(audio, null, true).size());
    }

    @Test
    public void playPauseResumeAndSeek() {
        SurahActivity activity = openFromIndex(0).get();
        SeekBar seekBar = activity.findViewById(R.id.seekbar_surah);
        assertTrue(shown(activity, R.id.bPause));
        assertFalse(shown(activity, R.id.bPlay));

        // One second in, the clock reads 00:01, the seek bar reads 1000 ms and progress is about a
        // third of the three-second track: 33, within 2.
        Host.play(1000);
        assertEquals("00:01", text(activity, R.id.tvCurrentDuration));
        assertEquals(1000, seekBar.getProgress());
        assertEquals(33, Host.audioBinder.getAudioProgress(), 2);

        activity.findViewById(R.id.bPause).performClick();
        assertTrue(shown(activity, R.id.bPlay));
        assertFalse(shown(activity, R.id.bPause));
        int pausedAt = Host.audioBinder.getCurrentAudioPosition();
        Host.play(1000);
        assertEquals(pausedAt, Host.audioBinder.getCurrentAudioPosition());

        // Resuming continues from the paused position, and another second adds about 1000 ms,
        // within 100.
        activity.findViewById(R.id.bPlay).performClick();
        assertTrue(shown(activity, R.id.bPause));
        Host.play(1000);
        assertEquals(pausedAt + 1000, Host.audioBinder.getCurrentAudioPosition(), 100);

        // A user seek to 500 ms moves the player there; the clock shows 00:00 because 500 ms is
        // less than one whole second.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        assertTrue(Host.waitFor(() -> Host.audioBinder.getCurrentAudioPosition() == 500));
        assertEquals("00:00", text(activity, R.id.tvCurrentDuration));
    }

    @Test
    public void completionRepeatsAyatMovesOnAndRepeatsRange() throws Exception {
        // Caching all seven ayat means moving through the surah needs no downloads.
        Ui.cacheAudio("Alafasy_128kbps", FATIHAH);
        SurahActivity activity = openFromIndex(0).get();
        activity.clickRepeatAyat(null);
        pick(popup("Repeat for Ayat", null), "1");
        activity.clickRepeatRange(null);
        pick(popup("Repeat for Range", null), "1");
        // Five steps move the range start from 1 to 6, and the current ayat follows it.
        for (int step = 0; step < 5; step++) {
            activity.clickStartNext(null);
        }
        assertEquals("6", text(activity, R.id.tv_current_ayat));

        // Ayat 6 is already playing when playOn begins. With one extra play per ayat and one extra
        // range pass, the tracks after it are 6, then 7 twice, then the range again as 6, 6, 7, 7;
        // the range counter ends at 0.
        assertEquals(Arrays.asList("6", "7", "7", "6", "6", "7", "7"), playOn(activity));
        assertEquals("0", text(activity, R.id.tvRepeatRange));
    }

    @Test
    public void rangeStepsPopupsGoToAndPrevNext() throws Exception {
        Ui.cacheAudio("Alafasy_128kbps", FATIHAH);
        SurahActivity activity = openFromIndex(0).get();

        // The range is already 1 to 7, so stepping the start back or the end forward leaves it
        // unchanged.
        activity.clickStartPrev(null);
        activity.clickFinishNext(null);
        assertEquals("1", text(activity, R.id.tv_fromayat));
        assertEquals("7", text(activity, R.id.tv_toayat));

        // Lowering the end to 3 keeps ayat 1 current, since it is still in range.
        activity.findViewById(R.id.tv_toayat).performClick();
        pick(popup("Ayat Sampai", "3"), "3");
        assertEquals("3", text(activity, R.id.tv_toayat));
        assertEquals("1", text(activity, R.id.tv_current_ayat));

        // Stepping the start from 1 three times reaches 4, past the end of 3, so the end and the
        // current ayat are pushed to 4 as well. Stepping the end back to 3 then pulls the start
        // and the current ayat down to 3 and loads 001003.mp3.
        for (int step = 0; step < 3; step++) {
            activity.clickStartNext(null);
        }
        assertEquals("4", text(activity, R.id.tv_fromayat));
        assertEquals("4", text(activity, R.id.tv_toayat));
        assertEquals("4", text(activity, R.id.tv_current_ayat));
        activity.clickFinishPrev(null);
        assertEquals("3", text(activity, R.id.tv_fromayat));
        assertEquals("3", text(activity, R.id.tv_current_ayat));
        assertTrue(Host.audioBinder.getAudioFileUrl().endsWith("001003.mp3"));

        // Moving the start back to 1 leaves the current ayat at 3. The Go to Ayat popup then lists
        // the three ayat of the range 1 to 3.
        activity.findViewById(R.id.tv_fromayat).performClick();
        pick(popup("Ayat Mulai", null), "1");
        assertEquals("1", text(activity, R.id.tv_fromayat));
        assertEquals("3", text(activity, R.id.tv_current_ayat));

        activity.findViewById(R.id.tv_current_ayat).performClick();
        assertEquals(3, popup("Go to Ayat", null).getAdapter().getCount());
        pick(popup("Go to Ayat", null), "2");
        assertEquals("2", text(activity, R.id.tv_current_ayat));

        // From ayat 2, prev twice stops at 1 and next three times stops at 3, the two ends of the
        // range.
        activity.prevAyat(null);
        activity.prevAyat(null);
        assertEquals("1", text(activity, R.id.tv_current_ayat));
        activity.nextAyat(null);
        activity.nextAyat(null);
        activity.nextAyat(null);
        assertEquals("3", text(activity, R.id.tv_current_ayat));
        assertTrue(Host.audioBinder.getAudioFileUrl().endsWith("001003.mp3"));
    }

    @Test
    public void repeatPopupsReciterChoiceAndLeaving() {
        ActivityController<SurahActivity> controller = openFromIndex(0);
        SurahActivity activity = controller.get();
        SessionManager session = new SessionManager(activity);

        // Repeat choices update the labels and the repeat_for_ayat value in SessionManager.
        // Husary, the second reciter, is stored as index 1, and its ayat 1 is downloaded into
        // Husary_64kbps.
        activity.findViewById(R.id.tvRepeatAyat).performClick();
        pick(popup("Repeat for Ayat", null), "3");
        activity.findViewById(R.id.tvRepeatRange).performClick();
        pick(popup("Repeat for Range", "15"), "15");
        assertEquals("3", text(activity, R.id.tvRepeatAyat));
        assertEquals(3, session.getSessionInt("repeat_for_ayat", 0));
        assertEquals("15", text(activity, R.id.tvRepeatRange));

        activity.findViewById(R.id.tvSyech).performClick();
        pick(popup("Select Reciter", "Mahmoud"), "2. Mahmoud Khalil Al-Husary");
        assertEquals(1, session.getSessionInt("reciter_id_selected", 0));
        assertEquals("Husary", text(activity, R.id.tvSyech));
        File file = new File(audio, "Husary_64kbps/001001.mp3");
        assertTrue(Host.waitFor(() -> file.getAbsolutePath().equals(Host.audioBinder.getAudioFileUrl())));
        assertTrue(file.exists());

        // Destroying the screen stops the audio, so the duration reads 0, and unbinds its one
        // service connection.
        controller.destroy();
        assertEquals(0, Host.audioBinder.getTotalAudioDuration());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void cachedAyatWithoutDataIsFetchedOnNextOpen() {
        // A cached surah_json_1 without ayat data leaves the ayat text blank and is deleted, so
        // the next open fetches the surah again and shows ayat 1.
        db.insertKeyvalueInternal("surah_json_1", "{\"status\":\"ok\"}", "");
        SurahActivity activity = surahFromIndex(0).get();
        assertEquals("", text(activity, R.id.tv_ayat_arabic));
        assertEquals("", db.getValueFromKey("surah_json_1"));

        activity = openFromIndex(0).get();
        assertEquals("الفاتحة ١", text(activity, R.id.tv_ayat_arabic));
    }

    @Test
    public void unreadableAudioIsNotStarted() throws IOException {
        // The cached ayat 1 audio can't be opened. Pause still shows, but after two track lengths
        // ayat 1 is still current and the duration is 0, and pausing then resuming leaves the
        // position at 0.
        Ui.cacheUnreadableAudio("Alafasy_128kbps", "001001");
        SurahActivity activity = surahFromIndex(0).get();
        assertTrue(Host.waitFor(() -> shown(activity, R.id.bPause)));

        Host.play(2 * Host.TRACK_MS);
        assertEquals("1", text(activity, R.id.tv_current_ayat));
        assertEquals(0, Host.audioBinder.getTotalAudioDuration());
        activity.findViewById(R.id.bPause).performClick();
        activity.findViewById(R.id.bPlay).performClick();
        assertEquals(0, Host.audioBinder.getCurrentAudioPosition());
    }
}
