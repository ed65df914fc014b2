/*
 * Runs the main menu: it builds the portrait layout and buttons, opens the quiz database once in
 * onCreate, and refreshes progress and coin balance in onResume. Shared preferences hold the coin
 * balance, the day of the last launch and the stored game language. On start it grants a
 * once-per-day coin bonus, and when the current language differs from the stored one it clears
 * each mode's current game state column in the Canton table. Both store links try a market: URI
 * first and fall back to a web URL when no app handles it. The database helper is closed in
 * onDestroy, so the database field is usable only between onCreate and onDestroy.
 */
package net.prirenia.switzerlandcantons;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;

/**
 * Reads shared constants such as preference keys, DB_NAME and the coin amounts through the IConst
 * interface it implements.
 */
public class MainMenuActivity extends FragmentActivity implements IConst{

    //фоновое изображение, которое скрывается на версиях Android меньше 21
    ImageView backgroundImageMainMenuImageView;
    //получаем текущий прогресс
    ProgressBar numberOfGuessedQuestionsInGameProgressBar;
    /**
     * Shows whole-game completion as an integer percentage computed in loadCurrentGameProgress.
     */
    TextView percentageOfGuessedQuestionsInGameTextView;
    /**
     * Shows the guessed count against the fixed total, for example "65/130".
     */
    TextView currentNumberOfGuessedQuestionsInGameTextView;
    //это текущий баланс монет
    TextView currentCoinsBalanceTextView;
    Button playButton;
    ImageButton rateImageButton;
    ImageButton otherAppsButton;
    ImageButton settingsImageButton;

    /*get the link to sharedPreferences (in that way we can get access to
    variables from non-binary files)*/
    private SharedPreferences sharedPreferences;

    /**
     * Created and opened in onCreate; the database it returns is read by loadCurrentGameProgress
     * and written by checkGameLanguageChanging, and the helper is closed in onDestroy.
     */
    private ExternalDbOpenHelper dbOpenHelper;
    //это база данных
    private SQLiteDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById call below, including the background
        // lookup, or those lookups return null.
        setContentView(R.layout.activity_main_menu);
//настраиваем вертикальный режим
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Below API 21 the background view is set to GONE, so it also takes no layout space; on 21
        // and above it stays as the layout defines it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //if the API version is lower than 21 do not use a background image
            backgroundImageMainMenuImageView = findViewById(R.id.backgroundImageMainMenuImageView);
            backgroundImageMainMenuImageView.setVisibility(View.GONE);
        }

        // Must be set before the bonus check below and before onResume reads the coin balance.
        sharedPreferences = getSharedPreferences(APP_SHARED_PREFERENCES_NAME, MODE_PRIVATE);

        initView();

        // Opened before the language check and before onResume, since checkGameLanguageChanging
        // and loadCurrentGameProgress both use this database.
        dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
        database = dbOpenHelper.openDataBase();


        // Only the day of the year (1 to 366) is compared, not the year; the default -1 matches no
        // day, so a first launch always gets the bonus. Example: stored day 45 and today 46
        // differ, so 46 is saved and DAILY_COINS_BONUS is added; another start on day 46 skips
        // this block.
        int currentDay =  Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (currentDay != sharedPreferences.getInt(USER_DATE_OF_LAST_GAME_START, -1)) {
            //они получают ежедневный бонус в 50 монет
            //если наступил другой день

            SharedPreferences.Editor dailyCoinsBonusPreferenceEditor = sharedPreferences.edit();
            // The date is saved first, so later onCreate calls on the same day find a match and do
            // not grant the bonus again.
            dailyCoinsBonusPreferenceEditor.putInt(USER_DATE_OF_LAST_GAME_START, currentDay);
            dailyCoinsBonusPreferenceEditor.apply();

            //если наступил новый день, то даем ему монетки
            dailyCoinsBonusPreferenceEditor.putInt(USER_COINS_BALANCE, sharedPreferences.getInt(USER_COINS_BALANCE, START_COINS_BALANCE) + DAILY_COINS_BONUS);
            // The same editor commits the new balance; with no stored balance it starts from
            // START_COINS_BALANCE, so a first launch ends with START_COINS_BALANCE plus the bonus.
            dailyCoinsBonusPreferenceEditor.apply();

            //выводим сообщение о получении ежедневного бонуса
            GuessImageByLetterActivity.showDialogWindowWithCaptionAndTextAndCloseButton(this,
                    getString(R.string.congratulations),
                    getString(R.string.you_have_received_the_daily_coin_bonus, DAILY_COINS_BONUS),
                    getResources().getDrawable(R.drawable.ic_coins), /*makeItClickable*/ false);
        }

        // Runs after the database is open and before onResume, so any game-state reset is done
        // before the menu first shows its progress.
        checkGameLanguageChanging();

    }

    @Override
    protected void onResume() {

        // Runs on every return to this screen, not only the first start, so counts and coins
        // reflect what other screens changed.
        super.onResume();
        //настаиваем текущий прогресс
        loadCurrentGameProgress();
    }

    @Override
    public void onDestroy(){

        super.onDestroy();

        //close the database
        try {
            // Any exception from closing is caught and ignored, so teardown never fails here.
            dbOpenHelper.close();

        } catch (Exception e) {
        }
    }

    /**
     * Looks up the views and wires their click handlers; called once from onCreate, after
     * setContentView.
     */
    private void initView(){

        numberOfGuessedQuestionsInGameProgressBar = findViewById(R.id.numberOfGuessedQuestionsInGameProgressBar);
        percentageOfGuessedQuestionsInGameTextView = findViewById(R.id.percentageOfGuessedQuestionsInGameTextView);
        currentNumberOfGuessedQuestionsInGameTextView = findViewById(R.id.currentNumberOfGuessedQuestionsInGameTextView);
        currentCoinsBalanceTextView = findViewById(R.id.currentCoinsBalanceTextView);

        playButton = findViewById(R.id.playButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //play sound
                Game.playButtonSound(SoundType.CLICK,getApplicationContext());

                // This activity stays on the back stack, so when the user comes back from mode
                // selection, onResume refreshes the progress.
                Intent intent = new Intent(MainMenuActivity.this, ChooseMainGameModeActivity.class);
                startActivity(intent);

            }
        });

        rateImageButton = findViewById(R.id.rateImageButton);
        rateImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //play sound
                Game.playButtonSound(SoundType.CLICK,getApplicationContext());

// custom dialog
                final Dialog dialog = new Dialog(MainMenuActivity.this, R.style.myAlertDialogLight);
                //обрезаем стандартные темные края диалогового окна
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // The window background is made transparent before the content is set, so only the
                // custom layout's own shape is visible.
                dialog.setContentView(R.layout.rank_dialog);
                final RatingBar ratingBar = dialog.findViewById(R.id.dialogRatingBar);
                // The bar starts at 5 stars; if the user leaves it unchanged, pressing the button
                // takes the store path.
                ratingBar.setRating(5);
                Button rankDialogButton = dialog.findViewById(R.id.rankDialogButton);
                rankDialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //play sound
                        Game.playButtonSound(SoundType.CLICK,getApplicationContext());

                        // Ratings of 4 or more open this app's store page; lower ratings only show
                        // a thank-you toast. Example: 3.5 stars shows the toast, 4.0 opens the
                        // store.
                        if (ratingBar.getRating() >= 4.0) {
                            Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
                            // NO_HISTORY keeps the store activity off the back stack, and
                            // MULTIPLE_TASK with NEW_DOCUMENT launch it as a separate task.
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            //setting the flags
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                // When no app handles the market: scheme,
                                // ActivityNotFoundException leads here and the same page opens as
                                // a web URL.
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id="
                                                + getBaseContext().getPackageName())));
                            }
                        } else
                            Toast.makeText(MainMenuActivity.this, R.string.thanks_for_rate, Toast.LENGTH_SHORT).show();

                        // Reached in both branches, so the dialog closes after the store launch or
                        // after the toast.
                        dialog.dismiss();
                    }
                });

// show it
                dialog.show();
            }
        });

        //запускаем анимацию вращения для кнопки оценки
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate360_often);
        // The rotation animation is started once, when the views are set up.
        rateImageButton.startAnimation(rotation);

        otherAppsButton = findViewById(R.id.otherAppsButton);
        otherAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //play sound
                Game.playButtonSound(SoundType.CLICK,getApplicationContext());

// custom dialog
                final Dialog dialog = new Dialog(MainMenuActivity.this);
                //обрезаем стандартные темные края диалогового окна
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                // Uses the default dialog theme, unlike the rating dialog's custom style; every
                // logo and name view below shares otherAppsElementOnClickListener, which tells
                // them apart by view id.
                dialog.setContentView(R.layout.other_our_apps_dialog);

                ImageView carLogoQuizAppLogoImageView = dialog.findViewById(R.id.carLogoQuizAppLogoImageView);
                carLogoQuizAppLogoImageView.setOnClickListener(otherAppsElementOnClickListener);
                TextView carLogoQuizAppNameTextView = dialog.findViewById(R.id.carLogoQuizAppNameTextView);
                carLogoQuizAppNameTextView.setOnClickListener(otherAppsElementOnClickListener);

                ImageView footballClubsQuizAppLogoImageView = dialog.findViewById(R.id.footballClubsQuizAppLogoImageView);
                footballClubsQuizAppLogoImageView.setOnClickListener(otherAppsElementOnClickListener);
                TextView footballClubsQuizAppNameTextView = dialog.findViewById(R.id.footballClubsQuizAppNameTextView);
                footballClubsQuizAppNameTextView.setOnClickListener(otherAppsElementOnClickListener);

                ImageView countriesAppLogoImageView = dialog.findViewById(R.id.countriesAppLogoImageView);
                countriesAppLogoImageView.setOnClickListener(otherAppsElementOnClickListener);
                TextView countriesAppNameTextView = dialog.findViewById(R.id.countriesAppNameTextView);
                countriesAppNameTextView.setOnClickListener(otherAppsElementOnClickListener);

                ImageView famousPeopleQuizAppLogoImageView = dialog.findViewById(R.id.famousPeopleQuizAppLogoImageView);
                famousPeopleQuizAppLogoImageView.setOnClickListener(otherAppsElementOnClickListener);
                TextView famousPeopleQuizAppNameTextView = dialog.findViewById(R.id.famousPeopleQuizAppNameTextView);
                famousPeopleQuizAppNameTextView.setOnClickListener(otherAppsElementOnClickListener);

                ImageView movieQuizAppLogoImageView = dialog.findViewById(R.id.movieQuizAppLogoImageView);
                movieQuizAppLogoImageView.setOnClickListener(otherAppsElementOnClickListener);
                TextView movieQuizAppNameTextView = dialog.findViewById(R.id.movieQuizAppNameTextView);
                movieQuizAppNameTextView.setOnClickListener(otherAppsElementOnClickListener);

// show it
                dialog.show();
            }
        });

        settingsImageButton = findViewById(R.id.settingsImageButton);
        settingsImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //play sound
                Game.playButtonSound(SoundType.CLICK,getApplicationContext());

                // Settings opens on top of the menu, and onResume refreshes the menu when the user
                // returns.
                Intent intent = new Intent(MainMenuActivity.this, SettingsActivity.class);
                startActivity(intent);

            }
        });

    }

    //a click handler for any item in the window of other applications
    View.OnClickListener otherAppsElementOnClickListener = new View.OnClickListener() {
        // Maps the clicked view's id to a store package name; each logo and its name text map to
        // the same package, so tapping either one opens the same page.
        public void onClick(View view) {

            //play sound
            Game.playButtonSound(SoundType.CLICK,getApplicationContext());

            // Kept when the id matches no case and the default branch runs; it equals the value
            // two of the cases set.
            String appPackageName = "net.prirenia.famouspeoplequiz";

            switch (view.getId()){
                case  R.id.carLogoQuizAppLogoImageView:
                    appPackageName = "net.prirenia.carlogoquiz";
                    break;
                case  R.id.carLogoQuizAppNameTextView:
                    appPackageName = "net.prirenia.carlogoquiz";
                    break;
                case  R.id.footballClubsQuizAppLogoImageView:
                    appPackageName = "net.prirenia.footballclubsquiz";
                    break;
                case  R.id.footballClubsQuizAppNameTextView:
                    appPackageName = "net.prirenia.footballclubsquiz";
                    break;
                case  R.id.countriesAppLogoImageView:
                    appPackageName = "net.prirenia.countries";
                    break;
                case  R.id.countriesAppNameTextView:
                    appPackageName = "net.prirenia.countries";
                    break;
                case  R.id.famousPeopleQuizAppLogoImageView:
                    appPackageName = "net.prirenia.famouspeoplequiz";
                    break;
                case  R.id.famousPeopleQuizAppNameTextView:
                    appPackageName = "net.prirenia.famouspeoplequiz";
                    break;
                case  R.id.movieQuizAppLogoImageView:
                    appPackageName = "net.prirenia.moviequiz";
                    break;
                case  R.id.movieQuizAppNameTextView:
                    appPackageName = "net.prirenia.moviequiz";
                    break;
                default:
                    break;

            }

            // Same market-then-web launch as in the rating dialog, but with the chosen package
            // instead of this app's own.
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            //setting the flags
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                //if a programm was able to handle the intend, then great!
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    };

    //загружаем текущий прогресс хода игры и баланс монет
    private void loadCurrentGameProgress() {

        //получаем текущий прогресс
        int finalTotalNumberOfGuessedQuestions =
                Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.STATE_NAME_BY_MAP)
                        + Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.CAPITAL_NAME_BY_MAP)
                        + Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.STATE_NAME_BY_FLAG)
                        + Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.CAPITAL_NAME_BY_FLAG)
                        + Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.STATE_NAME_BY_POST_CODE);
        // Integer division truncates: 65 guessed gives 6500 / 130 = 50, 129 gives 99, and only all
        // 130 reach 100; the divisor is the same total written in the label below.
        int finalPercentageOfGuessedQuestions = finalTotalNumberOfGuessedQuestions * 100 / 130;
        numberOfGuessedQuestionsInGameProgressBar.setProgress(finalPercentageOfGuessedQuestions);
        percentageOfGuessedQuestionsInGameTextView.setText(finalPercentageOfGuessedQuestions + "%");
        currentNumberOfGuessedQuestionsInGameTextView.setText(finalTotalNumberOfGuessedQuestions + "/130");

        // Read again on each resume, so the daily bonus saved in onCreate already shows on first
        // display.
        currentCoinsBalanceTextView.setText(String.valueOf(sharedPreferences.getInt(USER_COINS_BALANCE, START_COINS_BALANCE)));
    }

    /**
     * Compares the stored game language with Game.getLanguage(); on a change it resets saved game
     * state for all five modes, then saves the new language.
     */
    private void checkGameLanguageChanging() {

        //getting the user's current game language
        String userCurrentGameLanguage = sharedPreferences.getString(USER_CURRENT_GAME_LANGUAGE, null);
        // A missing value means no language was ever stored: the current one is saved and nothing
        // is reset.
        if (userCurrentGameLanguage == null) {
            SharedPreferences.Editor userCurrentGameLanguagePreferenceEditor = sharedPreferences.edit();
            userCurrentGameLanguagePreferenceEditor.putString(USER_CURRENT_GAME_LANGUAGE, Game.getLanguage());
            userCurrentGameLanguagePreferenceEditor.apply();
        } else if (!userCurrentGameLanguage.equals(Game.getLanguage())) {

            // Each statement appends a mode string to this prefix to form a column name and sets
            // it to an empty string; with no where clause, every Canton row is changed.
            String updateQueryString = "update Canton set c_current_game_state_";
            database.execSQL(updateQueryString + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_MAP) + " = ''");
            database.execSQL(updateQueryString + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_MAP) + " = ''");
            database.execSQL(updateQueryString + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_FLAG) + " = ''");
            database.execSQL(updateQueryString + Game.getMainGameModeString(MainGameMode.CAPITAL_NAME_BY_FLAG) + " = ''");
            database.execSQL(updateQueryString + Game.getMainGameModeString(MainGameMode.STATE_NAME_BY_POST_CODE) + " = ''");

            //сохраняем текущий язык
            SharedPreferences.Editor userCurrentGameLanguagePreferenceEditor = sharedPreferences.edit();
            // Saved only after all five updates, so if an update throws, the old language stays
            // stored and the reset is tried again on the next start.
            userCurrentGameLanguagePreferenceEditor.putString(USER_CURRENT_GAME_LANGUAGE, Game.getLanguage());
            userCurrentGameLanguagePreferenceEditor.apply();

        }
    }

}
