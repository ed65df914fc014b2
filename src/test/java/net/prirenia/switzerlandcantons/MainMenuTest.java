/*
 * Drives the main menu in Robolectric against the app's real database and preference file, reached
 * through TestSupport helpers. Each test seeds guessed flags, saved states, coins or the last
 * start day, then starts or resumes the menu and reads its labels, dialogs, toasts and started
 * intents. Robolectric keeps every shown dialog and a queue of started intents for the whole test,
 * so later checks count or pop what earlier steps left behind.
 */
package net.prirenia.switzerlandcantons;

import static net.prirenia.switzerlandcantons.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private static final String COINS = IConst.USER_COINS_BALANCE, DAY = IConst.USER_DATE_OF_LAST_GAME_START;

    @Test
    public void progressAndCoinsAreReloadedOnResume() {
        // Kept as a controller, not just the activity, so the same instance can be sent back
        // through its lifecycle after the data changes.
        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity m = menu.get();
        assertEquals("0/130", text(m, R.id.currentNumberOfGuessedQuestionsInGameTextView));

        sql("update Canton set c_is_guessed_state_name_by_map = 1 where c_id <= 20");
        sql("update Canton set c_is_guessed_state_name_by_post_code = 1 where c_id <= 20");
        prefs().edit().putInt(COINS, 777).apply();
        // The edits happen while the menu is already on screen, so the new figures after stop,
        // restart and resume show they are re-read on resume, not only on create.
        menu.pause().stop().restart().start().resume();

        // 20 rows with two guessed columns each: 20 × 2 = 40 guessed questions.
        assertEquals("40/130", text(m, R.id.currentNumberOfGuessedQuestionsInGameTextView));
        assertEquals("30%", text(m, R.id.percentageOfGuessedQuestionsInGameTextView)); // 4000/130 truncated
        // The bar gets the same truncated percentage as the label, 30 and not 31.
        assertEquals(30, ((ProgressBar) m.findViewById(R.id.numberOfGuessedQuestionsInGameProgressBar)).getProgress());
        // Exactly the stored 777: the first start already recorded today, so resuming adds no
        // second bonus.
        assertEquals("777", text(m, R.id.currentCoinsBalanceTextView));
    }

    @Test
    public void dailyBonusIsPaidOnceADayWithCongratulations() {
        start(MainMenuActivity.class);
        Dialog bonus = ShadowDialog.getLatestDialog();
        assertTrue(bonus.isShowing());
        assertEquals("Congratulations!", text(bonus.getWindow().getDecorView(), R.id.informationDialogTitleTextView));
        assertEquals("You have received the daily bonus of 50 coins!", text(bonus.getWindow().getDecorView(), R.id.informationDialogTextTextView));
        bonus.findViewById(R.id.informationDialogCloseButton).performClick();
        assertFalse(bonus.isShowing());
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // The start stores today as Calendar's day of year.
        assertEquals(today, prefs().getInt(DAY, -1));

        MainMenuActivity sameDay = start(MainMenuActivity.class);
        assertEquals("250", text(sameDay, R.id.currentCoinsBalanceTextView));
        // Same day: no new dialog joins the one already shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // A stored day other than today (yesterday, or day 2 when today is day 1, so the value
        // stays a real day of year) makes the next start a new day; with 100 coins the payment
        // shows as 100 + 50 = 150.
        prefs().edit().putInt(DAY, today == 1 ? 2 : today - 1).putInt(COINS, 100).apply();
        MainMenuActivity nextDay = start(MainMenuActivity.class);
        assertEquals("150", text(nextDay, R.id.currentCoinsBalanceTextView));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void changedLanguageEmptiesEverySavedStateButKeepsGuessedFlags() {
        start(MainMenuActivity.class);
        assertEquals("en", prefs().getString(IConst.USER_CURRENT_GAME_LANGUAGE, null));
        for (String mode : MODES) {
            sql("update Canton set c_is_guessed_" + mode + " = 1, c_current_game_state_" + mode + " = 'saved' where c_id = 3");
        }
        start(MainMenuActivity.class); // same language: states kept
        // SQLite's || joins the five state columns before != compares, so a row counts when any
        // mode has a saved state; only canton 3 does.
        String states = "select count(*) from Canton where c_current_game_state_" + String.join(" || c_current_game_state_", MODES) + " != ''";
        assertEquals(1, num(states));

        Locale before = Locale.getDefault();
        // The German default makes the next start see a changed language; the finally block
        // restores the locale for later tests.
        Locale.setDefault(Locale.GERMAN);
        try {
            MainMenuActivity m = start(MainMenuActivity.class);
            assertEquals("de", prefs().getString(IConst.USER_CURRENT_GAME_LANGUAGE, null));
            assertEquals(0, num(states));
            // Flags survive: one canton guessed in five modes is 5 of the 130 questions.
            assertEquals("5/130", text(m, R.id.currentNumberOfGuessedQuestionsInGameTextView));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void highRatingOpensStorePageOrWebPageWithoutStore() throws Exception {
        MainMenuActivity m = start(MainMenuActivity.class);
        click(m, R.id.rateImageButton);
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.rankDialogButton).performClick(); // starts at 5 stars
        Intent store = next(m);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=net.prirenia.switzerlandcantons", store.getDataString());
        assertFalse(rate.isShowing());

        // Once market: links cannot be resolved, the rating falls back to the web page, and 4
        // stars still counts as a high rating.
        onlyBrowserInstalled();
        click(m, R.id.rateImageButton);
        rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.dialogRatingBar)).setRating(4);
        rate.findViewById(R.id.rankDialogButton).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=net.prirenia.switzerlandcantons", next(m).getDataString());
    }

    @Test
    public void lowRatingOnlyThanks() {
        MainMenuActivity m = start(MainMenuActivity.class);
        click(m, R.id.rateImageButton);
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.dialogRatingBar)).setRating(3);
        rate.findViewById(R.id.rankDialogButton).performClick();
        assertEquals("Thanks for your rating!", ShadowToast.getTextOfLatestToast());
        // next returns null when nothing was started, so 3 stars opens no page.
        assertNull(next(m));
        assertFalse(rate.isShowing());
    }

    @Test
    public void otherAppsLogoAndNameOpenThatAppsStorePage() throws Exception {
        MainMenuActivity m = start(MainMenuActivity.class);
        click(m, R.id.otherAppsButton);
        Dialog apps = ShadowDialog.getLatestDialog();
        // The apps dialog stays open, so several entries can be tapped in a row; logo and name
        // both open the store.
        apps.findViewById(R.id.carLogoQuizAppLogoImageView).performClick();
        assertEquals("market://details?id=net.prirenia.carlogoquiz", next(m).getDataString());
        apps.findViewById(R.id.footballClubsQuizAppNameTextView).performClick();
        assertEquals("market://details?id=net.prirenia.footballclubsquiz", next(m).getDataString());

        onlyBrowserInstalled();
        apps.findViewById(R.id.movieQuizAppNameTextView).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=net.prirenia.moviequiz", next(m).getDataString());
    }
}
