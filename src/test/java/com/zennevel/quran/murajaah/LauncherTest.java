/*
 * Checks that each launcher button starts its screen: Index starts IndexActivity and Murajaah
 * starts BysurahActivity, each built from the recorded intent and checked by its title. The test
 * then waits until the index shows cards and the player shows a reciter and a current surah.
 */
package com.zennevel.quran.murajaah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensTheIndexAndTheMurajaahPlayer() throws Exception {
        // Host.start is called inside the test because this class has no setup method.
        Host.start();
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();

        launcher.findViewById(R.id.bIndex).performClick();
        Intent index = shadowOf(launcher).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), index.getComponent().getClassName());
        IndexActivity indexActivity = Robolectric.buildActivity(IndexActivity.class, index).setup().get();
        assertEquals("Index", indexActivity.getTitle());

        launcher.findViewById(R.id.bMurajaah).performClick();
        Intent murajaah = shadowOf(launcher).getNextStartedActivity();
        assertEquals(BysurahActivity.class.getName(), murajaah.getComponent().getClassName());
        BysurahActivity bysurah = Robolectric.buildActivity(BysurahActivity.class, murajaah).setup().get();
        assertEquals("Murajaah", bysurah.getTitle());

        // Both screens load from the stand-in; their answers are let in before the test ends.
        RecyclerView cards = indexActivity.findViewById(R.id.rv_index);
        TextView reciter = bysurah.findViewById(R.id.tvSyech);
        TextView surah = bysurah.findViewById(R.id.tv_current_surah);
        assertTrue(Host.waitFor(() -> cards.getChildCount() > 0 && reciter.length() > 0 && surah.length() > 0));
    }
}
