/*
 * Robolectric tests for the path from the main menu's play button, through the mode chooser, to
 * the question list of one mode. Progress is written straight into the Canton table with SQL. The
 * tests then check the chooser's percentages, progress bars and mode buttons, and read each list
 * row for images, codes, grey filters and check marks. Which list a screen shows depends on the
 * static Game.mainMode, so each test sets it before opening the screen. Tapping a slot must start
 * GuessImageByLetterActivity with that slot's question number.
 */
package net.prirenia.switzerlandcantons;

import static net.prirenia.switzerlandcantons.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseModeAndListTest {
    /**
     * View ids for the three question slots of one list row, indexed 0 to 2 from the left; the
     * image, text and check-mark arrays line up by index.
     */
    private static final int[] SLOT_IMAGES = {R.id.question1InListRowDetailsImageView, R.id.question2InListRowDetailsImageView, R.id.question3InListRowDetailsImageView};
    private static final int[] SLOT_TEXTS = {R.id.question1InListRowDetailsTextView, R.id.question2InListRowDetailsTextView, R.id.question3InListRowDetailsTextView};
    private static final int[] SLOT_CHECKS = {R.id.checkImage1InListRowDetailsImageView, R.id.checkImage2InListRowDetailsImageView, R.id.checkImage3InListRowDetailsImageView};

    @Test
    public void modeChooserShowsEachModesProgressAndOpensThatModesList() {
        // Each mode gets a different share: 13 of 26 map answers, all 26 capital-by-flag answers
        // and one post-code answer, so every percentage checked below is distinct.
        sql("update Canton set c_is_guessed_state_name_by_map = 1 where c_id <= 13");
        sql("update Canton set c_is_guessed_capital_name_by_flag = 1");
        sql("update Canton set c_is_guessed_state_name_by_post_code = 1 where c_id = 4");
        MainMenuActivity menu = start(MainMenuActivity.class);
        click(menu, R.id.playButton);
        Intent toChooser = next(menu);
        assertEquals(ChooseMainGameModeActivity.class.getName(), toChooser.getComponent().getClassName());
        ChooseMainGameModeActivity chooser = Robolectric.buildActivity(ChooseMainGameModeActivity.class, toChooser).setup().get();

        int[] texts = {R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView1, R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView2,
                R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView3, R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView4,
                R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView7};
        // Percentages are expected rounded down: 1/26 is about 3.85% and shows as 3%, while 13/26
        // gives exactly 50%.
        String[] shown = {"50% (13/26)", "0% (0/26)", "0% (0/26)", "100% (26/26)", "3% (1/26)"};
        for (int i = 0; i < texts.length; i++) assertEquals(shown[i], text(chooser, texts[i]));
        assertEquals(50, ((ProgressBar) chooser.findViewById(R.id.numberOfGuessedQuestionsMainGameModeProgressBar1)).getProgress());
        assertEquals(100, ((ProgressBar) chooser.findViewById(R.id.numberOfGuessedQuestionsMainGameModeProgressBar4)).getProgress());

        // This mode is not one that either button chooses, so the assertions that follow prove the
        // click itself changed Game.mainMode.
        Game.mainMode = MainGameMode.STATE_NAME_BY_MAP;
        click(chooser, R.id.playMainGameModeButton3);
        assertEquals(MainGameMode.STATE_NAME_BY_FLAG, Game.mainMode);
        assertEquals(QuestionListActivity.class.getName(), next(chooser).getComponent().getClassName());
        click(chooser, R.id.playMainGameModeButton7);
        assertEquals(MainGameMode.STATE_NAME_BY_POST_CODE, Game.mainMode);
        assertEquals(QuestionListActivity.class.getName(), next(chooser).getComponent().getClassName());
    }

    /**
     * Queued main-looper work runs first so the rows exist. 26 questions at three a row give nine
     * rows: eight full rows and one row holding questions 25 and 26.
     */
    private static ListView list() {
        QuestionListActivity screen = start(QuestionListActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.questionListListView);
        assertEquals(9, list.getAdapter().getCount()); // 26 questions, three a row
        return list;
    }

    /**
     * The slot's question number travels as a string extra on the started intent.
     */
    private static void assertOpens(View tapped, String questionNumber) {
        tapped.performClick();
        Intent question = shadowOf(app()).getNextStartedActivity();
        assertEquals(GuessImageByLetterActivity.class.getName(), question.getComponent().getClassName());
        assertEquals(questionNumber, question.getStringExtra(IConst.QUESTION_NUMBER));
    }

    @Test
    public void flagListShowsSmallFlagsWithCheckMarkOnGuessedAndOpensTappedQuestion() throws Exception {
        Game.mainMode = MainGameMode.STATE_NAME_BY_FLAG;
        // Only question 2 is guessed, so slot 1 stays grey with no check, and slot 2 loses its
        // filter and shows a check.
        sql("update Canton set c_is_guessed_state_name_by_flag = 1 where c_number_in_quiz_state_name_by_flag = 2");
        ListView list = list();
        View first = list.getChildAt(0);
        ImageView q1 = first.findViewById(SLOT_IMAGES[0]), q2 = first.findViewById(SLOT_IMAGES[1]);
        assertTrue(shows(q1, "small/emblems/19.png")); // question 1 is canton 19
        assertTrue(shows(q2, "small/emblems/7.png"));
        assertNotNull(q1.getColorFilter()); // grey until guessed
        assertNull(q2.getColorFilter());
        assertEquals(View.INVISIBLE, first.findViewById(SLOT_CHECKS[0]).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(SLOT_CHECKS[1]).getVisibility());
        // In the flag mode the image carries the question, so the text slot stays hidden.
        assertEquals(View.INVISIBLE, first.findViewById(SLOT_TEXTS[0]).getVisibility());

        // A ListView's children are only the rows it has laid out, so row 8 is built through the
        // adapter. Its slot 2 is question 26; slot 3 has no question and is hidden.
        View last = list.getAdapter().getView(8, null, list); // questions 25 and 26, then an empty slot
        assertTrue(shows(last.findViewById(SLOT_IMAGES[1]), "small/emblems/3.png"));
        assertEquals(View.INVISIBLE, last.findViewById(SLOT_IMAGES[2]).getVisibility());

        assertOpens(q2, "2");
    }

    @Test
    public void postalCodeListShowsCodesAndOpensTappedQuestion() {
        Game.mainMode = MainGameMode.STATE_NAME_BY_POST_CODE;
        // JU is question 3 of the post-code mode, so only the third slot gets a check.
        sql("update Canton set c_is_guessed_state_name_by_post_code = 1 where c_code = 'JU'");
        View first = list().getChildAt(0);
        String[] codes = {"SZ", "GE", "JU"}; // questions 1 to 3
        for (int i = 0; i < 3; i++) {
            assertEquals(codes[i], text(first, SLOT_TEXTS[i]));
            assertEquals(View.INVISIBLE, first.findViewById(SLOT_IMAGES[i]).getVisibility());
            assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE, first.findViewById(SLOT_CHECKS[i]).getVisibility());
        }
        // In this mode the tappable slot is the code text, not the hidden image.
        assertOpens(first.findViewById(SLOT_TEXTS[2]), "3");
    }
}
