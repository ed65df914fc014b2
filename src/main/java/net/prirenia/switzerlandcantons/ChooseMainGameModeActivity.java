package net.prirenia.switzerlandcantons;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * Screen for picking one of the main game modes. Each mode has a coloured block with a play
 * button, a progress bar and a text view showing how many of its 26 questions are already guessed.
 */
public class ChooseMainGameModeActivity extends FragmentActivity implements IConst {


    // Кнопки, которые отвечают за начало игры в разных режимах.
    Button playMainGameModeButton1;
    Button playMainGameModeButton2;
    Button playMainGameModeButton3;
    Button playMainGameModeButton4;
    Button playMainGameModeButton7;


    // ProgressBar, указывающие, насколько продвинулся пользователь в каждом игровом режиме.
    ProgressBar numberOfGuessedQuestionsMainGameModeProgressBar1;
    ProgressBar numberOfGuessedQuestionsMainGameModeProgressBar2;
    ProgressBar numberOfGuessedQuestionsMainGameModeProgressBar3;
    ProgressBar numberOfGuessedQuestionsMainGameModeProgressBar4;
    ProgressBar numberOfGuessedQuestionsMainGameModeProgressBar7;

    // TextView рядом с каждым ProgressBar, чтобы указать процент уже угаданных вопросов в соответствующем режиме.
    TextView percentageAndNumberOfGuessedQuestionsMainGameModeTextView1;
    TextView percentageAndNumberOfGuessedQuestionsMainGameModeTextView2;
    TextView percentageAndNumberOfGuessedQuestionsMainGameModeTextView3;
    TextView percentageAndNumberOfGuessedQuestionsMainGameModeTextView4;
    TextView percentageAndNumberOfGuessedQuestionsMainGameModeTextView7;


    // Помощник работы с базой данных
    private ExternalDbOpenHelper dbOpenHelper;

    // База данных
    private SQLiteDatabase database;


    /**
     * The layout is set before initView because findViewById only finds views in the content view.
     * The database is opened once here and kept for the activity's lifetime. onResume and
     * loadCurrentGameProgress read it through the database field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Вызов onCreate суперкласса для восстановления предыдущего состояния активити.
        super.onCreate(savedInstanceState);

        // Установка дизайна.
        setContentView(R.layout.activity_choose_main_game_mode);

        // Фиксация портретной ориентации экрана.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Подключение к дизайну активности и всем его элементам.
        initView();

        // Создание объекта для работы с приложенной к приложению базой данных.
        dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
        // Открытие базы данных.
        database = dbOpenHelper.openDataBase();
    }


    @Override
    protected void onResume() {
        // Progress is reloaded on every resume, not only in onCreate, so the counts change after
        // returning from a game screen. The database field is already open here because onCreate
        // always runs before the first onResume.
        super.onResume();

        // Загружаем свои игровые достижения из базы данных и выводим их в активности "Сhoose main game mode"
        // (в ProgressBar и TextView).
        loadCurrentGameProgress();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // The helper created in onCreate is closed when the activity is destroyed. Any
            // exception thrown while closing is ignored, so teardown goes on.
            dbOpenHelper.close();
        } catch (Exception e) {
        }
    }


    /**
     * Метод для подключения к дизайну активности и всем его элементам.
     */
    private void initView() {

        // Окрашиваем фон блока каждого игрового режима в свой цвет из colors.xml.
        findViewById(R.id.mainGameModeLinearLayout1).getBackground().setColorFilter(getResources().getColor(R.color.main_game_mode1_linearLayout_background_color), PorterDuff.Mode.SRC_ATOP);
        findViewById(R.id.mainGameModeLinearLayout2).getBackground().setColorFilter(getResources().getColor(R.color.main_game_mode2_linearLayout_background_color), PorterDuff.Mode.SRC_ATOP);
        findViewById(R.id.mainGameModeLinearLayout3).getBackground().setColorFilter(getResources().getColor(R.color.main_game_mode3_linearLayout_background_color), PorterDuff.Mode.SRC_ATOP);
        findViewById(R.id.mainGameModeLinearLayout4).getBackground().setColorFilter(getResources().getColor(R.color.main_game_mode4_linearLayout_background_color), PorterDuff.Mode.SRC_ATOP);
        findViewById(R.id.mainGameModeLinearLayout7).getBackground().setColorFilter(getResources().getColor(R.color.main_game_mode7_linearLayout_background_color), PorterDuff.Mode.SRC_ATOP);

        // ProgressBar, которые показывают, насколько продвинулся пользователь в каждом игровом режиме.
        numberOfGuessedQuestionsMainGameModeProgressBar1 = findViewById(R.id.numberOfGuessedQuestionsMainGameModeProgressBar1);
        numberOfGuessedQuestionsMainGameModeProgressBar2 = findViewById(R.id.numberOfGuessedQuestionsMainGameModeProgressBar2);
        numberOfGuessedQuestionsMainGameModeProgressBar3 = findViewById(R.id.numberOfGuessedQuestionsMainGameModeProgressBar3);
        numberOfGuessedQuestionsMainGameModeProgressBar4 = findViewById(R.id.numberOfGuessedQuestionsMainGameModeProgressBar4);
        numberOfGuessedQuestionsMainGameModeProgressBar7 = findViewById(R.id.numberOfGuessedQuestionsMainGameModeProgressBar7);


        // TextView, расположенный рядом с каждым ProgressBar и показывающий процент угаданных вопросов в каждом из игровых режимов.
        percentageAndNumberOfGuessedQuestionsMainGameModeTextView1 = findViewById(R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView1);
        percentageAndNumberOfGuessedQuestionsMainGameModeTextView2 = findViewById(R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView2);
        percentageAndNumberOfGuessedQuestionsMainGameModeTextView3 = findViewById(R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView3);
        percentageAndNumberOfGuessedQuestionsMainGameModeTextView4 = findViewById(R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView4);
        percentageAndNumberOfGuessedQuestionsMainGameModeTextView7 = findViewById(R.id.percentageAndNumberOfGuessedQuestionsMainGameModeTextView7);


        // Кнопки, ответственные за старт определённого игрового режима.
        playMainGameModeButton1 = findViewById(R.id.playMainGameModeButton1);
        playMainGameModeButton2 = findViewById(R.id.playMainGameModeButton2);
        playMainGameModeButton3 = findViewById(R.id.playMainGameModeButton3);
        playMainGameModeButton4 = findViewById(R.id.playMainGameModeButton4);
        playMainGameModeButton7 = findViewById(R.id.playMainGameModeButton7);

        // Каждой кнопке добавляем обработчики нажатия.
        setOnClickListenerToPlayMainGameModeButton(playMainGameModeButton1, MainGameMode.STATE_NAME_BY_MAP);
        setOnClickListenerToPlayMainGameModeButton(playMainGameModeButton2, MainGameMode.CAPITAL_NAME_BY_MAP);
        setOnClickListenerToPlayMainGameModeButton(playMainGameModeButton3, MainGameMode.STATE_NAME_BY_FLAG);
        setOnClickListenerToPlayMainGameModeButton(playMainGameModeButton4, MainGameMode.CAPITAL_NAME_BY_FLAG);
        setOnClickListenerToPlayMainGameModeButton(playMainGameModeButton7, MainGameMode.STATE_NAME_BY_POST_CODE);
    }

    /**
     * Метод, позволяющий каждой кнопке, ответственной за соответствующий игровой режим, добавить своё событие нажатия.
     *
     * @param playMainGameModeButton кнопка, ответсвенная за соответствующий игровой режим.
     * @param mainGameMode           определённый игровой режим.
     */
    private void setOnClickListenerToPlayMainGameModeButton(Button playMainGameModeButton,
                                                            final MainGameMode mainGameMode) {

        playMainGameModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Game.playButtonSound(SoundType.CLICK, getApplicationContext());

                // The chosen mode goes into the shared static field before the next screen starts.
                // The question list adapter reads Game.mainMode when it draws rows, so this must
                // be set before that list is shown.
                Game.mainMode = mainGameMode;

                // The intent carries no extras, so the mode reaches the next screen only through
                // Game.mainMode.
                Intent startMainGameModeIntent = new Intent(ChooseMainGameModeActivity.this, QuestionListActivity.class);
                startActivity(startMainGameModeIntent);
            }
        });
    }


    /**
     * Метод для загрузки и вывода своих игровых достижений в каждом из игровых режимов по отдельности.
     */
    private void loadCurrentGameProgress() {

        // Each line pairs one mode with the bar and text view of the same suffix. The suffixes
        // must match those used in initView, or a mode's count would show in another mode's block.
        outputCurrentGameProgressInOneMainGameMode(Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.STATE_NAME_BY_MAP), numberOfGuessedQuestionsMainGameModeProgressBar1, percentageAndNumberOfGuessedQuestionsMainGameModeTextView1);
        outputCurrentGameProgressInOneMainGameMode(Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.CAPITAL_NAME_BY_MAP), numberOfGuessedQuestionsMainGameModeProgressBar2, percentageAndNumberOfGuessedQuestionsMainGameModeTextView2);
        outputCurrentGameProgressInOneMainGameMode(Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.STATE_NAME_BY_FLAG), numberOfGuessedQuestionsMainGameModeProgressBar3, percentageAndNumberOfGuessedQuestionsMainGameModeTextView3);
        outputCurrentGameProgressInOneMainGameMode(Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.CAPITAL_NAME_BY_FLAG), numberOfGuessedQuestionsMainGameModeProgressBar4, percentageAndNumberOfGuessedQuestionsMainGameModeTextView4);
        outputCurrentGameProgressInOneMainGameMode(Game.getNumberOfGuessedQuestionsInOneMainGameMode(database, MainGameMode.STATE_NAME_BY_POST_CODE), numberOfGuessedQuestionsMainGameModeProgressBar7, percentageAndNumberOfGuessedQuestionsMainGameModeTextView7);
    }


    /**
     * Метод, позволяющий вывести на экран количество угаданных пользователем вопросов в определённом игровом режиме.
     *
     * @param numberOfGuessedQuestions                                 количество угаданных вопросов (из 26).
     * @param numberOfGuessedQuestionsMainGameModeProgressBar объект ProgressBar.
     * @param percentageNumberOfGuessedQuestionsMainGameModeTextView      объект TextView, рядом с ProgressBar.
     */
    private void outputCurrentGameProgressInOneMainGameMode(int numberOfGuessedQuestions, ProgressBar numberOfGuessedQuestionsMainGameModeProgressBar, TextView percentageNumberOfGuessedQuestionsMainGameModeTextView) {

        // Integer division out of 26 questions truncates the percent. For example, 13 guessed
        // gives 1300 / 26 = 50, 1 gives 100 / 26 = 3, 25 gives 96, and only all 26 gives 100. The
        // multiplication comes first; dividing first would give 0 for every count below 26.
        int percentageNumberOfGuessedQuestions = (numberOfGuessedQuestions * 100) / NUMBER_OF_QUESTIONS_IN_ONE_MAIN_GAME_MODE;
        numberOfGuessedQuestionsMainGameModeProgressBar.setProgress(percentageNumberOfGuessedQuestions);
        percentageNumberOfGuessedQuestionsMainGameModeTextView.setText(percentageNumberOfGuessedQuestions + "% (" + numberOfGuessedQuestions + "/" + NUMBER_OF_QUESTIONS_IN_ONE_MAIN_GAME_MODE + ")");
    }
}
