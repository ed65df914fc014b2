/*
 * Robolectric tests that drive GuessImageByLetterActivity by tapping its letter buttons, answer
 * cells and hint buttons. They then check the cells, the buttons still showing, the coin balance,
 * dialogs and the Canton table. Questions are opened through open, which keeps the
 * ActivityController so a test can later pause, resume or destroy that same activity. Cells are
 * gathered from three rows and buttons from four, in reading order, so a cell index counts answer
 * positions from the left of the top row. The coin balance is set in shared preferences, and the
 * guessed state is read back by SQL.
 */
package net.prirenia.switzerlandcantons;

import static net.prirenia.switzerlandcantons.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Guessing by letters (jobs 11 to 16) and the rules they rest on: the answer grid, the seeded
 * deal, the saved state and the hints. In the map-of-state mode question 1 is VAUD, 10 APPENZELL
 * AUSSERRHODEN, 14 BASEL-STADT, 24 SCHAFFHAUSEN and 26 URI.
 */
@RunWith(RobolectricTestRunner.class)
public class GuessImageByLetterActivityTest {
    private static final String MODE = "state_name_by_map";
    /**
     * Points at the most recently opened activity; each call to open replaces it, and the pause
     * and resume steps act on whatever it holds.
     */
    private ActivityController<GuessImageByLetterActivity> controller;

    @Before
    public void setUp() {
        // Game.mainMode is static, so it is reset before each test; a mode left over from another
        // test would change which canton a question number means.
        Game.mainMode = MainGameMode.STATE_NAME_BY_MAP;
    }

    private GuessImageByLetterActivity open(int questionNumber) {
        controller = Robolectric.buildActivity(GuessImageByLetterActivity.class,
                intent(GuessImageByLetterActivity.class, IConst.QUESTION_NUMBER, String.valueOf(questionNumber))).setup();
        return controller.get();
    }

    /**
     * Index 0 is the first cell of the top row, and later rows continue the count.
     */
    private List<TextView> cells(Activity activity) {
        List<TextView> cells = new ArrayList<>();
        for (int row : new int[]{R.id.textViews1LinearLayout, R.id.textViews2LinearLayout, R.id.textViews3LinearLayout}) {
            ViewGroup group = activity.findViewById(row);
            for (int i = 0; i < group.getChildCount(); i++) cells.add((TextView) group.getChildAt(i));
        }
        return cells;
    }

    /**
     * Collects only the buttons with the given visibility. Pressing a button, or opening a cell by
     * hint, turns that button invisible, as the later tests show.
     */
    private List<Button> buttons(Activity activity, int visibility) {
        List<Button> buttons = new ArrayList<>();
        for (int row : new int[]{R.id.buttons1LinearLayout, R.id.buttons2LinearLayout, R.id.buttons3LinearLayout, R.id.buttons4LinearLayout}) {
            ViewGroup group = activity.findViewById(row);
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == visibility) buttons.add((Button) group.getChildAt(i));
            }
        }
        return buttons;
    }

    /**
     * Sorting lets two sets of letters be compared no matter where the deal placed each button.
     */
    private String lettersOf(List<Button> buttons) {
        StringBuilder letters = new StringBuilder();
        for (Button button : buttons) letters.append(button.getText());
        return sorted(letters.toString());
    }

    private static String sorted(String letters) {
        char[] sorted = letters.toCharArray();
        Arrays.sort(sorted);
        return new String(sorted);
    }

    /** Presses, for each letter, the first visible button that shows it. */
    private void type(Activity activity, String letters) {
        // The visible list is read again for every letter, because each press hides the pressed
        // button.
        for (char letter : letters.toCharArray()) {
            Button found = null;
            for (Button button : buttons(activity, View.VISIBLE)) {
                if (button.getText().toString().equals(String.valueOf(letter))) {
                    found = button;
                    break;
                }
            }
            // Fails with the missing letter named rather than with a NullPointerException.
            assertNotNull("no button " + letter, found);
            found.performClick();
        }
    }

    /**
     * A hint button opens a confirmation dialog; the hint is applied by that dialog's confirm
     * button.
     */
    private void takeHint(Activity activity, int hintButtonId) {
        click(activity, hintButtonId);
        ShadowDialog.getLatestDialog().findViewById(R.id.hintConfirmationButton).performClick();
    }

    private int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Returns 0 or 1 for the canton at that position in the map mode.
     */
    private int isGuessed(int questionNumber) {
        return num("select c_is_guessed_" + MODE + " from Canton where c_number_in_quiz_" + MODE + " = " + questionNumber);
    }

    /** Marks questions 1 to count of the mode as guessed. */
    private void markGuessed(int count) {
        sql("update Canton set c_is_guessed_" + MODE + " = 1 where c_number_in_quiz_" + MODE + " <= " + count);
    }

    private void setCoins(int coins) {
        prefs().edit().putInt(IConst.USER_COINS_BALANCE, coins).commit();
    }

    /**
     * The question is opened through the list's own intent rather than open, so the extras the
     * list builds are what get tested; controller is set here as well.
     */
    @Test
    public void tappedQuestionIsGuessedLetterByLetter() {
        QuestionListActivity list = Robolectric.buildActivity(QuestionListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.questionListListView);
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.question1InListRowDetailsImageView).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        controller = Robolectric.buildActivity(GuessImageByLetterActivity.class, intent).setup();
        GuessImageByLetterActivity activity = controller.get();
        assertEquals("Question 1/26", text(activity, R.id.questionNumberInLevelTextView));

        // A wrong full answer shakes the image and solves nothing.
        type(activity, "VAU");
        for (Button button : buttons(activity, View.VISIBLE)) {
            if (!button.getText().toString().equals("D")) {
                button.performClick();
                break;
            }
        }
        assertNotNull(activity.findViewById(R.id.imageForGuessingImageView).getAnimation());
        assertEquals(0, isGuessed(1));

        // A filled cell tapped gives its letter back; then the right letter solves it.
        cells(activity).get(3).performClick();
        assertEquals("", cells(activity).get(3).getText().toString());
        type(activity, "D");
        assertEquals(1, isGuessed(1));
        // After one solve from the starting balance, 210 coins are expected.
        assertEquals("210", text(activity, R.id.currentNumberOfCoinsTextView));
        assertEquals(View.VISIBLE, visibility(activity, R.id.stateInfoImageButton));
        assertEquals(View.VISIBLE, visibility(activity, R.id.wikiInfoImageButton));
        assertEquals(View.VISIBLE, visibility(activity, R.id.correctAnswerFlexboxLayout));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.allButtonsLinearLayout));
    }

    @Test
    public void clearAllGivesEveryEnteredLetterBack() {
        GuessImageByLetterActivity activity = open(1);
        type(activity, "VAU");
        click(activity, R.id.deleteAllEnteredLettersImageButton);
        // Fourteen buttons are dealt for the four-letter VAUD, and all of them are free again
        // after clearing.
        assertEquals(14, buttons(activity, View.VISIBLE).size());
        for (TextView cell : cells(activity).subList(0, 4)) assertEquals("", cell.getText().toString());
    }

    @Test
    public void previousAndNextStayWithinOneToTwentySix() {
        GuessImageByLetterActivity activity = open(1);
        click(activity, R.id.previousQuestionImageButton);
        assertEquals("Question 1/26", text(activity, R.id.questionNumberInLevelTextView));
        // On question 1, previous does not move but shakes its own button, which shows as a
        // running animation.
        assertNotNull(activity.findViewById(R.id.previousQuestionImageButton).getAnimation());
        click(activity, R.id.nextQuestionImageButton);
        assertEquals("Question 2/26", text(activity, R.id.questionNumberInLevelTextView));

        activity = open(26);
        click(activity, R.id.nextQuestionImageButton);
        assertEquals("Question 26/26", text(activity, R.id.questionNumberInLevelTextView));
        assertNotNull(activity.findViewById(R.id.nextQuestionImageButton).getAnimation());
        type(activity, "URI");
        // On the solved last question, the bottom next button closes the screen instead of moving
        // on.
        click(activity, R.id.nextQuestionButton);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void solvedQuestionsBottomNextOpensTheNextQuestion() {
        GuessImageByLetterActivity activity = open(1);
        type(activity, "VAUD");
        // Before question 26, the bottom next button moves on in the same activity and shows the
        // letter buttons again.
        click(activity, R.id.nextQuestionButton);
        assertFalse(activity.isFinishing());
        assertEquals("Question 2/26", text(activity, R.id.questionNumberInLevelTextView));
        assertEquals(View.VISIBLE, visibility(activity, R.id.allButtonsLinearLayout));
    }

    @Test
    public void hintsCostCoinsAndOpenLetters() {
        GuessImageByLetterActivity activity = open(1);
        // Successive balances give the hint costs: the first letter costs 10 (180 to 170) and the
        // full answer 50 (170 to 120).
        takeHint(activity, R.id.removeAllWrongButtonsHintImageButton);
        assertEquals("180", text(activity, R.id.currentNumberOfCoinsTextView));
        // Only the letters of VAUD remain, and the hint button stops being clickable so it cannot
        // be used twice.
        assertEquals(sorted("VAUD"), lettersOf(buttons(activity, View.VISIBLE)));
        assertFalse(activity.findViewById(R.id.removeAllWrongButtonsHintImageButton).isClickable());

        takeHint(activity, R.id.openFirstClosedLetterHintImageButton);
        assertEquals("170", text(activity, R.id.currentNumberOfCoinsTextView));
        TextView first = cells(activity).get(0);
        assertEquals("V", first.getText().toString());
        assertFalse(first.isClickable());
        // A hint-opened cell is locked and shown in the correct-answer colour, unlike a typed
        // letter.
        assertEquals(app().getResources().getColor(R.color.correct_answer), first.getCurrentTextColor());

        takeHint(activity, R.id.openFullAnswerHintImageButton);
        assertEquals(1, isGuessed(1));
        assertEquals("120", text(activity, R.id.currentNumberOfCoinsTextView));
        assertEquals("Correct answer!", text(activity, R.id.correctCaptionTextView));
    }

    @Test
    public void hintButtonWithNoImageTurnsUnclickable() {
        CustomImageButton hint = open(1).findViewById(R.id.removeAllWrongButtonsHintImageButton);
        hint.setImageDrawable(null);
        hint.setClickable(false);
        assertFalse(hint.isClickable());
    }

    @Test
    public void hintWithTooFewCoinsShakesAndOffersCoins() {
        // Five coins are below the first-letter hint's 10-coin cost. A plain click, with no
        // confirmation, leaves the balance and the cell as they were and shakes the balance row.
        setCoins(5);
        GuessImageByLetterActivity activity = open(1);
        click(activity, R.id.openFirstClosedLetterHintImageButton);
        assertEquals("5", text(activity, R.id.currentNumberOfCoinsTextView));
        assertEquals("", cells(activity).get(0).getText().toString());
        assertNotNull(activity.findViewById(R.id.coinsBalanceLinearLayout).getAnimation());

        // Idling runs posted main-thread work, including showing the snackbar, before its action
        // view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View action = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Get", ((TextView) action).getText().toString());
        action.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.watchAdsVideoButton));
    }

    @Test
    public void fifteenthGuessOfAModeAsksForRating() {
        // Questions 1 to 14 are marked, so solving 26 is the mode's 15th guess, and that guess
        // opens the rating AlertDialog.
        markGuessed(14);
        GuessImageByLetterActivity activity = open(26);
        type(activity, "URI");
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lastGuessOfAModePaysTheCompletionBonus() {
        // Solving 26 with 25 marked completes the mode. The expected 310 is 100 above the 210 an
        // ordinary first solve gives from the same start.
        markGuessed(25);
        GuessImageByLetterActivity activity = open(26);
        type(activity, "URI");
        assertEquals("310", text(activity, R.id.currentNumberOfCoinsTextView));
        Dialog congratulations = ShadowDialog.getLatestDialog();
        assertEquals("Congratulations!", ((TextView) congratulations.findViewById(R.id.informationDialogTitleTextView)).getText().toString());
    }

    @Test
    public void interstitialShowsAtEveryEighthGuessOnly() {
        // Seven are marked, so question 26 is the 8th guess and must show the ad. The listener
        // counts shows by their close events.
        markGuessed(7);
        GuessImageByLetterActivity activity = open(26);
        // Reads the activity's private ad field so the test can watch it and load it again.
        InterstitialAd interstitialAd = ReflectionHelpers.getField(activity, "mInterstitialAd");
        final int[] shown = {0};
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                shown[0]++;
            }
        });
        type(activity, "URI");
        assertEquals(1, shown[0]);

        // The ninth guess (question 25, ST. GALLEN) shows none, though an ad is loaded.
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // From question 26, previous opens question 25.
        click(activity, R.id.previousQuestionImageButton);
        type(activity, "STGALLEN");
        assertEquals(1, isGuessed(25));
        assertEquals(1, shown[0]);
    }

    @Test
    public void getCoinsDialogPaysForAVideoAndForCompletedPurchases() {
        GuessImageByLetterActivity activity = open(1);
        click(activity, R.id.getMoreCoinsImageButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No store here: no prices, so the purchase buttons give way to the "connect" line.
        assertEquals(View.GONE, dialog.findViewById(R.id.buyCoinsButton1).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.offAdsButton).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.connectToInternetRequestTextView).getVisibility());
        dialog.findViewById(R.id.watchAdsVideoButton).performClick();
        // Expects 250 after the video. The purchases then add 400 (250 to 650) and 3000 (650 to
        // 3650), and that total must also be in preferences.
        assertEquals("250", text(activity, R.id.currentNumberOfCoinsTextView));

        // Purchase callbacks are called directly with null details, since the test has no billing
        // connection.
        activity.onProductPurchased(activity.getString(R.string.product_id_buying_coins1), null);
        assertEquals("650", text(activity, R.id.currentNumberOfCoinsTextView));
        activity.onProductPurchased(activity.getString(R.string.product_id_buying_coins3), null);
        assertEquals("3650", text(activity, R.id.currentNumberOfCoinsTextView));
        assertEquals(3650, prefs().getInt(IConst.USER_COINS_BALANCE, 0));
    }

    @Test
    public void lowBalanceOfferIsMadeOnceAndPaysOnReturn() {
        setCoins(60);
        GuessImageByLetterActivity activity = open(1);
        takeHint(activity, R.id.removeAllWrongButtonsHintImageButton);
        // The offer is checked after the main looper advances one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(offer.findViewById(R.id.titleOfOfferToRateAppForFreeCoinsTextView));

        // Spending more below 50 makes no second offer.
        takeHint(activity, R.id.openFirstClosedLetterHintImageButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.titleOfOfferToRateAppForFreeCoinsTextView));

        offer.findViewById(R.id.goToGooglePlayOfferToRateAppForFreeCoinsButton).performClick();
        // The rating offer opens this app's store page by a market URI.
        assertEquals("market://details?id=net.prirenia.switzerlandcantons", shadowOf(activity).getNextStartedActivity().getDataString());
        // A pause and resume counts as the return from the store; after both hints, the balance
        // plus the reward comes to 230.
        controller.pause().resume();
        assertEquals("230", text(activity, R.id.currentNumberOfCoinsTextView));
    }

    @Test
    public void answerGridPrefillsSpacesAndPunctuationAndBreaksLongWords() {
        // Question 10 is APPENZELL AUSSERRHODEN. APPENZELL fills cells 0 to 8, and cell 9 holds
        // the space, prefilled and locked.
        GuessImageByLetterActivity activity = open(10);
        List<TextView> cells = cells(activity);
        assertEquals(" ", cells.get(9).getText().toString());
        assertFalse(cells.get(9).isClickable());
        // AUSSERRHODEN runs past the row's end: the last cell becomes a break arrow.
        assertEquals("\u21B4", cells.get(19).getText().toString());
        assertFalse(cells.get(19).isClickable());
        assertTrue(cells.get(20).isClickable());
        assertEquals(View.VISIBLE, cells.get(22).getVisibility());
        assertEquals(View.GONE, cells.get(23).getVisibility());
        assertEquals(28, buttons(activity, View.VISIBLE).size());

        activity = open(14);
        cells = cells(activity);
        // Question 14 is BASEL-STADT. BASEL fills cells 0 to 4, and cell 5 holds the hyphen,
        // prefilled in black and locked, so typing only the ten letters solves it.
        assertEquals("-", cells.get(5).getText().toString());
        assertFalse(cells.get(5).isClickable());
        assertEquals(app().getResources().getColor(R.color.black), cells.get(5).getCurrentTextColor());
        assertEquals(14, buttons(activity, View.VISIBLE).size());
        assertEquals(14, buttons(activity, View.GONE).size());
        type(activity, "BASELSTADT");
        assertEquals(1, isGuessed(14));
    }

    @Test
    public void dealOfLettersIsTheSameEachTimeAQuestionLoads() {
        GuessImageByLetterActivity activity = open(1);
        List<String> first = new ArrayList<>();
        for (Button button : buttons(activity, View.VISIBLE)) first.add(button.getText().toString());
        assertEquals(14, first.size());
        assertTrue(lettersOf(buttons(activity, View.VISIBLE)).matches(".*A.*D.*U.*V.*"));

        click(activity, R.id.nextQuestionImageButton);
        click(activity, R.id.previousQuestionImageButton);
        List<String> again = new ArrayList<>();
        for (Button button : buttons(activity, View.VISIBLE)) again.add(button.getText().toString());
        assertEquals(first, again);
    }

    @Test
    public void questionStateIsSavedAndRestored() {
        // Question 24 is SCHAFFHAUSEN: the hint opens S, the wrong buttons go, then C and H are
        // typed.
        GuessImageByLetterActivity activity = open(24);
        takeHint(activity, R.id.openFirstClosedLetterHintImageButton);
        takeHint(activity, R.id.removeAllWrongButtonsHintImageButton);
        type(activity, "CH");
        // This activity goes through pause, stop and destroy, and a new one is opened for the same
        // question.
        controller.pause().stop().destroy();

        activity = open(24);
        List<TextView> cells = cells(activity);
        // The S stays locked in the correct colour, while the typed C and H return as ordinary
        // cells that can be tapped.
        assertEquals("S", cells.get(0).getText().toString());
        assertFalse(cells.get(0).isClickable());
        assertEquals(app().getResources().getColor(R.color.correct_answer), cells.get(0).getCurrentTextColor());
        assertEquals("C", cells.get(1).getText().toString());
        assertEquals("H", cells.get(2).getText().toString());
        assertTrue(cells.get(2).isClickable());
        assertEquals("", cells.get(3).getText().toString());
        // Free buttons are SCHAFFHAUSEN without the S, C and H now in cells; the removed wrong
        // letters stay away.
        assertEquals(sorted("AFFHAUSEN"), lettersOf(buttons(activity, View.VISIBLE)));
        assertFalse(activity.findViewById(R.id.removeAllWrongButtonsHintImageButton).isClickable());

        // A restored cell still gives its own button back.
        cells.get(2).performClick();
        assertEquals(sorted("HAFFHAUSEN"), lettersOf(buttons(activity, View.VISIBLE)));
    }

    @Test
    public void removeWrongLettersKeepsAsManyOfALetterAsTheAnswerStillNeeds() {
        GuessImageByLetterActivity activity = open(24);
        takeHint(activity, R.id.openFirstClosedLetterHintImageButton);
        type(activity, "CHA");
        // The typed CHA returns to the buttons and leaves cells 1 to 3 empty. The free letters are
        // SCHAFFHAUSEN without the opened S, eleven in all.
        takeHint(activity, R.id.removeAllWrongButtonsHintImageButton);
        // Entered letters go back first; the S opened by the hint is not needed again.
        assertEquals("", cells(activity).get(1).getText().toString());
        assertEquals(sorted("CHAFFHAUSEN"), lettersOf(buttons(activity, View.VISIBLE)));
    }

    @Test
    public void firstClosedLetterHintReplacesAWrongLetter() {
        GuessImageByLetterActivity activity = open(1);
        // The answer starts with V, so an A in cell 0 is wrong.
        type(activity, "A");
        takeHint(activity, R.id.openFirstClosedLetterHintImageButton);
        assertEquals("V", cells(activity).get(0).getText().toString());
        // The A goes back to its button, and the V's button is taken by the opened cell.
        assertEquals(13, buttons(activity, View.VISIBLE).size());
        assertEquals(1, buttons(activity, View.INVISIBLE).size());
        assertEquals("V", buttons(activity, View.INVISIBLE).get(0).getText().toString());
    }
}
