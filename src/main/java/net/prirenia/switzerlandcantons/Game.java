/*
 * Static helpers used across the game. They turn a MainGameMode into the column-name suffix and
 * image folder used in database queries and assets, pick a supported UI language from the device
 * locale, play button sounds, and count guessed rows. The static mainMode field holds the current
 * mode and is read by the getCurrent methods. Per-mode columns are built as a prefix, "_" and the
 * suffix from getMainGameModeString.
 */
package net.prirenia.switzerlandcantons;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import java.util.Locale;

public class Game {
    /**
     * Process-wide current mode. It starts at state-by-map, and any code that changes it changes
     * the result of every getCurrent method.
     */
    public static MainGameMode mainMode = MainGameMode.STATE_NAME_BY_MAP;

    /**
     * The suffix is appended to column prefixes, giving "c_is_guessed_" + "state_name_by_map". The
     * empty default is returned only for a mode without a case. A null mode throws
     * NullPointerException at the switch.
     */
    public static String getMainGameModeString(MainGameMode mode) {
        String mainModeString = "";

        switch(mode) {
            case STATE_NAME_BY_MAP:
                mainModeString = "state_name_by_map";
                break;
            case CAPITAL_NAME_BY_MAP:
                mainModeString = "capital_name_by_map";
                break;
            case STATE_NAME_BY_FLAG:
                mainModeString = "state_name_by_flag";
                break;
            case CAPITAL_NAME_BY_FLAG:
                mainModeString = "capital_name_by_flag";
                break;
            case STATE_NAME_BY_POST_CODE:
                mainModeString = "state_name_by_post_code";
                break;
        }

        return mainModeString;
    }

    public static String getCurrentMainGameModeString() {
        return getMainGameModeString(mainMode);
    }

    /**
     * isGuessed is not used. Post-code mode has no image folder and gets an empty string.
     */
    public static String getMainGameModeImageFolderString(MainGameMode mode, int isGuessed) {
        String mainModeImageFolderString = "";

        switch(mode) {
            case STATE_NAME_BY_MAP:
            case CAPITAL_NAME_BY_MAP:
                mainModeImageFolderString = "maps";
                break;
            case STATE_NAME_BY_FLAG:
            case CAPITAL_NAME_BY_FLAG:
                mainModeImageFolderString = "emblems";
                break;
        }

        return mainModeImageFolderString;
    }

    public static String getCurrentMainGameModeImageFolderString(int isGuessed) {
        return getMainGameModeImageFolderString(mainMode, isGuessed);
    }

    /**
     * Falls back to "en" for any language not listed. Ukrainian, Belarusian, Kazakh and Uzbek
     * devices get "ru". Each code goes through new Locale(...).getLanguage(), so both sides of the
     * comparison pass through the same Locale normalisation.
     */
    public static String getLanguage() {
        String defaultLanguage = "en";
        String currentLanguage = Locale.getDefault().getLanguage();
        if(currentLanguage.equals(new Locale("en").getLanguage())) {
            return defaultLanguage;
        } else if(currentLanguage.equals(new Locale("ru").getLanguage())) {
            return "ru";
        } else if(currentLanguage.equals(new Locale("uk").getLanguage())) {
            return "ru";
        } else if(currentLanguage.equals(new Locale("be").getLanguage())) {
            return "ru";
        } else if(currentLanguage.equals(new Locale("kk").getLanguage())) {
            return "ru";
        } else if(currentLanguage.equals(new Locale("uz").getLanguage())) {
            return "ru";
        } else if(currentLanguage.equals(new Locale("fr").getLanguage())) {
            return "fr";
        } else if(currentLanguage.equals(new Locale("it").getLanguage())) {
            return "it";
        } else if(currentLanguage.equals(new Locale("de").getLanguage())) {
            return "de";
        } else if(currentLanguage.equals(new Locale("es").getLanguage())) {
            return "es";
        } else if(currentLanguage.equals(new Locale("pt").getLanguage())) {
            return "pt";
        } else if(currentLanguage.equals(new Locale("tr").getLanguage())) {
            return "tr";
        } else if(currentLanguage.equals(new Locale("sv").getLanguage())) {
            return "sv";
        } else if(currentLanguage.equals(new Locale("nl").getLanguage())) {
            return "nl";
        } else if(currentLanguage.equals(new Locale("pl").getLanguage())) {
            return "pl";
        } else if(currentLanguage.equals(new Locale("cs").getLanguage())) { // Czech
            return "cs";
        } else if(currentLanguage.equals(new Locale("ro").getLanguage())) {
            return "ro";
        } else if(currentLanguage.equals(new Locale("hu").getLanguage())) {
            return "hu";
        } else if(currentLanguage.equals(new Locale("ja").getLanguage())) {
            return "ja";
        } else if(currentLanguage.equals(new Locale("ko").getLanguage())) {
            return "ko";
        }

        return defaultLanguage;
    }

    /**
     * Plays only when the stored "pref_soundMode" equals the default sound-mode string, and a
     * missing preference counts as that default. Each call creates a new MediaPlayer.
     */
    public static void playButtonSound(SoundType soundType, Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String soundMode = sp.getString("pref_soundMode", context.getString(R.string.default_sound_mode));
        // Any other stored value means the sound is off, so nothing is created.
        if(!soundMode.equals(context.getString(R.string.default_sound_mode))) return;

        try
        {
            MediaPlayer mediaPlayer = null;
            switch(soundType) {
                case CLICK:
                    mediaPlayer = MediaPlayer.create(context, R.raw.click);
                    break;
                case RIGHT:
                    mediaPlayer = MediaPlayer.create(context, R.raw.right);
                    break;
                case WRONG:
                    mediaPlayer = MediaPlayer.create(context, R.raw.wrong);
                    break;
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Frees the player once its sound has finished. Without this, every button
                    // press would keep a player alive.
                    mp.reset();
                    mp.release();
                }
            });
            mediaPlayer.start();

        }
        catch(Exception e)
        {
            // Any exception, including one from a player that was not created, is printed and the
            // sound is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Runs, for example, "select count(*) from Canton where c_is_guessed_state_name_by_map = 1".
     * Rows with any other flag value are not counted.
     */
    public static int getNumberOfGuessedQuestionsInOneMainGameMode(SQLiteDatabase database, MainGameMode mainGameMode) {
        Cursor c = database.rawQuery("select count(*) from " + IConst.TABLE_NAME_SUBJECT + " where " + IConst.SUBJECT_COLUMN_IS_GUESSED + "_" +
                getMainGameModeString(mainGameMode) + " = 1", null);

        // count(*) always returns exactly one row, so the first row exists even when nothing
        // matches.
        c.moveToFirst();
        int numberOfGuessedQuestions = c.getInt(0);
        c.close();

        return numberOfGuessedQuestions;
    }
}
