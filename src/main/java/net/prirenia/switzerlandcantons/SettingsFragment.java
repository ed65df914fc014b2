/*
 * Builds the settings screen from the preferences XML and attaches a confirmation dialog to one
 * preference, which clears main-game progress. Confirming runs ten UPDATE statements on the Canton
 * table. For each of five main game modes they zero the guessed column and blank the
 * current-game-state column. The dialog then closes the database, writes the last-start date and
 * the coin balance to the app's private shared preferences, and shows a toast. Declining changes
 * nothing.
 */
package net.prirenia.switzerlandcantons;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findPreference below, which only finds preferences already inflated from
        // this resource. If the key there does not match one in R.xml.preferences, findPreference
        // returns null.
        addPreferencesFromResource(R.xml.preferences);

        Preference clearAllProgressInMainGameModePreference = findPreference("pref_clearAllProgressInMainGameMode");
        // The click only builds and shows a dialog, themed through a ContextThemeWrapper with
        // R.style.myAlertDialog. No data changes until its positive button is pressed.
        clearAllProgressInMainGameModePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // панель с предупреждением после нажатия на кнопку в меню "Настройки"
                AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.myAlertDialog));
                dialog.setMessage(getString(R.string.all_progress_in_the_main_game_mode_will_be_cleared_are_you_sure));
                // The empty listener means choosing no just lets the dialog dismiss itself,
                // leaving the database and preferences untouched.
                dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                    }
                });
                dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // очищаем все достижения игрока в главном игровом режиме
                        ExternalDbOpenHelper externalDBOpenHelper = new ExternalDbOpenHelper(getActivity(), IConst.DB_NAME);
                        // None of the statements below has a WHERE clause, so each touches every
                        // row of Canton. Every column name is a fixed prefix plus
                        // Game.getMainGameModeString, so that string must match a real column
                        // suffix or execSQL throws.
                        SQLiteDatabase sqLiteDatabase = externalDBOpenHelper.openDataBase();
                        // The same five modes are reset twice: first their guessed column is set
                        // to 0, then from the sixth statement on their current game state column
                        // is set to an empty string.
                        sqLiteDatabase.execSQL("update Canton set c_is_guessed_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_MAP) + " = 0");
                        sqLiteDatabase.execSQL("update Canton set c_is_guessed_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_MAP) + " = 0");
                        sqLiteDatabase.execSQL("update Canton set c_is_guessed_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_FLAG) + " = 0");
                        sqLiteDatabase.execSQL("update Canton set c_is_guessed_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_FLAG) + " = 0");
                        sqLiteDatabase.execSQL("update Canton set c_is_guessed_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_POST_CODE) + " = 0");
                        sqLiteDatabase.execSQL("update Canton set c_current_game_state_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_MAP) + " = ''");
                        sqLiteDatabase.execSQL("update Canton set c_current_game_state_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_MAP) + " = ''");
                        sqLiteDatabase.execSQL("update Canton set c_current_game_state_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_FLAG) + " = ''");
                        sqLiteDatabase.execSQL("update Canton set c_current_game_state_" + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_FLAG) + " = ''");
                        sqLiteDatabase.execSQL("update Canton set c_current_game_state_" + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_POST_CODE) + " = ''");
                        // Any exception from close is swallowed, so the preference reset and the
                        // toast still run.
                        try {
                            externalDBOpenHelper.close();
                        } catch (Exception e) {
                        }
                        // сбрасываем дату последнего запуска игры на -1
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(IConst.APP_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
                        // Both keys live in the private preferences file named by
                        // IConst.APP_SHARED_PREFERENCES_NAME.
                        SharedPreferences.Editor spEdit = sharedPreferences.edit();
                        spEdit.putInt(IConst.USER_DATE_OF_LAST_GAME_START, -1);
                        spEdit.apply();
                        // сбрасываем баланс игровой валюты на 200
                        spEdit.putInt(IConst.USER_COINS_BALANCE, IConst.START_COINS_BALANCE);
                        // The balance is set to IConst.START_COINS_BALANCE rather than to zero.
                        spEdit.apply();
                        // показываем, что все очистили
                        Toast.makeText(getActivity(), getString(R.string.cleared), Toast.LENGTH_LONG).show();
                    }
                });
                dialog.show();
                // Returning true tells the preference framework the click was handled.
                return true;
            }
        });
    }
}
