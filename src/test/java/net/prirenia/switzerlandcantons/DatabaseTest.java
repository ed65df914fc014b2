/*
 * Robolectric tests for the game's SQLite data: the copy made from the packaged asset on first
 * open, the carry-over of progress from an older database file, and the choice of game language
 * together with its per-language columns. The first two tests work through raw SQL on the files.
 * The last test changes the default Locale and restores it afterwards.
 */
package net.prirenia.switzerlandcantons;

import static net.prirenia.switzerlandcantons.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void assetDatabaseIsCopiedOnFirstUse() {
        File copy = app().getDatabasePath(DB);
        // No copy exists yet, so the assertion after openDataBase shows that this call creates it.
        assertFalse(copy.exists());
        SQLiteDatabase db = new ExternalDbOpenHelper(app(), DB).openDataBase();
        assertTrue(copy.exists());
        for (String mode : MODES) { // each mode numbers the 26 cantons 1..26, each number once
            try (Cursor c = db.rawQuery("select count(*), count(distinct c_number_in_quiz_" + mode + "), min(c_number_in_quiz_" + mode
                    + "), max(c_number_in_quiz_" + mode + "), sum(c_is_guessed_" + mode + ") from Canton", null)) {
                c.moveToFirst();
                // The five results are joined into one string, so a failing mode shows all of them
                // at once. They are row count, distinct quiz numbers, lowest, highest and guessed
                // total, expected to be 26, 26, 1, 26 and 0.
                assertEquals(mode, "26 26 1 26 0", c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getInt(3) + " " + c.getInt(4));
            }
        }
        db.close();
    }

    @Test
    public void progressIsCarriedOverFromTheOlderDatabase() {
        // The older file is built by hand. It has only the id and, for each mode, a guessed flag
        // and a saved-state text column.
        File old = app().getDatabasePath(IConst.PREVIOUS_DB_NAMES[0]);
        old.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null)) {
            StringBuilder columns = new StringBuilder("c_id integer primary key");
            for (String mode : MODES) columns.append(", c_is_guessed_").append(mode).append(" integer default 0, c_current_game_state_").append(mode).append(" text");
            db.execSQL("create table Canton (" + columns + ")");
            for (int id = 1; id <= 26; id++) db.execSQL("insert into Canton (c_id) values (" + id + ")");
            db.execSQL("update Canton set c_is_guessed_state_name_by_map = 1, c_current_game_state_state_name_by_map = 'A#B###map' where c_id = 2");
            db.execSQL("update Canton set c_is_guessed_state_name_by_post_code = 1 where c_id = 26");
            db.execSQL("update Canton set c_current_game_state_capital_name_by_flag = 'flag state' where c_id = 7");
        }

        MainMenuActivity menu = start(MainMenuActivity.class);
        // Two answers were guessed in the old file. The total is 26 cantons times the mode count,
        // and the expected 130 puts that count at five.
        assertEquals("2/130", text(menu, R.id.currentNumberOfGuessedQuestionsInGameTextView));
        assertEquals(1, num("select c_is_guessed_state_name_by_map from Canton where c_id = 2"));
        assertEquals(1, num("select c_is_guessed_state_name_by_post_code from Canton where c_id = 26"));
        assertEquals("A#B###map", str("select c_current_game_state_state_name_by_map from Canton where c_id = 2"));
        assertEquals("flag state", str("select c_current_game_state_capital_name_by_flag from Canton where c_id = 7"));
        // In SQLite, || with a NULL gives NULL, so a row counts only when every state column holds
        // text and their join is not empty. Expecting 2 means only cantons 2 and 7 carry state.
        assertEquals(2, num("select count(*) from Canton where c_current_game_state_" + String.join(" || c_current_game_state_", MODES) + " != ''"));
    }

    @Test
    public void gameLanguageFallsBackToRussianOrEnglishAndHasItsColumns() {
        Locale before = Locale.getDefault();
        // Ukrainian, Belarusian, Kazakh and Uzbek must fall back to ru, Chinese and Greek to en,
        // and every other listed code must keep itself.
        String[][] cases = {{"uk", "ru"}, {"be", "ru"}, {"kk", "ru"}, {"uz", "ru"}, {"zh", "en"}, {"el", "en"}, {"de", "de"},
                {"ru", "ru"}, {"fr", "fr"}, {"it", "it"}, {"es", "es"}, {"pt", "pt"}, {"tr", "tr"}, {"sv", "sv"}, {"nl", "nl"},
                {"pl", "pl"}, {"cs", "cs"}, {"ro", "ro"}, {"hu", "hu"}, {"ja", "ja"}, {"ko", "ko"}, {"en", "en"}};
        try {
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0]));
                String language = Game.getLanguage();
                assertEquals(c[0], c[1], language);
                // the screens read these columns for the game language
                assertFalse(c[0], str("select c_name_" + language + " || c_capital_" + language + " || c_languages_" + language
                        + " from Canton where c_id = 1").isEmpty());
            }
        } finally {
            // The default Locale is process-wide, so it is put back even when an assertion fails.
            Locale.setDefault(before);
        }
    }
}
