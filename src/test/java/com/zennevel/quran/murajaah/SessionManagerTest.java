/*
 * Checks that SessionManager returns the given default for unset keys, that a new instance on the
 * same application reads values written through another, and that unsetSessionString removes a
 * key, even one stored as an int.
 */
package com.zennevel.quran.murajaah;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Test
    public void valuesAreKeptUntilUnset() {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertEquals("none", session.getSessionString("name", "none"));
        assertEquals(-1, session.getSessionInt("reciter_id_selected", -1));

        session.setSessionString("name", "value");
        session.setSessionInt("reciter_id_selected", 2);
        SessionManager again = new SessionManager(RuntimeEnvironment.getApplication());
        assertEquals("value", again.getSessionString("name", "none"));
        assertEquals(2, again.getSessionInt("reciter_id_selected", -1));

        // Unsetting through the second instance is seen by the first, so both instances read the
        // same store.
        again.unsetSessionString("reciter_id_selected");
        assertEquals(-1, session.getSessionInt("reciter_id_selected", -1));
    }
}
