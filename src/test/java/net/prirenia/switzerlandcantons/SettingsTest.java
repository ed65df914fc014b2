/*
 * Checks the settings screen by tapping rows of its preference list and answering the dialogs they
 * open, then reading both preference files, the database and the sounds the app plays. Sounds are
 * observed through Robolectric's media player shadows, so listenForSounds must run before any
 * screen starts for every player to be recorded. idle advances the paused main looper so taps,
 * dialogs and preference writes settle before the assertions.
 */
package net.prirenia.switzerlandcantons;

import static net.prirenia.switzerlandcantons.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Shadows of every player created during one test, in creation order.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    private void listenForSounds() {
        // Every source gets media info with a 100 ms duration and no preparation delay, so the
        // shadow player accepts any sound resource.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 100 ms of virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the settings row at the position, as a finger on the preference list does. */
    private static PreferenceFragment tapSetting(SettingsActivity settings, int position) {
        idle();
        // The preference fragment fills the activity's content view; its rows are the settings in
        // order, 0 the sound mode and 1 clearing progress.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // The preference screen receives row taps as list item clicks, so this opens that row's
        // dialog.
        list.performItemClick(null, position, position);
        idle(); // the dialog it opens is laid out
        return fragment;
    }

    @Test
    public void soundSettingOffMutesTheButtons() {
        listenForSounds();
        SettingsActivity settings = start(SettingsActivity.class);
        PreferenceFragment fragment = tapSetting(settings, 0);
        ListPreference sound = (ListPreference) fragment.findPreference("pref_soundMode");
        assertEquals("On", sound.getSummary().toString());
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        choices.getListView().performItemClick(null, 1, 1); // "Off"
        idle();

        // The sound mode lives in the default shared preferences, apart from the app's own file
        // that prefs() reads.
        assertEquals("sound_off", PreferenceManager.getDefaultSharedPreferences(app()).getString("pref_soundMode", null));
        assertEquals("Off", sound.getSummary().toString());
        click(start(MainMenuActivity.class), R.id.playButton);
        // With sound off, pressing a button does not even create a media player.
        assertEquals(0, players.size());
    }

    @Test
    public void clearAllProgressOnlyAfterYes() {
        for (String mode : MODES) {
            sql("update Canton set c_is_guessed_" + mode + " = 1, c_current_game_state_" + mode + " = 'saved' where c_id <= 3");
        }
        prefs().edit().putInt(IConst.USER_COINS_BALANCE, 999).putInt(IConst.USER_DATE_OF_LAST_GAME_START, 77).apply();
        // Counts cantons with any guessed flag (+ sums the five flags) or any saved state (||
        // joins them); the three seeded rows give 3.
        String progress = "select count(*) from Canton where c_is_guessed_" + String.join(" + c_is_guessed_", MODES)
                + " > 0 or c_current_game_state_" + String.join(" || c_current_game_state_", MODES) + " != ''";
        SettingsActivity settings = start(SettingsActivity.class);

        tapSetting(settings, 1);
        // The confirmation is an AndroidX dialog, unlike the framework list dialog of the sound
        // setting, so the cast must match.
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, num(progress));
        assertEquals(999, prefs().getInt(IConst.USER_COINS_BALANCE, 0));

        tapSetting(settings, 1);
        confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, num(progress));
        // Yes resets coins to 200 and the day to -1, which matches no day of year, so the next
        // menu start adds the bonus: 200 + 50 = 250.
        assertEquals(200, prefs().getInt(IConst.USER_COINS_BALANCE, 0));
        assertEquals(-1, prefs().getInt(IConst.USER_DATE_OF_LAST_GAME_START, 0));
        assertEquals("Cleared", ShadowToast.getTextOfLatestToast());
        // The reset day brings the daily bonus back on the next start.
        assertEquals("250", text(start(MainMenuActivity.class), R.id.currentCoinsBalanceTextView));
    }

    @Test
    public void clickRightAndWrongSoundsPlayInTheDefaultSoundMode() {
        listenForSounds();
        // Static game mode read by the game screen, set before it starts.
        Game.mainMode = MainGameMode.STATE_NAME_BY_MAP;
        GuessImageByLetterActivity guess = start(GuessImageByLetterActivity.class, IConst.QUESTION_NUMBER, "1");
        click(guess, R.id.previousQuestionImageButton); // no question 0: wrong sound
        click(guess, R.id.openFullAnswerHintImageButton); // click sound, then the hint dialog
        ShadowDialog.getLatestDialog().findViewById(R.id.hintConfirmationButton).performClick(); // click, right

        // One player per sound, in this creation order; four players means no other sound was
        // created.
        int[] expected = {R.raw.wrong, R.raw.click, R.raw.click, R.raw.right};
        assertEquals(expected.length, players.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], players.get(i).getSourceResId());
            assertTrue(players.get(i).isReallyPlaying());
        }
    }
}
