package net.prirenia.switzerlandcantons;

import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Lists the 26 questions of the mode in Game.mainMode in rows of three, with each question's
 * guessed state and a small image or postal-code text.
 */
public class QuestionListActivity extends AppCompatActivity implements IConst{

    private ImageButton backToLevelListImageButton;
    private TextView levelNameTextView;
    private ListView questionListListView;

    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

/*
    * The call to requestWindowFeature() needs to be made
    * before the call to setContentView(). This method is used
    * to hide the title bar.
    */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
/*
     *Using Window's setFlags() method to enable
     * fullscreen mode for the app. The flag FLAG_FULLSCREEN
     * cause any non-game content such as title bar,
     * status bar etc. to disappear.
     */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Any exception from the hide call, such as from a null action bar, is swallowed so layout
        // still proceeds.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
        }

        setContentView(R.layout.activity_question_list);
//настраиваем вертикальный режим
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        backToLevelListImageButton = findViewById(R.id.backToLevelListImageButton);
        backToLevelListImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //play sound
                Game.playButtonSound(SoundType.CLICK,getApplicationContext());
                finish();
            }
        });

        levelNameTextView = findViewById(R.id.levelNameTextView);
        questionListListView = findViewById(R.id.questionListListView);

        // An unmatched mode leaves the title as set in the layout.
        switch (Game.mainMode) {
            case STATE_NAME_BY_MAP:
                levelNameTextView.setText(getString(R.string.names_of_states_by_maps));
                break;
            case CAPITAL_NAME_BY_MAP:
                levelNameTextView.setText(getString(R.string.names_of_capitals_by_maps));
                break;
            case STATE_NAME_BY_FLAG:
                levelNameTextView.setText(getString(R.string.names_of_states_by_flags));
                break;
            case CAPITAL_NAME_BY_FLAG:
                levelNameTextView.setText(getString(R.string.names_of_capitals_by_flags));
                break;
            case STATE_NAME_BY_POST_CODE:
                levelNameTextView.setText(getString(R.string.names_of_states_by_postal_codes));
                break;
            default:
                break;
        }

        //открываем базу данных
        dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
        // Opened here, before onResume, which is the first place the database is queried.
        database = dbOpenHelper.openDataBase();

    }

    @Override
    protected void onResume() {

        super.onResume();
        // The list is rebuilt on each resume, so guessed states update after returning from a
        // question.
        loadQuestionList();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        //закрываем базу данных
        try {
            dbOpenHelper.close();

        } catch (Exception e) {
        }

    }

    /**
     * Builds 9 rows of 3 slots. The loop runs while the counter is below 26/3 ≈ 8.67, so counters
     * 0 to 8. The question number is 3*row + 1 + i: row 8 yields 25, 26 and 27, and 27 becomes a
     * null slot that the adapter must accept.
     */
    private void loadQuestionList() {

        //выделяем память для списка вопросов
        ArrayList<Question[]> listOfQuestions = new ArrayList<>();
        //список хранит массивы по 3 вопроса в каждом

        //начинаем перебирать все вопросы
        //по 3 вопроса за раз: 26/3 == 8.67, поэтому последнее значение счетчика равно 8
        for (byte currentNumberInListOfQuestions = 0; currentNumberInListOfQuestions < (double) NUMBER_OF_QUESTIONS_IN_ONE_MAIN_GAME_MODE / NUMBER_OF_QUESTIONS_IN_ONE_ROW_LISTVIEW; currentNumberInListOfQuestions++) {
//массив для хранения 3 вопросов
            Question[] questionArray = new Question[NUMBER_OF_QUESTIONS_IN_ONE_ROW_LISTVIEW];
            //проходимся по каждому из 3 вопросов
            for (int i = 0; i < NUMBER_OF_QUESTIONS_IN_ONE_ROW_LISTVIEW; i++) {

                //номер вопроса, для начала 0 + 1 = 1
                int currentQuestionNumber = NUMBER_OF_QUESTIONS_IN_ONE_ROW_LISTVIEW * currentNumberInListOfQuestions + 1 + i;

                //проверяем, если текущий вопрос имеет порядковый номер менее 26 включительно, тогда продолжаем его обработку
                if (currentQuestionNumber <= NUMBER_OF_QUESTIONS_IN_ONE_MAIN_GAME_MODE) {
                    //отгадан ли текущий вопрос
                    boolean isAlreadyGuessed = true;
                    //изображение
                    Drawable questionImage = null;
                    //текст
                    String text = null;

                    //получаем прогресс по текущему вопросу
                    String partOfQueryForPostCodeGameMode = "";
                    // Only the postal-code mode selects the extra c_code column, and column 2 is
                    // read only in that branch.
                    if (Game.mainMode == MainGameMode.STATE_NAME_BY_POST_CODE) {
                        partOfQueryForPostCodeGameMode = ", c_code";
                    }
                    // Precondition: each number from 1 to 26 has a row in Canton for the current
                    // mode. With no row, moveToFirst leaves no current row and getInt throws.
                    Cursor cursorQuery = database.rawQuery("select c_id, c_is_guessed_" + Game.getCurrentMainGameModeString()
                            + partOfQueryForPostCodeGameMode + " from Canton where c_number_in_quiz_"
                            + Game.getCurrentMainGameModeString() + " = " + currentQuestionNumber, null);
                    cursorQuery.moveToFirst();
                    int cantonId = cursorQuery.getInt(0);
                    int isGuessed = cursorQuery.getInt(1);

                    //загружаем изображение (либо флага, либо карты)
                    if (Game.mainMode == MainGameMode.STATE_NAME_BY_MAP
                            || Game.mainMode == MainGameMode.CAPITAL_NAME_BY_MAP
                            || Game.mainMode == MainGameMode.STATE_NAME_BY_FLAG
                            || Game.mainMode == MainGameMode.CAPITAL_NAME_BY_FLAG) {
                        //извлекаем картинку
                        AssetManager assetManager = getAssets();

                        // The image folder depends on the guessed flag, e.g. a different picture
                        // before and after guessing.
                        try (InputStream inputStream = assetManager.open("small/" + Game.getCurrentMainGameModeImageFolderString(isGuessed) + "/" + cantonId + ".png")) {
                            questionImage = Drawable.createFromStream(inputStream, null);
                        } catch (IOException e) {
                            // If that file is missing, the folder for flag 1 is tried. If both
                            // fail, the error is logged and the image stays null.
                            try (InputStream inputStream = assetManager.open("small/" + Game.getCurrentMainGameModeImageFolderString(1) + "/" + cantonId + ".png")) {
                                questionImage = Drawable.createFromStream(inputStream, null);
                            } catch (IOException ex) {
                                Log.e(TAG, "ОШИБКА ЗАГРУЗКИ ", ex);
                            }

                        }

                    } else {
                        //убираем лишние пробелы в начале и конце и заносим данный текст
                        text = cursorQuery.getString(2).trim();
                    }

                    //закрываем курсор
                    cursorQuery.close();

                    //если 1, то вопрос отгадан
                    if (isGuessed == 1) {
                        // Only the value 1 counts as guessed, and every other value counts as not
                        // guessed; the initial true above is always overwritten.
                        isAlreadyGuessed = true;
                    } else {
                        isAlreadyGuessed = false;
                    }

                    //заполняем соответствующую ячейку массива с тремя вопросами
                    questionArray[i] = new Question(currentQuestionNumber, isAlreadyGuessed, questionImage, text);


                } else {
                    // Slots after question 26 are filled with null rather than a placeholder
                    // question.
                    questionArray[i] = null;
                }
            }

            //сохраняем массив с тремя вопросами
            listOfQuestions.add(questionArray);
        }

        // A new adapter is set on every resume instead of refreshing the existing one.
        CustomAdapterForQuestionsListListView customAdapterForQuestionsListListView
                = new CustomAdapterForQuestionsListListView(listOfQuestions, this);

        questionListListView.setAdapter(customAdapterForQuestionsListListView);
    }
}
