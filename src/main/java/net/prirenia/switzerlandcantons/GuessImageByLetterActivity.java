/*
 * Runs one quiz screen. The player rebuilds a canton's name or capital letter by letter from
 * shuffled buttons, prompted by a map, a flag or a postal code. onCreate wires the views and then
 * calls loadQuestion, which reads the row for question_number from the local database, lays out
 * the answer cells, deals the letters and restores any saved progress. Each letter tap, removal or
 * hint is written back through saveCurrentQuestionState, and checkAnswer marks the row guessed and
 * pays coins. Hints spend a balance kept in shared preferences, while rewarded video, purchases
 * and a rating offer add to it.
 */
package net.prirenia.switzerlandcantons;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Quiz activity that is also its own rewarded-video listener and billing handler, so ad and
 * purchase callbacks further down lead straight into updateCoinsBalance.
 */
public class GuessImageByLetterActivity extends AppCompatActivity implements IConst, RewardedVideoAdListener, BillingProcessor.IBillingHandler {
    private LinearLayout mainLayoutForGuessImageByLetterActivityLinearLayout;

    private ImageButton backToQuestionListImageButton;
    private TextView questionNumberInLevelTextView;
    private LinearLayout coinsBalanceLinearLayout;
    private TextView currentNumberOfCoinsTextView;
    private ImageButton getMoreCoinsImageButton;
    private ImageButton previousQuestionImageButton;
    private ImageButton nextQuestionImageButton;
    private ImageView imageForGuessingImageView;
    private TextView textForGuessingTextView;
    private TextView whatNeedToGuessTextView;
    private CustomImageButton removeAllWrongButtonsHintImageButton;
    private ImageButton stateInfoImageButton;
    private ImageButton wikiInfoImageButton;
    private ImageButton openFullAnswerHintImageButton;
    private ImageButton openFirstClosedLetterHintImageButton;
    private ImageButton deleteAllEnteredLettersImageButton;
    /**
     * Row containers for the answer cells; each holds the ten cells of its row as children 0 to 9.
     */
    private LinearLayout[] textViewsLinearLayouts;
    /**
     * The 30 answer cells in row-major order. A cell's tag holds, as a string, the index of the
     * letter button whose letter it shows, which is how the letter finds its way back to that
     * button.
     */
    private TextView[] letterTextViews;
    private LinearLayout allButtonsLinearLayout;
    private LinearLayout[] buttonsLinearLayouts;
    /**
     * The 28 letter buttons in row-major order, each tagged with its own flat index as a string.
     */
    private Button[] letterButtons;
    private FlexboxLayout correctAnswerFlexboxLayout;
    private TextView correctCaptionTextView;
    private ImageView coinsIconCorrectAnswerImageView;
    private Button nextQuestionButton;

    private SharedPreferences sharedPreferences;
    /**
     * In-memory copy of the balance stored in shared preferences; updateCoinsBalance changes both
     * together.
     */
    private int coinsBalance = 0;

    /**
     * Grid sizes. Their products give the array lengths 30 and 28, and the column counts drive the
     * row-wrap test and the rounding of the button count in loadQuestion.
     */
    private final int numberOfRowsWithTextViewsForAnswer = 3;
    private final int numberOfColsWithTextViewsForAnswer = 10;
    private final int numberOfRowsWithButtonsForAnswer = 4;
    private final int numberOfColsWithButtonsForAnswer = 7;
    /**
     * Marker shown in a cell where a word wraps to the next row; checkAnswer strips it before
     * comparing, and the hints do not count it as an answer character.
     */
    private final String lineBreak = "\u21B4";

    /**
     * Separators of the persisted state string. Parsing splits on them, so cell text must not
     * contain '#'.
     */
    private final String textViewsAndButtonsSeparatorForLoadingSavingCurrentState = "###";
    private final String textViewParameterSeparatorForLoadingSavingCurrentState = "#";

    private Animation shakeAnimation;

    /**
     * One-based position of the current question within the mode; it is used in every query and as
     * the shuffle seed.
     */
    private int question_number;
    private int id;
    private String rightAnswer;
    /**
     * 1 once the question's row is marked guessed, otherwise 0; the letter and hint handlers do
     * nothing while it is 1.
     */
    private int isGuessed;

    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;

    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    BillingProcessor billingProcessor;

    /**
     * Set when the user leaves for the store from the free-coins offer; onResume pays once and
     * clears it. It is not persisted, so only this instance can pay the reward.
     */
    private boolean wasUserRateAppInGooglePlay = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Title removal and the fullscreen flags must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // Any failure while hiding the action bar, for example when there is none, is ignored.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
        }

        setContentView(R.layout.activity_guess_image_by_letter);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // initView opens the database and parses question_number, and loadQuestion needs both, so
        // this order is fixed.
        initView();
        loadQuestion();

        // billingProcessor is created here; onActivityResult and the coin dialog expect it to
        // exist.
        initAds();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Pays the reward for a rating trip started from the free-coins offer; the flag is cleared
        // first, so a later resume does not pay again.
        if (wasUserRateAppInGooglePlay) {
            wasUserRateAppInGooglePlay = false;
            updateCoinsBalance(NUMBER_OF_COINS_FOR_RATING_APP_IN_GOOGLE_PLAY);
            showDialogWindowWithCaptionAndTextAndCloseButton(this, getString(R.string.thanks), getString(R.string.you_got_additional_coins, NUMBER_OF_COINS_FOR_RATING_APP_IN_GOOGLE_PLAY), getResources().getDrawable(R.drawable.ic_coins), false);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase-flow results go to the billing processor first; whatever it does not handle
        // goes to the default handling.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onDestroy() {
        // The null check covers a screen destroyed before initAds ran.
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        // The rewarded ad holds this screen as its listener.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(this);
        }

        super.onDestroy();

        // Any failure while closing the database helper is ignored, since the screen is going
        // away.
        try {
            dbOpenHelper.close();
        } catch (Exception e) {
        }
    }


    private void initView() {
        sharedPreferences = getSharedPreferences(APP_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Falls back to START_COINS_BALANCE when no balance has been stored yet.
        coinsBalance = sharedPreferences.getInt(USER_COINS_BALANCE, START_COINS_BALANCE);

        mainLayoutForGuessImageByLetterActivityLinearLayout = findViewById(R.id.mainLayoutForGuessImageByLetterActivityLinearLayout);

        backToQuestionListImageButton = findViewById(R.id.backToQuestionListImageButton);
        backToQuestionListImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Game.playButtonSound(SoundType.CLICK, GuessImageByLetterActivity.this.getApplicationContext());
                finish();
            }
        });

        questionNumberInLevelTextView = findViewById(R.id.questionNumberInLevelTextView);

        coinsBalanceLinearLayout = findViewById(R.id.coinsBalanceLinearLayout);
        currentNumberOfCoinsTextView = findViewById(R.id.currentNumberOfCoinsTextView);
        currentNumberOfCoinsTextView.setText(String.valueOf(coinsBalance));

        getMoreCoinsImageButton = findViewById(R.id.getMoreCoinsImageButton);
        getMoreCoinsImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Game.playButtonSound(SoundType.CLICK, GuessImageByLetterActivity.this.getApplicationContext());
                showGetCoinsDialog();
            }
        });
        // A continuous rotation draws attention to the get-coins button.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate360);
        getMoreCoinsImageButton.startAnimation(animation);

        previousQuestionImageButton = findViewById(R.id.previousQuestionImageButton);
        previousQuestionImageButton.setOnClickListener(prevOrNextQuestionImageButtonListener);

        nextQuestionImageButton = findViewById(R.id.nextQuestionImageButton);
        nextQuestionImageButton.setOnClickListener(prevOrNextQuestionImageButtonListener);

        imageForGuessingImageView = findViewById(R.id.imageForGuessingImageView);
        imageForGuessingImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Game.playButtonSound(SoundType.CLICK, GuessImageByLetterActivity.this.getApplicationContext());
                // The zoom viewer receives the row id and the image folder for the current guessed
                // state, so it shows the same picture as this screen.
                Intent intent = new Intent(GuessImageByLetterActivity.this, ScaledImageViewer.class);
                intent.putExtra(STATE_ID, String.valueOf(id));
                intent.putExtra(FOLDER_NAME, Game.getCurrentMainGameModeImageFolderString(isGuessed));
                startActivity(intent);
            }
        });
        textForGuessingTextView = findViewById(R.id.textForGuessingTextView);
        // The four map and flag modes show a picture; every other mode shows the text prompt,
        // which loadQuestion fills in.
        if (Game.mainMode == MainGameMode.STATE_NAME_BY_MAP || Game.mainMode == MainGameMode.CAPITAL_NAME_BY_MAP || Game.mainMode == MainGameMode.STATE_NAME_BY_FLAG || Game.mainMode == MainGameMode.CAPITAL_NAME_BY_FLAG) {
            textForGuessingTextView.setVisibility(View.GONE);
        } else {
            imageForGuessingImageView.setVisibility(View.GONE);
        }

        whatNeedToGuessTextView = findViewById(R.id.whatNeedToGuessTextView);

        // Instruction text for each mode; a mode not listed here keeps the layout's default text.
        switch (Game.mainMode) {
            case STATE_NAME_BY_MAP:
                whatNeedToGuessTextView.setText(getString(R.string.guess_the_name_of_the_state_by_the_map));
                break;
            case CAPITAL_NAME_BY_MAP:
                whatNeedToGuessTextView.setText(getString(R.string.guess_the_name_of_the_capital_by_the_map));
                break;
            case STATE_NAME_BY_FLAG:
                whatNeedToGuessTextView.setText(getString(R.string.guess_the_name_of_the_state_by_the_flag));
                break;
            case CAPITAL_NAME_BY_FLAG:
                whatNeedToGuessTextView.setText(getString(R.string.guess_the_name_of_the_capital_by_the_flag));
                break;
            case STATE_NAME_BY_POST_CODE:
                whatNeedToGuessTextView.setText(getString(R.string.guess_the_name_of_the_state_by_the_postal_code));
                break;
        }

        removeAllWrongButtonsHintImageButton = findViewById(R.id.removeAllWrongButtonsHintImageButton);
        removeAllWrongButtonsHintImageButton.setOnClickListener(hintButtonListener);

        stateInfoImageButton = findViewById(R.id.stateInfoImageButton);
        stateInfoImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Game.playButtonSound(SoundType.CLICK, GuessImageByLetterActivity.this.getApplicationContext());
                Intent intent = new Intent(GuessImageByLetterActivity.this, StateInfoActivity.class);
                intent.putExtra(STATE_ID, String.valueOf(id));
                startActivity(intent);
            }
        });

        wikiInfoImageButton = findViewById(R.id.wikiInfoImageButton);
        wikiInfoImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Game.playButtonSound(SoundType.CLICK, GuessImageByLetterActivity.this.getApplicationContext());

                // Reads the article address and the localized name from the current question's row
                // and hands both to the web view screen.
                Cursor c = database.rawQuery("select c_wiki_en, c_name_" + Game.getLanguage() + " from " + TABLE_NAME_SUBJECT + " where c_number_in_quiz_" + Game.getCurrentMainGameModeString() + " = " + question_number, null);
                c.moveToFirst();
                String wiki_address = c.getString(0).trim();
                String name_of_the_state = c.getString(1).trim();
                c.close();

                Intent intent = new Intent(GuessImageByLetterActivity.this, WebViewActivity.class);
                intent.putExtra(WEB_ADDRESS, wiki_address);
                intent.putExtra(RIGHT_ANSWER, name_of_the_state);
                startActivity(intent);
            }
        });

        openFullAnswerHintImageButton = findViewById(R.id.openFullAnswerHintImageButton);
        openFullAnswerHintImageButton.setOnClickListener(hintButtonListener);

        openFirstClosedLetterHintImageButton = findViewById(R.id.openFirstClosedLetterHintImageButton);
        openFirstClosedLetterHintImageButton.setOnClickListener(hintButtonListener);

        deleteAllEnteredLettersImageButton = findViewById(R.id.deleteAllEnteredLettersImageButton);
        deleteAllEnteredLettersImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Game.playButtonSound(SoundType.CLICK, GuessImageByLetterActivity.this.getApplicationContext());

                // Clearing applies only to an unguessed question, and the result is saved at once
                // so that a reload shows the cleared grid.
                if (isGuessed == 0) {
                    deleteAllEnteredLetters();
                    saveCurrentQuestionState();
                }
            }
        });

        // The row containers are listed one by one; the loop below expects each to hold at least
        // ten children.
        textViewsLinearLayouts = new LinearLayout[numberOfRowsWithTextViewsForAnswer];
        textViewsLinearLayouts[0] = findViewById(R.id.textViews1LinearLayout);
        textViewsLinearLayouts[1] = findViewById(R.id.textViews2LinearLayout);
        textViewsLinearLayouts[2] = findViewById(R.id.textViews3LinearLayout);

        letterTextViews = new TextView[numberOfColsWithTextViewsForAnswer * numberOfRowsWithTextViewsForAnswer];
        for (int i = 0; i < numberOfRowsWithTextViewsForAnswer; ++i) {
            for (int j = 0; j < numberOfColsWithTextViewsForAnswer; ++j) {
                // Flat index = row * 10 + column, so row 2, column 3 is cell 23.
                letterTextViews[i * numberOfColsWithTextViewsForAnswer + j] = (TextView) textViewsLinearLayouts[i].getChildAt(j);
                letterTextViews[i * numberOfColsWithTextViewsForAnswer + j].setOnClickListener(letterTextViewListener);
            }
        }

        allButtonsLinearLayout = findViewById(R.id.allButtonsLinearLayout);
        buttonsLinearLayouts = new LinearLayout[numberOfRowsWithButtonsForAnswer];
        buttonsLinearLayouts[0] = findViewById(R.id.buttons1LinearLayout);
        buttonsLinearLayouts[1] = findViewById(R.id.buttons2LinearLayout);
        buttonsLinearLayouts[2] = findViewById(R.id.buttons3LinearLayout);
        buttonsLinearLayouts[3] = findViewById(R.id.buttons4LinearLayout);

        letterButtons = new Button[numberOfRowsWithButtonsForAnswer * numberOfColsWithButtonsForAnswer];
        for (int i = 0; i < numberOfRowsWithButtonsForAnswer; ++i) {
            for (int j = 0; j < numberOfColsWithButtonsForAnswer; ++j) {
                letterButtons[i * numberOfColsWithButtonsForAnswer + j] = (Button) buttonsLinearLayouts[i].getChildAt(j);
                // The tag is the button's own flat index. It is copied into a cell when the
                // button's letter is placed there and read back when the letter is returned.
                letterButtons[i * numberOfColsWithButtonsForAnswer + j].setTag(String.valueOf(i * numberOfColsWithButtonsForAnswer + j));
                letterButtons[i * numberOfColsWithButtonsForAnswer + j].setOnClickListener(letterButtonListener);
            }
        }

        correctAnswerFlexboxLayout = findViewById(R.id.correctAnswerFlexboxLayout);
        correctCaptionTextView = findViewById(R.id.correctCaptionTextView);
        coinsIconCorrectAnswerImageView = findViewById(R.id.coinsIconCorrectAnswerImageView);

        nextQuestionButton = findViewById(R.id.nextQuestionButton);
        nextQuestionButton.setOnClickListener(prevOrNextQuestionImageButtonListener);

        // The extra arrives as a string and is parsed here, so callers must pass a decimal number.
        question_number = Integer.valueOf(getIntent().getStringExtra(QUESTION_NUMBER));

        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        // Opens the database used by every query on this screen; loadQuestion relies on it being
        // open.
        dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
        database = dbOpenHelper.openDataBase();
    }


    /**
     * Rebuilds the screen for question_number: it reads the row, switches between the guessed and
     * unguessed controls, shows the prompt, lays out the answer cells, deals the letter buttons
     * and finally restores saved progress on top. It runs from onCreate and on every navigation,
     * so it rewrites the text, colour and clickability of every cell in use.
     */
    private void loadQuestion() {
        questionNumberInLevelTextView.setText(getResources().getString(R.string.question, question_number, NUMBER_OF_QUESTIONS_IN_ONE_MAIN_GAME_MODE));

        // Capital modes read the capital column and all other modes read the name column, both in
        // the current language.
        String column_name_of_needed_answer = "c_name_" + Game.getLanguage();
        if (Game.mainMode == MainGameMode.CAPITAL_NAME_BY_MAP || Game.mainMode == MainGameMode.CAPITAL_NAME_BY_FLAG) {
            column_name_of_needed_answer = "c_capital_" + Game.getLanguage();
        }
        // Only the postal-code mode adds a fourth column, which is read back as column 3 for the
        // text prompt.
        String post_code_column = "";
        if (Game.mainMode == MainGameMode.STATE_NAME_BY_POST_CODE) {
            post_code_column = ", c_code";
        }

        Cursor c = database.rawQuery("select c_id, " + column_name_of_needed_answer + ", c_is_guessed_" + Game.getCurrentMainGameModeString() + post_code_column + " from " + TABLE_NAME_SUBJECT + " where c_number_in_quiz_" + Game.getCurrentMainGameModeString() + " = " + question_number, null);

        c.moveToFirst();

        id = c.getInt(0);

        // Trimmed and upper-cased; the button letters are taken from this same string, so they
        // match it.
        rightAnswer = c.getString(1).trim().toUpperCase();

        isGuessed = c.getInt(2);

        // A guessed question shows the info buttons and the answer panel, and an unguessed one
        // shows the hints and the letter buttons. checkAnswer makes the same switch when the
        // answer turns out right.
        if (isGuessed == 1) {
            removeAllWrongButtonsHintImageButton.setVisibility(View.INVISIBLE);
            stateInfoImageButton.setVisibility(View.VISIBLE);
            wikiInfoImageButton.setVisibility(View.VISIBLE);
            openFullAnswerHintImageButton.setVisibility(View.INVISIBLE);
            openFirstClosedLetterHintImageButton.setVisibility(View.INVISIBLE);
            deleteAllEnteredLettersImageButton.setVisibility(View.INVISIBLE);
            allButtonsLinearLayout.setVisibility(View.INVISIBLE);
            correctAnswerFlexboxLayout.setVisibility(View.VISIBLE);
            correctCaptionTextView.setText(R.string.correct_answer);
            coinsIconCorrectAnswerImageView.setVisibility(View.GONE);
            whatNeedToGuessTextView.setVisibility(View.INVISIBLE);
        } else {
            removeAllWrongButtonsHintImageButton.setVisibility(View.VISIBLE);
            // The remove-wrong hint is enabled again for every unguessed question;
            // loadCurrentQuestionState may disable it from the saved state.
            removeAllWrongButtonsHintImageButton.setClickable(true);
            stateInfoImageButton.setVisibility(View.INVISIBLE);
            wikiInfoImageButton.setVisibility(View.INVISIBLE);
            openFullAnswerHintImageButton.setVisibility(View.VISIBLE);
            openFirstClosedLetterHintImageButton.setVisibility(View.VISIBLE);
            deleteAllEnteredLettersImageButton.setVisibility(View.VISIBLE);
            allButtonsLinearLayout.setVisibility(View.VISIBLE);
            correctAnswerFlexboxLayout.setVisibility(View.INVISIBLE);
            whatNeedToGuessTextView.setVisibility(View.VISIBLE);
        }

        if (Game.mainMode == MainGameMode.STATE_NAME_BY_MAP || Game.mainMode == MainGameMode.CAPITAL_NAME_BY_MAP || Game.mainMode == MainGameMode.STATE_NAME_BY_FLAG || Game.mainMode == MainGameMode.CAPITAL_NAME_BY_FLAG) {
            AssetManager assetManager = getAssets();
            Drawable draw = null;

            // The asset path is <folder for the guessed state>/<id>.png; try-with-resources closes
            // the stream.
            try (InputStream imageStream = assetManager.open(Game.getCurrentMainGameModeImageFolderString(isGuessed) + "/" + id + ".png")) {
                draw = Drawable.createFromStream(imageStream, null);
            } catch (IOException e) {
                // When the folder for the current state has no such image, the guessed-state
                // folder is tried. If that also fails, the error is logged and the view receives a
                // null drawable.
                try (InputStream imageStream = assetManager.open(Game.getCurrentMainGameModeImageFolderString(1) + "/" + id + ".png")) {
                    draw = Drawable.createFromStream(imageStream, null);
                } catch (IOException exception) {
                    Log.e(TAG, "ОШИБКА ЗАГРУЗКИ ", exception);
                }
            }
            imageForGuessingImageView.setImageDrawable(draw);
        } else {
            // Text modes show the fourth column, the postal code in STATE_NAME_BY_POST_CODE.
            textForGuessingTextView.setText(c.getString(3).trim());
        }

        c.close();

        // Counts cells that hold no answer character, so index (the position in the answer) lags i
        // by this count. Example, 12 letters and no spaces: cells 0–8 take letters 0–8. Cell 9 is
        // the last column and the word goes on, so it becomes a break cell and the count becomes
        // 1. Cells 10–12 take letters 9–11 and cells from 13 on are hidden, so 12 letters use 13
        // cells.
        int emptyTextViewsInTheMiddleCount = 0;
        for (int i = 0; i < letterTextViews.length; ++i) {
            int index = i - emptyTextViewsInTheMiddleCount;

            // Cells beyond the answer, break cells included, are hidden. checkAnswer,
            // deleteAllEnteredLetters and the state saver all stop at the first hidden cell.
            if (index < rightAnswer.length()) {
                // Space cells get a transparent background. Letter and punctuation cells get the
                // boxed shape with yellow text, and punctuation is recoloured below.
                if (rightAnswer.charAt(index) == ' ') {
                    letterTextViews[i].setBackgroundColor(getResources().getColor(R.color.transparent));
                } else {
                    letterTextViews[i].setBackground(getResources().getDrawable(R.drawable.letter_textview_shape));
                    letterTextViews[i].setTextColor(getResources().getColor(R.color.yellow));
                }

                // A word running past the last cell of a row is wrapped: that cell becomes a non-clickable break cell
                if (((i + 1) % numberOfColsWithTextViewsForAnswer != 0 || index >= rightAnswer.length() - 1 || rightAnswer.charAt(index) == ' ' || isSymbolEqualsOneOfPunctuationSymbols(rightAnswer.charAt(index)) || rightAnswer.charAt(index + 1) == ' ' || isSymbolEqualsOneOfPunctuationSymbols(rightAnswer.charAt(index + 1))) && rightAnswer.charAt(index) != ' ' && !isSymbolEqualsOneOfPunctuationSymbols(rightAnswer.charAt(index))) {
                    if (isGuessed == 0) {
                        letterTextViews[i].setText("");
                        letterTextViews[i].setClickable(true);
                    } else {
                        letterTextViews[i].setText(String.valueOf(rightAnswer.charAt(index)));
                        letterTextViews[i].setClickable(false);
                    }
                } else {
                    // Spaces and punctuation are printed as fixed, non-clickable cells. They never
                    // get a button, because only letters are dealt.
                    if (rightAnswer.charAt(index) == ' ' || isSymbolEqualsOneOfPunctuationSymbols(rightAnswer.charAt(index))) {
                        letterTextViews[i].setText(String.valueOf(rightAnswer.charAt(index)));
                        if (isSymbolEqualsOneOfPunctuationSymbols(rightAnswer.charAt(index))) {
                            letterTextViews[i].setTextColor(getResources().getColor(R.color.black));
                        }
                        letterTextViews[i].setClickable(false);
                    } else {
                        // The break cell is transparent, has black text and is not clickable.
                        // Because index is not advanced, the letter it skipped lands in the first
                        // cell of the next row.
                        letterTextViews[i].setBackgroundColor(getResources().getColor(R.color.transparent));
                        letterTextViews[i].setTextColor(getResources().getColor(R.color.black));
                        // The marker appears only inside a word. If the previous character is a
                        // space or punctuation, the whole word starts on the next row and this
                        // cell stays blank.
                        if (rightAnswer.charAt(index - 1) != ' ' && !isSymbolEqualsOneOfPunctuationSymbols(rightAnswer.charAt(index - 1))) {
                            letterTextViews[i].setText(lineBreak);
                        } else {
                            letterTextViews[i].setText("");
                        }
                        letterTextViews[i].setClickable(false);
                        ++emptyTextViewsInTheMiddleCount;
                    }
                }
                letterTextViews[i].setVisibility(View.VISIBLE);
            } else {
                letterTextViews[i].setVisibility(View.GONE);
            }
        }

        // Seeded with question_number, so the filler letters and the shuffle come out the same
        // each time this question loads. Saved button states are stored by button position and
        // line up only because of this.
        Random generator = new Random(question_number);

        // Only the answer's letters are collected; spaces and punctuation appear as fixed cells,
        // not as buttons.
        ArrayList<String> array_for_letters = new ArrayList<String>();
        for (int i = 0; i < rightAnswer.length(); ++i) {
            if (rightAnswer.charAt(i) == ' ' || isSymbolEqualsOneOfPunctuationSymbols(rightAnswer.charAt(i))) {
                continue;
            } else {
                array_for_letters.add(String.valueOf(rightAnswer.charAt(i)));
            }
        }

        // The button count becomes the first of 14, 21 or 28 that is strictly greater than the
        // letter count, so 12 letters give 14 buttons and 14 letters give 21. With 28 letters no
        // boundary is larger, the count stays 28 and no filler is added.
        int buttons_number_to_add = array_for_letters.size();
        for (int i = 2 * numberOfColsWithButtonsForAnswer; i <= numberOfRowsWithButtonsForAnswer * numberOfColsWithButtonsForAnswer; i += numberOfColsWithButtonsForAnswer) {
            if (i > buttons_number_to_add) {
                buttons_number_to_add = i;
                break;
            }
        }

        // Filler letters follow the answer's script: Cyrillic capitals if any answer character is
        // one, otherwise chosen by app language, with A–Z as the default.
        if (isRightAnswerRussian()) {
            for (int i = array_for_letters.size(); i < buttons_number_to_add; ++i) {
                char c1 = (char) ('А' + generator.nextInt('Я' - 'А' + 1));
                array_for_letters.add(String.valueOf(c1));
            }
        } else if (Game.getLanguage().equals("ja")) {
            for (int i = array_for_letters.size(); i < buttons_number_to_add; ++i) {
                char c1 = (char) ('ァ' + generator.nextInt(90));
                array_for_letters.add(String.valueOf(c1).toUpperCase());
            }
        } else if (Game.getLanguage().equals("ko")) {
            for (int i = array_for_letters.size(); i < buttons_number_to_add; ++i) {
                char c1 = (char) ('가' + generator.nextInt('힣' - '가' + 1));
                array_for_letters.add(String.valueOf(c1).toUpperCase());
            }
        } else {
            for (int i = array_for_letters.size(); i < buttons_number_to_add; ++i) {
                char c1 = (char) ('A' + generator.nextInt('Z' - 'A' + 1));
                array_for_letters.add(String.valueOf(c1));
            }
        }

        for (int i = 0; i < letterButtons.length; ++i) {

            if (i < buttons_number_to_add) {
                // Each button takes a randomly chosen letter from those left in the list, which
                // deals the letters in shuffled order. Buttons past the count are set GONE, and
                // the state saver treats the first GONE button as the end of the deal.
                letterButtons[i].setText(array_for_letters.remove(generator.nextInt(array_for_letters.size())));
                letterButtons[i].setVisibility(View.VISIBLE);
            } else {
                letterButtons[i].setVisibility(View.GONE);
            }
        }

        // Saved progress is applied last, on top of the freshly built cells and buttons.
        loadCurrentQuestionState();
    }


    /**
     * Sets up the rewarded video, the interstitial and billing once for the screen.
     */
    private void initAds() {
        MobileAds.initialize(this, getString(R.string.mobile_ads_app_id));

        // The rewarded ad reports to this activity's listener methods, which credit coins and load
        // the next video.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.mobile_ads_block_id_in_game_guess_by_letters));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // After an interstitial closes, the next one is requested so that one is ready for the
        // next showing.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Billing results arrive in onProductPurchased and the other handler methods below.
        billingProcessor = BillingProcessor.newBillingProcessor(this, getString(R.string.app_license_key), this);
        billingProcessor.initialize();
    }


    /**
     * Shared by the two arrows and the large next button; the clicked view sets the direction.
     */
    private View.OnClickListener prevOrNextQuestionImageButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int newQuestionNumber = question_number;

            if (view == previousQuestionImageButton) {
                --newQuestionNumber;
            } else if (view == nextQuestionImageButton || view == nextQuestionButton) {
                ++newQuestionNumber;
            }

            // A number inside 1..NUMBER_OF_QUESTIONS_IN_ONE_MAIN_GAME_MODE reloads the screen. For
            // example, previous on question 1 gives 0 and is refused.
            if (newQuestionNumber >= 1 && newQuestionNumber <= NUMBER_OF_QUESTIONS_IN_ONE_MAIN_GAME_MODE) {
                Game.playButtonSound(SoundType.CLICK, GuessImageByLetterActivity.this.getApplicationContext());
                question_number = newQuestionNumber;
                loadQuestion();
            } else {
                // Past the last question, the large next button closes the screen, while the
                // arrows only shake with the wrong sound.
                if (view == nextQuestionButton) {
                    Game.playButtonSound(SoundType.CLICK, GuessImageByLetterActivity.this.getApplicationContext());
                    finish();
                } else {
                    Game.playButtonSound(SoundType.WRONG, GuessImageByLetterActivity.this.getApplicationContext());
                    view.startAnimation(shakeAnimation);
                }
            }
        }
    };


    /**
     * Tapping a filled answer cell gives its letter back to the buttons.
     */
    private View.OnClickListener letterTextViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isGuessed == 0) {
                TextView clickedTextView = (TextView) view;
                if (!clickedTextView.getText().equals("")) {
                    Game.playButtonSound(SoundType.CLICK, GuessImageByLetterActivity.this.getApplicationContext());

                    // The cell's tag names the button that supplied the letter; that button
                    // reappears and the cell is cleared. Hint-opened cells are made non-clickable,
                    // so their letters cannot be taken back this way.
                    letterButtons[Integer.valueOf(String.valueOf(clickedTextView.getTag()))].setVisibility(View.VISIBLE);
                    clickedTextView.setText("");

                    saveCurrentQuestionState();
                }
            }
        }
    };


    /**
     * A letter button fills the first empty cell the player can fill.
     */
    private View.OnClickListener letterButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Game.playButtonSound(SoundType.CLICK, GuessImageByLetterActivity.this.getApplicationContext());

            if (isGuessed == 0) {
                for (int i = 0; i < letterTextViews.length; ++i) {
                    // Only visible, empty and clickable cells take letters. This skips fixed
                    // spaces, punctuation, break cells and hint-opened letters.
                    if (letterTextViews[i].getVisibility() == View.VISIBLE && letterTextViews[i].getText().equals("") && letterTextViews[i].isClickable()) {
                        letterTextViews[i].setText(((Button) view).getText());
                        // Copying the button's index into the cell lets the letter return to this
                        // button later.
                        letterTextViews[i].setTag(view.getTag());
                        // INVISIBLE keeps the button's place in its row, so the other buttons do
                        // not shift.
                        view.setVisibility(View.INVISIBLE);

                        // Every placement triggers a check, and checkAnswer returns at once while
                        // any fillable cell is still empty.
                        checkAnswer(true);

                        break;
                    }
                }

                // The state is saved even when no empty cell was found, in which case nothing
                // changed.
                saveCurrentQuestionState();
            }
        }
    };


    /**
     * Characters shown as fixed cells instead of letter buttons; each is matched by exact
     * comparison with a one-character string.
     */
    private boolean isSymbolEqualsOneOfPunctuationSymbols(String str) {
        return (str.equals("-") || str.equals(".") || str.equals(",") || str.equals(":") || str.equals("(") || str.equals(")") || str.equals("«") || str.equals("»") || str.equals("&") || str.equals("—") || str.equals("…") || str.equals("/") || str.equals("!") || str.equals("¡") || str.equals("?") || str.equals("¿") || str.equals("'") || str.equals("№") || str.equals("’"));
    }


    private boolean isSymbolEqualsOneOfPunctuationSymbols(char c) {
        return isSymbolEqualsOneOfPunctuationSymbols(String.valueOf(c));
    }


    /**
     * True when any answer character falls in the Cyrillic capital range 'А'..'Я'. rightAnswer is
     * already upper-cased before this runs.
     */
    private boolean isRightAnswerRussian() {
        for (int i = 0; i < rightAnswer.length(); ++i) {
            if (rightAnswer.charAt(i) >= 'А' && rightAnswer.charAt(i) <= 'Я') {
                return true;
            }
        }
        return false;
    }


    /**
     * Reads the grid and, if it is complete and right, marks the question guessed and rewards the
     * player. shouldCoinsBeGiven is false only when called from the full-answer hint, which gives
     * up the reward.
     */
    private void checkAnswer(boolean shouldCoinsBeGiven) {
        String result_string_in_guess_state_textviews = "";
        // Reads the cells in order up to the first hidden one. This yields the typed answer with
        // its spaces, punctuation and break markers.
        for (int i = 0; i < letterTextViews.length; ++i) {
            if (letterTextViews[i].getVisibility() == View.VISIBLE) {
                // An empty fillable cell means the grid is not complete yet, so there is no sound
                // and no comparison.
                if (letterTextViews[i].isClickable() && letterTextViews[i].getText().equals("")) {
                    return;
                }
                result_string_in_guess_state_textviews += letterTextViews[i].getText();
            } else {
                break;
            }

        }

        // Break markers are removed so the string lines up with rightAnswer, and blank break cells
        // add nothing. For example, cells ABCDEFGHI, marker, JKL give ABCDEFGHIJKL.
        result_string_in_guess_state_textviews = result_string_in_guess_state_textviews.replace(lineBreak, "");

        if (result_string_in_guess_state_textviews.equals(rightAnswer)) {
            Game.playButtonSound(SoundType.RIGHT, this);

            // Once solved, flag modes switch to the image from the guessed-state folder.
            if (Game.mainMode == MainGameMode.STATE_NAME_BY_FLAG || Game.mainMode == MainGameMode.CAPITAL_NAME_BY_FLAG) {
                AssetManager assetManager = getAssets();
                Drawable draw = null;
                try (InputStream imageStream = assetManager.open(Game.getCurrentMainGameModeImageFolderString(1) + "/" + id + ".png")) {
                    draw = Drawable.createFromStream(imageStream, null);
                    imageForGuessingImageView.setImageDrawable(draw);
                } catch (IOException e) {
                    Log.e(TAG, "ОШИБКА ЗАГРУЗКИ ", e);
                }
            }

            // Set before the database update and the control switch, so every handler now sees the
            // question as solved.
            isGuessed = 1;

            // Stores the solved flag in this question's row, in the column for the current mode.
            String sqlCommand = "update Canton set c_is_guessed_" + Game.getCurrentMainGameModeString() + " = 1 where c_number_in_quiz_" + Game.getCurrentMainGameModeString() + " = " + question_number;
            database.execSQL(sqlCommand);
            removeAllWrongButtonsHintImageButton.setVisibility(View.INVISIBLE);
            stateInfoImageButton.setVisibility(View.VISIBLE);
            wikiInfoImageButton.setVisibility(View.VISIBLE);
            openFullAnswerHintImageButton.setVisibility(View.INVISIBLE);
            openFirstClosedLetterHintImageButton.setVisibility(View.INVISIBLE);
            deleteAllEnteredLettersImageButton.setVisibility(View.INVISIBLE);

            allButtonsLinearLayout.setVisibility(View.INVISIBLE);

            correctAnswerFlexboxLayout.setVisibility(View.VISIBLE);
            whatNeedToGuessTextView.setVisibility(View.INVISIBLE);

            // The caption and the coin icon show the reward only when coins are paid.
            if (shouldCoinsBeGiven) {
                correctCaptionTextView.setText(getString(R.string.correct_answer) + " +" + NUMBER_OF_COINS_FOR_RIGHT_ANSWER);
                coinsIconCorrectAnswerImageView.setVisibility(View.VISIBLE);
                updateCoinsBalance(NUMBER_OF_COINS_FOR_RIGHT_ANSWER);
            } else {
                correctCaptionTextView.setText(R.string.correct_answer);
                coinsIconCorrectAnswerImageView.setVisibility(View.GONE);
            }

            // The count is taken after the update above, so it includes this question.
            int guessed_states_count_in_one_game_mode = Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, Game.mainMode);

            // Fires only when the count equals the threshold exactly; showRequestForRatingApp also
            // checks the opt-out flag itself.
            if (guessed_states_count_in_one_game_mode == NUMBER_OF_GUESSED_QUESTIONS_IN_MAIN_GAME_MODE_TO_SHOW_REQUEST_FOR_RATING_APP) {
                showRequestForRatingApp();
            }

            // Solving the last open question of a mode pays the completion bonus and shows a
            // congratulation dialog that a touch outside does not close.
            if (guessed_states_count_in_one_game_mode == NUMBER_OF_QUESTIONS_IN_ONE_MAIN_GAME_MODE) {
                updateCoinsBalance(ONE_MAIN_GAME_MODE_COMPLETE_COINS_BONUS);
                String msg = getString(R.string.the_game_is_completely_over_thank_you) + " " + getString(R.string.you_got_additional_coins, ONE_MAIN_GAME_MODE_COMPLETE_COINS_BONUS);
                showDialogWindowWithCaptionAndTextAndCloseButton(this, getString(R.string.congratulations), msg, getResources().getDrawable(R.drawable.ic_coins), false);
            }

            // The guessed count decides whether an interstitial is due now.
            showInterstitialAd(guessed_states_count_in_one_game_mode);
        } else {
            Game.playButtonSound(SoundType.WRONG, this);
            // A complete but wrong grid shakes whichever prompt this mode shows.
            if (Game.mainMode == MainGameMode.STATE_NAME_BY_MAP || Game.mainMode == MainGameMode.CAPITAL_NAME_BY_MAP || Game.mainMode == MainGameMode.STATE_NAME_BY_FLAG || Game.mainMode == MainGameMode.CAPITAL_NAME_BY_FLAG) {
                imageForGuessingImageView.startAnimation(shakeAnimation);
            } else {
                textForGuessingTextView.startAnimation(shakeAnimation);
            }
        }
    }


    /**
     * Returns every letter the player entered to its button. Hint-opened letters stay, because
     * their cells are non-clickable. It stops at the first hidden cell.
     */
    private void deleteAllEnteredLetters() {
        for (int i = 0; i < letterTextViews.length; ++i) {
            if (letterTextViews[i].getVisibility() == View.VISIBLE) {
                if (letterTextViews[i].isClickable() && !letterTextViews[i].getText().equals("")) {
                    letterButtons[Integer.valueOf(String.valueOf(letterTextViews[i].getTag()))].setVisibility(View.VISIBLE);
                    letterTextViews[i].setText("");
                }
            } else {
                break;
            }
        }
    }


    /**
     * Handles all three paid hints: it picks the price, asks for confirmation in a dialog, and on
     * confirmation charges the coins and applies the hint.
     */
    private View.OnClickListener hintButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View hintButton) {
            if (isGuessed == 0) {
                final int coinsNeeded;
                if (hintButton == removeAllWrongButtonsHintImageButton) {
                    coinsNeeded = PRICE_COINS_FOR_HINT_REMOVE_ALL_WRONG_BUTTONS;
                } else if (hintButton == openFullAnswerHintImageButton) {
                    coinsNeeded = PRICE_COINS_FOR_HINT_OPEN_FULL_ANSWER;
                } else if (hintButton == openFirstClosedLetterHintImageButton) {
                    coinsNeeded = PRICE_COINS_FOR_HINT_OPEN_FIRST_CLOSED_LETTER;
                } else {
                    // Any other view would cost nothing; only the three hint buttons use this
                    // listener.
                    coinsNeeded = 0;
                }

                // The balance must be at least the price. A balance equal to the price is enough
                // and leaves 0.
                if ((coinsBalance - coinsNeeded) >= 0) {
                    Game.playButtonSound(SoundType.CLICK, GuessImageByLetterActivity.this.getApplicationContext());

                    // A new dialog is built for each tap; its confirm button captures hintButton
                    // and coinsNeeded.
                    final Dialog hintConfirmationDialog = new Dialog(GuessImageByLetterActivity.this);
                    hintConfirmationDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    hintConfirmationDialog.setContentView(R.layout.hint_confirmation_dialog);
                    TextView hintDescriptionTextView = hintConfirmationDialog.findViewById(R.id.hintDescriptionTextView);

                    if (hintButton == removeAllWrongButtonsHintImageButton) {
                        hintDescriptionTextView.setText(R.string.remove_all_wrong_letters);
                    } else if (hintButton == openFullAnswerHintImageButton) {
                        hintDescriptionTextView.setText(R.string.show_correct_answer);
                        // Only the full-answer hint warns that this answer will pay no coins.
                        TextView youWillNotGetBonusForCorrectAnswerTextView = hintConfirmationDialog.findViewById(R.id.youWillNotGetBonusForCorrectAnswerTextView);
                        youWillNotGetBonusForCorrectAnswerTextView.setVisibility(View.VISIBLE);
                    } else if (hintButton == openFirstClosedLetterHintImageButton) {
                        hintDescriptionTextView.setText(R.string.open_the_first_in_order_closed_letter);
                    }

                    Button takeTheHintButton = hintConfirmationDialog.findViewById(R.id.hintConfirmationButton);
                    takeTheHintButton.setText(getString(R.string.take_the_hint, coinsNeeded));
                    takeTheHintButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Game.playButtonSound(SoundType.CLICK, GuessImageByLetterActivity.this.getApplicationContext());

                            // The coins are taken before the hint is applied.
                            updateCoinsBalance(-coinsNeeded);

                            if (hintButton == removeAllWrongButtonsHintImageButton) {
                                // Entered letters are returned first, so every answer letter not
                                // yet opened by a hint is back on a button.
                                deleteAllEnteredLetters();
                                // Starts from the full answer and crosses out one occurrence for
                                // each hint-opened letter, which is recognised by its
                                // correct-answer colour and non-clickable state. What is left is
                                // what the buttons still have to supply.
                                String needed_string_for_removing = rightAnswer;
                                for (TextView tv : letterTextViews) {
                                    if (tv.getVisibility() == View.VISIBLE) {
                                        if (tv.getCurrentTextColor() == getResources().getColor(R.color.correct_answer)) {
                                            if (!tv.isClickable() && !tv.getText().equals(" ")) {
                                                needed_string_for_removing = needed_string_for_removing.replaceFirst(String.valueOf(tv.getText()), "");
                                            }
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                for (Button sb : letterButtons) {
                                    if (sb.getVisibility() == View.VISIBLE) {
                                        if (needed_string_for_removing.indexOf(String.valueOf(sb.getText())) != -1) {
                                            needed_string_for_removing = needed_string_for_removing.replaceFirst(String.valueOf(sb.getText()), "");
                                        } else {
                                            sb.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }

                                // Once per question: the button stops taking clicks, and the third
                                // part of the saved state keeps it that way.
                                removeAllWrongButtonsHintImageButton.setClickable(false);
                            }

                            // Full answer: every fillable cell receives its answer character, in
                            // the correct-answer colour, and is locked.
                            if (hintButton == openFullAnswerHintImageButton) {
                                // index walks the answer. It advances on every cell showing a
                                // character (letter, space or punctuation) but not on break cells,
                                // which matches the layout built in loadQuestion.
                                int index = 0;
                                for (TextView tv : letterTextViews) {
                                    if (tv.getVisibility() != View.GONE) {
                                        String needed_char = String.valueOf(rightAnswer.charAt(index));
                                        if (tv.isClickable()) {
                                            if (!tv.getText().equals("")) {
                                                // A letter already in the cell goes back to its
                                                // button first.
                                                letterButtons[Integer.valueOf(String.valueOf(tv.getTag()))].setVisibility(View.VISIBLE);
                                            }
                                            tv.setText(needed_char);
                                            tv.setTextColor(getResources().getColor(R.color.correct_answer));
                                            tv.setClickable(false);
                                            // The letter is taken from a visible button carrying
                                            // that character, and that button's index becomes the
                                            // cell's tag. If no visible button carries it, the
                                            // last fillable cell already holding that letter is
                                            // emptied instead.
                                            boolean isNeedLetterSetAsTag = false;
                                            for (Button sb : letterButtons) {
                                                if (sb.getVisibility() == View.VISIBLE && sb.getText().equals(needed_char)) {
                                                    tv.setTag(sb.getTag());
                                                    sb.setVisibility(View.INVISIBLE);
                                                    isNeedLetterSetAsTag = true;
                                                    break;
                                                }
                                            }
                                            if (!isNeedLetterSetAsTag) {
                                                for (int i = letterTextViews.length - 1; i >= 0; --i) {
                                                    if (letterTextViews[i].getVisibility() == View.VISIBLE && letterTextViews[i].isClickable()) {
                                                        if (letterTextViews[i].getText().equals(needed_char)) {
                                                            letterTextViews[i].setText("");
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (!tv.getText().equals("") && !tv.getText().equals(lineBreak)) {
                                            ++index;
                                        }
                                    } else {
                                        // At the first hidden cell the grid is complete, and it is
                                        // checked without paying coins.
                                        checkAnswer(false);
                                        break;
                                    }
                                }
                            } else if (hintButton == openFirstClosedLetterHintImageButton) {
                                int index = 0;
                                for (TextView tv : letterTextViews) {
                                    String needed_char = String.valueOf(rightAnswer.charAt(index));
                                    // Cells that already hold their correct letter are passed
                                    // over.
                                    if (tv.isClickable() && !tv.getText().equals(needed_char)) {
                                        if (!tv.getText().equals("")) {
                                            letterButtons[Integer.valueOf(String.valueOf(tv.getTag()))].setVisibility(View.VISIBLE);
                                        }
                                        tv.setText(needed_char);
                                        tv.setTextColor(getResources().getColor(R.color.correct_answer));
                                        tv.setClickable(false);
                                        boolean isNeedLetterSetAsTag = false;
                                        for (Button sb : letterButtons) {
                                            if (sb.getVisibility() == View.VISIBLE && sb.getText().equals(needed_char)) {
                                                tv.setTag(sb.getTag());
                                                sb.setVisibility(View.INVISIBLE);
                                                isNeedLetterSetAsTag = true;
                                                break;
                                            }
                                        }
                                        if (!isNeedLetterSetAsTag) {
                                            for (int i = letterTextViews.length - 1; i >= 0; --i) {
                                                if (letterTextViews[i].getVisibility() == View.VISIBLE && letterTextViews[i].isClickable()) {
                                                    if (letterTextViews[i].getText().equals(needed_char)) {
                                                        letterTextViews[i].setText("");
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        String[] subStr = rightAnswer.split(" ");
                                        if (subStr.length > 1 && index < subStr[0].length()) {
                                            int subStrLength = subStr[0].length();
                                            for (int i = 0; i < subStrLength; ++i) {
                                                if (letterTextViews[i].isClickable() || (!letterTextViews[i].getText().equals("") && !letterTextViews[i].getText().equals(lineBreak))) {
                                                    if (letterTextViews[i].getCurrentTextColor() != getResources().getColor(R.color.correct_answer) && !isSymbolEqualsOneOfPunctuationSymbols(letterTextViews[i].getText().toString())) {
                                                        break;
                                                    }
                                                } else {
                                                    ++subStrLength;
                                                }
                                            }
                                        }

                                        // Checked with coins, so a hint that completes the grid
                                        // still pays the reward.
                                        checkAnswer(true);
                                        // Only one cell opens per use.
                                        break;
                                    } else {
                                        // The same counting rule as the full-answer hint: a cell
                                        // that shows a character, or is fillable, advances index;
                                        // an empty break cell does not.
                                        if (tv.isClickable() || (!tv.isClickable() && !tv.getText().equals("") && !tv.getText().equals(lineBreak))) {
                                            ++index;
                                        }
                                    }
                                }
                            }

                            // For every hint, the dialog closes and the state is saved after the
                            // grid has changed.
                            hintConfirmationDialog.dismiss();

                            saveCurrentQuestionState();
                        }
                    });

                    hintConfirmationDialog.show();
                } else {
                    // Not enough coins: the balance and the hint button shake, and a snackbar
                    // offers the coin dialog.
                    Game.playButtonSound(SoundType.WRONG, GuessImageByLetterActivity.this.getApplicationContext());
                    coinsBalanceLinearLayout.startAnimation(shakeAnimation);
                    hintButton.startAnimation(shakeAnimation);

                    Snackbar showNotEnoughCoinsSnackbar = Snackbar.make(mainLayoutForGuessImageByLetterActivityLinearLayout, R.string.not_enough_coins, Snackbar.LENGTH_LONG);
                    showNotEnoughCoinsSnackbar.setAction(R.string.get, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showGetCoinsDialog();
                        }
                    });
                    showNotEnoughCoinsSnackbar.setActionTextColor(getResources().getColor(R.color.yellow));
                    showNotEnoughCoinsSnackbar.show();
                }
            }
        }
    };


    /**
     * Offers coins through a rewarded video or a purchase, plus the ad-free product.
     */
    private void showGetCoinsDialog() {
        final Dialog getCoinsDialog = new Dialog(this);
        getCoinsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getCoinsDialog.setContentView(R.layout.choose_method_to_earn_coins_dialog);

        Button watchAdsVideoButton = getCoinsDialog.findViewById(R.id.watchAdsVideoButton);
        watchAdsVideoButton.setText(getString(R.string.watch_video, NUMBER_OF_COINS_FOR_WATCHING_ADS_VIDEO));
        watchAdsVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Game.playButtonSound(SoundType.CLICK, GuessImageByLetterActivity.this.getApplicationContext());

                // Without a loaded video the user is told so and a new load starts; the dialog
                // closes in either case.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.problem_with_loading_video_ad, Toast.LENGTH_LONG).show();
                    loadRewardedVideoAd();
                }
                getCoinsDialog.dismiss();
            }
        });

        Button buyCoinsButton1 = getCoinsDialog.findViewById(R.id.buyCoinsButton1);
        Button buyCoinsButton2 = getCoinsDialog.findViewById(R.id.buyCoinsButton2);
        Button buyCoinsButton3 = getCoinsDialog.findViewById(R.id.buyCoinsButton3);
        Button offAdsButton = getCoinsDialog.findViewById(R.id.offAdsButton);
        TextView connectToInternetRequestTextView = getCoinsDialog.findViewById(R.id.connectToInternetRequestTextView);

        // The button labels include the store prices read from the billing processor.
        try {
            String buyCoinsButton1Text = getString(R.string.buy_coins, NUMBER_OF_COINS_FOR_MONEY_PURCHASE1, billingProcessor.getPurchaseListingDetails(getString(R.string.product_id_buying_coins1)).priceText);
            buyCoinsButton1.setText(buyCoinsButton1Text);
            buyCoinsButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Game.playButtonSound(SoundType.CLICK, GuessImageByLetterActivity.this.getApplicationContext());
                    billingProcessor.purchase(GuessImageByLetterActivity.this, getString(R.string.product_id_buying_coins1));
                    getCoinsDialog.dismiss();
                }
            });

            String buyCoinsButton2Text = getString(R.string.buy_coins, NUMBER_OF_COINS_FOR_MONEY_PURCHASE2, billingProcessor.getPurchaseListingDetails(getString(R.string.product_id_buying_coins2)).priceText);
            buyCoinsButton2.setText(buyCoinsButton2Text);
            buyCoinsButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Game.playButtonSound(SoundType.CLICK, GuessImageByLetterActivity.this.getApplicationContext());
                    billingProcessor.purchase(GuessImageByLetterActivity.this, getString(R.string.product_id_buying_coins2));
                    getCoinsDialog.dismiss();
                }
            });

            String buyCoinsButton3Text = getString(R.string.buy_coins, NUMBER_OF_COINS_FOR_MONEY_PURCHASE3, billingProcessor.getPurchaseListingDetails(getString(R.string.product_id_buying_coins3)).priceText);
            buyCoinsButton3.setText(buyCoinsButton3Text);
            buyCoinsButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Game.playButtonSound(SoundType.CLICK, GuessImageByLetterActivity.this.getApplicationContext());
                    billingProcessor.purchase(GuessImageByLetterActivity.this, getString(R.string.product_id_buying_coins3));
                    getCoinsDialog.dismiss();
                }
            });

            offAdsButton.setText(getString(R.string.remove_ads_for, billingProcessor.getPurchaseListingDetails(getString(R.string.product_id_off_ads)).priceText));
            offAdsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Game.playButtonSound(SoundType.CLICK, GuessImageByLetterActivity.this.getApplicationContext());
                    billingProcessor.purchase(GuessImageByLetterActivity.this, getString(R.string.product_id_off_ads));
                    getCoinsDialog.dismiss();
                }
            });

            connectToInternetRequestTextView.setVisibility(View.GONE);
        } catch (Exception e) {
            buyCoinsButton1.setVisibility(View.GONE);
            buyCoinsButton2.setVisibility(View.GONE);
            buyCoinsButton3.setVisibility(View.GONE);
            offAdsButton.setVisibility(View.GONE);
            connectToInternetRequestTextView.setVisibility(View.VISIBLE);
        }

        // Checked outside the try, so an owned ad-free product is not offered again even when the
        // prices loaded.
        if (billingProcessor.isPurchased(getString(R.string.product_id_off_ads))) {
            offAdsButton.setVisibility(View.GONE);
        }

        getCoinsDialog.show();
    }


    /**
     * Adds amount, which is negative when spending, then stores the balance and refreshes the
     * label. Example: 30 coins and a hint costing 20 gives amount -20 and stores 10.
     */
    private void updateCoinsBalance(int amount) {
        coinsBalance = coinsBalance + amount;
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putInt(USER_COINS_BALANCE, coinsBalance);
        ed.apply();
        currentNumberOfCoinsTextView.setText(String.valueOf(coinsBalance));

        // One-time offer of free coins for a rating. It appears when the balance falls below the
        // threshold, provided the offer has not been shown before and the user has not turned off
        // rating requests.
        if (coinsBalance < NUMBER_OF_COINS_WHEN_SHOWING_OFFER_WITH_RATE_APP_FOR_FREE_COINS && !sharedPreferences.getBoolean(USER_WAS_OFFER_FOR_RATE_APP_IN_GOOGLE_PLAY_SHOW, false) && !sharedPreferences.getBoolean(USER_DO_NOT_SHOW_AGAIN_REQUEST_FOR_RATING_APP, false)) {
            // Marked as shown before the dialog appears, so the offer comes at most once.
            ed.putBoolean(USER_WAS_OFFER_FOR_RATE_APP_IN_GOOGLE_PLAY_SHOW, true);
            ed.apply();

            // The dialog appears 900 ms later, after the current action has finished.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Dialog offerToRateAppForFreeCoinsDialog = new Dialog(GuessImageByLetterActivity.this);
                    offerToRateAppForFreeCoinsDialog.setCanceledOnTouchOutside(false);
                    offerToRateAppForFreeCoinsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    offerToRateAppForFreeCoinsDialog.setContentView(R.layout.offer_to_rate_app_for_free_coins);
                    TextView titleOfOfferToRateAppForFreeCoinsTextView = offerToRateAppForFreeCoinsDialog.findViewById(R.id.titleOfOfferToRateAppForFreeCoinsTextView);
                    titleOfOfferToRateAppForFreeCoinsTextView.setText(getResources().getString(R.string.rate_the_application_in_google_play_and_get_free_coins, NUMBER_OF_COINS_FOR_RATING_APP_IN_GOOGLE_PLAY));
                    Button goToGooglePlayOfferToRateAppForFreeCoinsButton = offerToRateAppForFreeCoinsDialog.findViewById(R.id.goToGooglePlayOfferToRateAppForFreeCoinsButton);
                    goToGooglePlayOfferToRateAppForFreeCoinsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Game.playButtonSound(SoundType.CLICK, GuessImageByLetterActivity.this.getApplicationContext());
                            // onResume pays the reward when the user comes back from the store.
                            wasUserRateAppInGooglePlay = true;
                            goToGooglePlayForRatingApp();
                            offerToRateAppForFreeCoinsDialog.dismiss();
                        }
                    });

                    Button closeOfferToRateAppForFreeCoinsButton = offerToRateAppForFreeCoinsDialog.findViewById(R.id.closeOfferToRateAppForFreeCoinsButton);
                    closeOfferToRateAppForFreeCoinsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Game.playButtonSound(SoundType.CLICK, GuessImageByLetterActivity.this.getApplicationContext());
                            offerToRateAppForFreeCoinsDialog.dismiss();
                        }
                    });

                    offerToRateAppForFreeCoinsDialog.show();
                }
            }, 900);
        }
    }


    /**
     * Static helper for an information dialog. Caption, message and icon are each hidden when
     * null, isCancelable only controls closing by a touch outside, and both close controls dismiss
     * the dialog.
     */
    public static void showDialogWindowWithCaptionAndTextAndCloseButton(final Context context, String caption, String msg, Drawable drawable, boolean isCancelable) {
        final Dialog informationDialog = new Dialog(context);
        informationDialog.setCanceledOnTouchOutside(isCancelable);
        informationDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        informationDialog.setContentView(R.layout.display_information_dialog);
        ImageButton informationDialogCloseImageButton = informationDialog.findViewById(R.id.informationDialogCloseImageButton);
        informationDialogCloseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Game.playButtonSound(SoundType.CLICK, context);
                informationDialog.dismiss();
            }
        });

        TextView informationDialogTitleTextView = informationDialog.findViewById(R.id.informationDialogTitleTextView);
        if (caption != null) {
            informationDialogTitleTextView.setVisibility(View.VISIBLE);
            informationDialogTitleTextView.setText(caption);
        } else {
            informationDialogTitleTextView.setVisibility(View.GONE);
        }

        TextView informationDialogTextTextView = informationDialog.findViewById(R.id.informationDialogTextTextView);
        if (msg != null) {
            informationDialogTextTextView.setVisibility(View.VISIBLE);
            informationDialogTextTextView.setText(msg);
        } else {
            informationDialogTextTextView.setVisibility(View.GONE);
        }

        ImageView informationDialogTextIconImageView = informationDialog.findViewById(R.id.informationDialogTextIconImageView);
        if (drawable != null) {
            informationDialogTextIconImageView.setVisibility(View.VISIBLE);
            informationDialogTextIconImageView.setImageDrawable(drawable);
        } else {
            informationDialogTextIconImageView.setVisibility(View.GONE);
        }

        Button informationDialogCloseButton = informationDialog.findViewById(R.id.informationDialogCloseButton);
        informationDialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Game.playButtonSound(SoundType.CLICK, context);
                informationDialog.dismiss();
            }
        });

        informationDialog.show();
    }


    @Override
    public void onPurchaseHistoryRestored() {

    }


    /**
     * Coin packs are credited and acknowledged, then consumed so they can be bought again. The
     * ad-free product gets only a toast, because showInterstitialAd and the coin dialog check
     * ownership each time.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        if (productId.equals(getString(R.string.product_id_off_ads))) {
            Toast.makeText(this, R.string.off_advertising_complete, Toast.LENGTH_LONG).show();
        } else if (productId.equals(getString(R.string.product_id_buying_coins1))) {
            updateCoinsBalance(NUMBER_OF_COINS_FOR_MONEY_PURCHASE1);
            showDialogWindowWithCaptionAndTextAndCloseButton(this, getString(R.string.thanks), getString(R.string.you_got_additional_coins, NUMBER_OF_COINS_FOR_MONEY_PURCHASE1), getResources().getDrawable(R.drawable.ic_coins), false);
            billingProcessor.consumePurchase(getString(R.string.product_id_buying_coins1));
        } else if (productId.equals(getString(R.string.product_id_buying_coins2))) {
            updateCoinsBalance(NUMBER_OF_COINS_FOR_MONEY_PURCHASE2);
            showDialogWindowWithCaptionAndTextAndCloseButton(this, getString(R.string.thanks), getString(R.string.you_got_additional_coins, NUMBER_OF_COINS_FOR_MONEY_PURCHASE2), getResources().getDrawable(R.drawable.ic_coins), false);
            billingProcessor.consumePurchase(getString(R.string.product_id_buying_coins2));
        } else if (productId.equals(getString(R.string.product_id_buying_coins3))) {
            updateCoinsBalance(NUMBER_OF_COINS_FOR_MONEY_PURCHASE3);
            showDialogWindowWithCaptionAndTextAndCloseButton(this, getString(R.string.thanks), getString(R.string.you_got_additional_coins, NUMBER_OF_COINS_FOR_MONEY_PURCHASE3), getResources().getDrawable(R.drawable.ic_coins), false);
            billingProcessor.consumePurchase(getString(R.string.product_id_buying_coins3));
        }
    }


    @Override
    public void onBillingInitialized() {

    }


    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }


    /**
     * Restores a saved grid over the fresh layout from loadQuestion: cell text, clickability, tags
     * and colour, plus button visibility. It does not restore which cells are shown, so it relies
     * on loadQuestion producing the same layout and deal again.
     */
    private void loadCurrentQuestionState() {
        String sqlCommand = "select c_current_game_state_" + Game.getCurrentMainGameModeString() + " from Canton where c_number_in_quiz_" + Game.getCurrentMainGameModeString() + " = " + question_number;
        Cursor c = database.rawQuery(sqlCommand, null);
        c.moveToFirst();
        String currentQuestionGameState = c.getString(0);
        c.close();

        // Null or empty means no progress has been saved for this question.
        if (currentQuestionGameState != null && !currentQuestionGameState.equals("")) {
            String[] strs = currentQuestionGameState.split(textViewsAndButtonsSeparatorForLoadingSavingCurrentState);

            String[] textViewFullParameters = strs[0].split(textViewParameterSeparatorForLoadingSavingCurrentState);

            // Four fields per cell, so field i belongs to cell i/4. For example,
            // "A#1#5#_#_#1#-1#_" restores cell 0 as A from button 5 and cell 1 as empty and
            // fillable.
            for (int i = 0; i < textViewFullParameters.length; i += 4) {

                // "_" stands for an empty cell.
                letterTextViews[i / 4].setText(textViewFullParameters[i].replace("_", ""));

                if (textViewFullParameters[i + 1].equals("1")) {
                    letterTextViews[i / 4].setClickable(true);
                } else {
                    letterTextViews[i / 4].setClickable(false);
                }

                // -1 means no tag, so the cell keeps whatever tag it already had.
                if (!textViewFullParameters[i + 2].equals("-1")) {
                    letterTextViews[i / 4].setTag(textViewFullParameters[i + 2]);
                }

                // G marks a hint-opened letter; other cells keep the colour loadQuestion gave
                // them.
                if (textViewFullParameters[i + 3].equals("G")) {
                    letterTextViews[i / 4].setTextColor(getResources().getColor(R.color.correct_answer));
                }
            }

            // One character per button up to the first hidden one: V for visible, anything else
            // for invisible.
            for (int i = 0; i < strs[1].length(); ++i) {
                if (String.valueOf(strs[1].charAt(i)).equals("V")) {
                    letterButtons[i].setVisibility(View.VISIBLE);
                } else {
                    letterButtons[i].setVisibility(View.INVISIBLE);
                }
            }

            // A string without a third part leaves the hint's clickability as loadQuestion set it.
            if (strs.length > 2) {
                if (String.valueOf(strs[2].charAt(0)).equals("1")) {
                    removeAllWrongButtonsHintImageButton.setClickable(true);
                } else {
                    removeAllWrongButtonsHintImageButton.setClickable(false);
                }
            }

            // A restored grid is checked at once, so a full but wrong grid plays the wrong sound
            // and shakes when the question loads.
            if (isGuessed == 0) {
                checkAnswer(true);
            }
        }
    }


    // State format: text#clickable#tag#color for each visible cell, then ### and V/I per button, then ### and the hint availability flag
    private void saveCurrentQuestionState() {
        String currentQuestionGameState = "";

        for (TextView tv : letterTextViews) {
            if (tv.getVisibility() == View.VISIBLE) {
                String currentContentOfTextView = String.valueOf(tv.getText());
                // Empty text is stored as "_" so that no field between separators is empty.
                if (currentContentOfTextView.equals("")) {
                    currentContentOfTextView = "_";
                }

                currentQuestionGameState += currentContentOfTextView;
                currentQuestionGameState += textViewParameterSeparatorForLoadingSavingCurrentState;
                currentQuestionGameState += (tv.isClickable() ? "1" : "0");
                currentQuestionGameState += textViewParameterSeparatorForLoadingSavingCurrentState;

                // A cell with no tag gives the string "null", which is stored as -1.
                String tagName = String.valueOf(tv.getTag());
                if (tagName == null || tagName.equals("") || tagName.equals("null")) {
                    tagName = "-1";
                }

                currentQuestionGameState += tagName;
                currentQuestionGameState += textViewParameterSeparatorForLoadingSavingCurrentState;
                currentQuestionGameState += (tv.getCurrentTextColor() == getResources().getColor(R.color.correct_answer) ? "G" : "_");
                currentQuestionGameState += textViewParameterSeparatorForLoadingSavingCurrentState;

            } else {
                break;
            }

        }

        // Drops the trailing '#' left after the last cell.
        currentQuestionGameState = currentQuestionGameState.substring(0, currentQuestionGameState.length() - 1);
        currentQuestionGameState += textViewsAndButtonsSeparatorForLoadingSavingCurrentState;

        // Stops at the first hidden button; buttons past it are not part of this question's deal.
        for (Button sb : letterButtons) {
            if (sb.getVisibility() == View.GONE) {
                break;
            } else if (sb.getVisibility() == View.VISIBLE) {
                currentQuestionGameState += "V";
            } else {
                currentQuestionGameState += "I";
            }
        }

        currentQuestionGameState += textViewsAndButtonsSeparatorForLoadingSavingCurrentState;
        if (removeAllWrongButtonsHintImageButton.isClickable()) {
            currentQuestionGameState += "1";
        } else {
            currentQuestionGameState += "0";
        }

        // The state string is quoted and escaped for SQL before being written into this question's
        // row.
        String sqlCommand = "update Canton set c_current_game_state_" + Game.getCurrentMainGameModeString() + " = " + DatabaseUtils.sqlEscapeString(currentQuestionGameState) + " where c_number_in_quiz_" + Game.getCurrentMainGameModeString() + " = " + question_number;
        database.execSQL(sqlCommand);
    }


    /**
     * Asks for a store rating unless the user has opted out.
     */
    private void showRequestForRatingApp() {
        if (!sharedPreferences.getBoolean(USER_DO_NOT_SHOW_AGAIN_REQUEST_FOR_RATING_APP, false)) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myAlertDialogLight));

            alertDialog.setCancelable(false);

            View customView = LayoutInflater.from(this).inflate(R.layout.request_for_rating_app, null);

            alertDialog.setView(customView);

            // "No thanks" and "Rate" both set the opt-out, which also stops the free-coins offer;
            // "Later" only closes the dialog.
            alertDialog.setNegativeButton(getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor ed = sharedPreferences.edit();
                    ed.putBoolean(USER_DO_NOT_SHOW_AGAIN_REQUEST_FOR_RATING_APP, true);
                    ed.apply();
                    dialog.dismiss();
                }
            });

            alertDialog.setNeutralButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.setPositiveButton(getString(R.string.rate_button_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor ed = sharedPreferences.edit();
                    ed.putBoolean(USER_DO_NOT_SHOW_AGAIN_REQUEST_FOR_RATING_APP, true);
                    ed.apply();

                    goToGooglePlayForRatingApp();

                    dialog.dismiss();
                }
            });

            Dialog d = alertDialog.create();

            d.setCanceledOnTouchOutside(false);

            // The button colours are set in the show listener, because the dialog's buttons can be
            // fetched only once it is shown.
            d.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {

                    AlertDialog mAlertDialog = (AlertDialog) dialog;

                    mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.correct_answer));
                    mAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.black));
                    mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                }
            });

            d.show();
        }
    }


    /**
     * Opens this package's store listing through the market scheme and falls back to the web
     * listing when no app handles that scheme.
     */
    private void goToGooglePlayForRatingApp() {
        Uri marketUri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName())));
        }
    }


    /**
     * Owners of the ad-free product never see interstitials. Otherwise a loaded ad is shown when
     * the guessed count is a multiple of the threshold; if none is loaded, one is requested and
     * this turn passes without an ad.
     */
    private void showInterstitialAd(int guessed_states_count_in_one_game_mode) {
        if (!billingProcessor.isPurchased(getString(R.string.product_id_off_ads))) {
            if (mInterstitialAd.isLoaded()) {
                if ((guessed_states_count_in_one_game_mode % NUMBER_OF_GUESSED_QUESTIONS_IN_MAIN_GAME_MODE_TO_SHOW_INTERSTITIAL_AD) == 0) {
                    mInterstitialAd.show();
                }
            } else {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }
    }


    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.mobile_ads_rewarded_video_for_getting_coins), new AdRequest.Builder().build());
    }


    @Override
    public void onRewardedVideoAdLoaded() {

    }


    @Override
    public void onRewardedVideoAdOpened() {

    }


    @Override
    public void onRewardedVideoStarted() {

    }


    /**
     * Each rewarded video is shown once, so a new one is loaded after every close.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
    }


    /**
     * Credits the coins for watching the video and shows a thank-you dialog.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        updateCoinsBalance(NUMBER_OF_COINS_FOR_WATCHING_ADS_VIDEO);
        showDialogWindowWithCaptionAndTextAndCloseButton(this, getString(R.string.thanks), getString(R.string.you_got_additional_coins, NUMBER_OF_COINS_FOR_WATCHING_ADS_VIDEO), getResources().getDrawable(R.drawable.ic_coins), false);
    }


    @Override
    public void onRewardedVideoAdLeftApplication() {

    }


    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }


    @Override
    public void onRewardedVideoCompleted() {

    }
}
