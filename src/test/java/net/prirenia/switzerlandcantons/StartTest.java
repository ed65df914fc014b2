/*
 * Follows a first launch: the splash screen starts the main menu and finishes, and the menu built
 * from that same intent shows a fresh game.
 */
package net.prirenia.switzerlandcantons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainMenuWithFreshProgressAndCoins() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The intent is already queued right after setup, so the splash hands over during its own
        // start-up without any looper idling.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
        assertEquals("0/130", ((TextView) menu.findViewById(R.id.currentNumberOfGuessedQuestionsInGameTextView)).getText().toString());
        assertEquals("0%", ((TextView) menu.findViewById(R.id.percentageOfGuessedQuestionsInGameTextView)).getText().toString());
        // 250 already includes the first day's bonus of 50, paid on this first start.
        assertEquals("250", ((TextView) menu.findViewById(R.id.currentCoinsBalanceTextView)).getText().toString());
    }
}
