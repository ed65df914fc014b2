/*
 * Constants shared by the game. They cover the Canton table and column names, current and previous
 * database file names, preference keys, and the coin, price and threshold numbers.
 */
package net.prirenia.switzerlandcantons;

public interface IConst {
    String TAG = "SwitzerlandCantons";

    /**
     * Matches the five constants of MainGameMode.
     */
    int NUMBER_OF_MAIN_GAME_MODES = 5;
    boolean IS_ADS_ON = true;

    /**
     * Prefixes such as SUBJECT_COLUMN_IS_GUESSED and SUBJECT_COLUMN_CURRENT_GAME_STATE are
     * completed with "_" and a mode suffix, giving "c_is_guessed_state_name_by_post_code".
     */
    String
            SUBJECT_COLUMN_ID = "c_id",
            SUBJECT_COLUMN_IS_GUESSED = "c_is_guessed",
            SUBJECT_COLUMN_POST_CODE = "c_code",
            SUBJECT_COLUMN_NAME = "c_name",
            SUBJECT_COLUMN_NUMBER_IN_QUIZ = "c_number_in_quiz",
            SUBJECT_COLUMN_CAPITAL = "c_capital",
            SUBJECT_COLUMN_FOUNDATION = "c_foundation",
            SUBJECT_COLUMN_AREA = "c_area",
            SUBJECT_COLUMN_MUNICIPALITIES = "c_municipalities",
            SUBJECT_COLUMN_LANGUAGES = "c_languages",
            SUBJECT_COLUMN_WIKI = "c_wiki_en", // English only, not selected according to the Locale
            SUBJECT_COLUMN_CURRENT_GAME_STATE = "c_current_game_state",
            STATE_ID = "c_id",
            WEB_ADDRESS = "web_address",
            TABLE_NAME_SUBJECT = "Canton",
            DB_NAME = "cantons_switzerland5.db",
            RIGHT_ANSWER = "right_answer",
            FOLDER_NAME = "folder_name",
            QUESTION_NUMBER = "question_number";

    /**
     * Files under these names are opened only to read progress, in
     * ExternalDbOpenHelper.copyDataBase.
     */
    String[] PREVIOUS_DB_NAMES = { "cantons_switzerland4.db", "cantons_switzerland000.db" };

    String
            USER_WAS_OFFER_FOR_RATE_APP_IN_GOOGLE_PLAY_SHOW = "switzerlandcantonsserwasofferforrateappingoogleplayshow",
            USER_COINS_BALANCE = "switzerlandcantonsusercurrentcoinsbalance",
            USER_CURRENT_GAME_LANGUAGE = "switzerlandcantonsusercurrentgamelanguage",
            USER_DO_NOT_SHOW_AGAIN_REQUEST_FOR_RATING_APP = "switzerlandcantonsuserdonotshowagainrequestforratingapp",
            USER_DATE_OF_LAST_GAME_START = "switzerlandcantonsuserdateoflastgamestart";


    /**
     * A named preferences file, separate from the default preferences that Game.playButtonSound
     * reads.
     */
    String APP_SHARED_PREFERENCES_NAME = "switzerlandcantonssharedpreferences";

    int
            NUMBER_OF_QUESTIONS_IN_ONE_MAIN_GAME_MODE = 26,
            NUMBER_OF_COINS_FOR_RIGHT_ANSWER = 10,
            NUMBER_OF_COINS_WHEN_SHOWING_OFFER_WITH_RATE_APP_FOR_FREE_COINS = 50,
            NUMBER_OF_COINS_FOR_RATING_APP_IN_GOOGLE_PLAY = 200,
            NUMBER_OF_QUESTIONS_IN_ONE_ROW_LISTVIEW = 3,
            NUMBER_OF_COINS_FOR_WATCHING_ADS_VIDEO = 50,
            DAILY_COINS_BONUS = 50,
            ONE_MAIN_GAME_MODE_COMPLETE_COINS_BONUS = 100,
            PRICE_COINS_FOR_HINT_OPEN_FIRST_CLOSED_LETTER = 10,
            PRICE_COINS_FOR_HINT_OPEN_FULL_ANSWER = 50,
            PRICE_COINS_FOR_HINT_REMOVE_ALL_WRONG_BUTTONS = 20,
            NUMBER_OF_GUESSED_QUESTIONS_IN_MAIN_GAME_MODE_TO_SHOW_REQUEST_FOR_RATING_APP = 15,
            NUMBER_OF_GUESSED_QUESTIONS_IN_MAIN_GAME_MODE_TO_SHOW_INTERSTITIAL_AD = 8,
            START_COINS_BALANCE = 200,
            NUMBER_OF_COINS_FOR_MONEY_PURCHASE1 = 400,
            NUMBER_OF_COINS_FOR_MONEY_PURCHASE2 = 1500,
            NUMBER_OF_COINS_FOR_MONEY_PURCHASE3 = 3000;
}
