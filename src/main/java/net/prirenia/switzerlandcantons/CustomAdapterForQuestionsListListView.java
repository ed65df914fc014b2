/*
 * Backs a ListView in which each list item is an array of Question objects, shown as up to three
 * cells in one row. getView reuses row views through a ViewHolder kept in the view tag, hides
 * every cell, then fills one cell per non-null question: a picture for the map and flag modes held
 * in Game.mainMode, or text for any other mode, plus a check mark once the question is guessed.
 * Each shown cell carries its question number as a tag, and a single shared click listener reads
 * that tag, plays a click sound and opens GuessImageByLetterActivity for that question.
 */
package net.prirenia.switzerlandcantons;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Класс, используемый для того, чтобы установить связь между данными списка и визуальными её представлениями.
 */
public class CustomAdapterForQuestionsListListView extends ArrayAdapter<Question[]> implements View.OnClickListener {

    // Класс - оболочка для представления строки из 3-ёх представлений: изображения, названия
    // и значка, если вопрос угадан.
    private class ViewHolder {
        /**
         * Cells are numbered 1 to 3 and match array indices 0 to 2 of the row's Question array;
         * each cell has a picture view, a text view and a check mark view.
         */
        ImageView question1InListRowDetailsImageView;
        ImageView question2InListRowDetailsImageView;
        ImageView question3InListRowDetailsImageView;
        TextView  question1InListRowDetailsTextView;
        TextView  question2InListRowDetailsTextView;
        TextView  question3InListRowDetailsTextView;
        ImageView checkImage1InListRowDetailsImageView;
        ImageView checkImage2InListRowDetailsImageView;
        ImageView checkImage3InListRowDetailsImageView;
    }


    /**
     * Built once in the constructor with saturation 0, so the filter turns pictures grey; the same
     * filter instance is shared by every row.
     */
    ColorMatrix        matrix = new ColorMatrix();
    ColorMatrixColorFilter filter;

    /**
     * Each element of basicData becomes one list row, so a list of 9 arrays of three questions
     * gives 9 rows.
     */
    public CustomAdapterForQuestionsListListView(ArrayList<Question[]> basicData, Context context) {
        super(context, R.layout.listrow_details_questions, basicData);

        // Настраиваем цветовую матрицу и цветовой фильтр для использования
        // в картинках неугаданных вопросов
        matrix.setSaturation(0);
        filter = new ColorMatrixColorFilter(matrix);
    }


    /**
     * Данный метод позволяет улучшить результативность работы через оболочки,
     * хранящиеся в теге ViewHolder и позволяющие сохранить ссылку на представления
     * по которой система может обратиться без задержек.
     */
    @Override
    public View getView(int row, View view, ViewGroup parent) {

        // Получить данные для текущей позиции
        Question[]  questions = getItem(row);
        // Объект ViewHolder хранит ссылки на определённые виджеты списка:
        //    1) ImageView для картинки колонки,
        //    2) TextView с названием колонки,
        //    3) значком, если вопрос угадан
        ViewHolder viewHolder;

        // A null view means the ListView has no recycled row to hand over, so a new row is
        // inflated and its child views are looked up once and cached in the holder.
        if (view == null) {
            // Получить LayoutInflater для создания строки.
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // Извлечь макет строки списка.
            view = layoutInflater.inflate(R.layout.listrow_details_questions, parent, false);
            // Создать ViewHolder.
            viewHolder = new ViewHolder();

            // Присвоить viewHolder указанные методом findViewById переменные.
            viewHolder.question1InListRowDetailsImageView = view.findViewById(R.id.question1InListRowDetailsImageView);
            viewHolder.question2InListRowDetailsImageView = view.findViewById(R.id.question2InListRowDetailsImageView);
            viewHolder.question3InListRowDetailsImageView = view.findViewById(R.id.question3InListRowDetailsImageView);
            viewHolder.question1InListRowDetailsTextView = view.findViewById(R.id.question1InListRowDetailsTextView);
            viewHolder.question2InListRowDetailsTextView = view.findViewById(R.id.question2InListRowDetailsTextView);
            viewHolder.question3InListRowDetailsTextView = view.findViewById(R.id.question3InListRowDetailsTextView);
            viewHolder.checkImage1InListRowDetailsImageView = view.findViewById(R.id.checkImage1InListRowDetailsImageView);
            viewHolder.checkImage2InListRowDetailsImageView = view.findViewById(R.id.checkImage2InListRowDetailsImageView);
            viewHolder.checkImage3InListRowDetailsImageView = view.findViewById(R.id.checkImage3InListRowDetailsImageView);

            // Сохранить viewHolder как тег в представления.
            view.setTag(viewHolder);
        }
        else {
            // Если вид существует (view != null), получить ViewHolder из тега.
            viewHolder = (ViewHolder) view.getTag();
        }

        // A recycled row keeps the visibility left by the position it showed before, so all nine
        // views are hidden first; otherwise a row with two questions, reusing a view that had
        // three, would still show the old third cell.
        viewHolder.question1InListRowDetailsImageView.setVisibility(View.INVISIBLE);
        viewHolder.question2InListRowDetailsImageView.setVisibility(View.INVISIBLE);
        viewHolder.question3InListRowDetailsImageView.setVisibility(View.INVISIBLE);
        viewHolder.question1InListRowDetailsTextView.setVisibility(View.INVISIBLE);
        viewHolder.question2InListRowDetailsTextView.setVisibility(View.INVISIBLE);
        viewHolder.question3InListRowDetailsTextView.setVisibility(View.INVISIBLE);
        viewHolder.checkImage1InListRowDetailsImageView.setVisibility(View.INVISIBLE);
        viewHolder.checkImage2InListRowDetailsImageView.setVisibility(View.INVISIBLE);
        viewHolder.checkImage3InListRowDetailsImageView.setVisibility(View.INVISIBLE);

        // A null entry leaves its cell hidden, which lets a row hold fewer than three questions,
        // for example the last row of the list.
        for (int i = 0; i < questions.length; i++) {
            if (questions[i] == null)
                continue;

            ImageView questionInList = null;
            TextView questionTextInList = null;
            ImageView checkImageInList = null;
            switch (i) {
                case 0:
                    questionInList = viewHolder.question1InListRowDetailsImageView;
                    questionTextInList = viewHolder.question1InListRowDetailsTextView;
                    checkImageInList = viewHolder.checkImage1InListRowDetailsImageView;
                    break;
                case 1:
                    questionInList = viewHolder.question2InListRowDetailsImageView;
                    questionTextInList = viewHolder.question2InListRowDetailsTextView;
                    checkImageInList = viewHolder.checkImage2InListRowDetailsImageView;
                    break;
                case 2:
                    questionInList = viewHolder.question3InListRowDetailsImageView;
                    questionTextInList = viewHolder.question3InListRowDetailsTextView;
                    checkImageInList = viewHolder.checkImage3InListRowDetailsImageView;
                    break;
                default:
                    break;
            }

            // The two map modes and the two flag modes show the question's picture; any other
            // mode, such as STATE_NAME_BY_POST_CODE, shows the question's text instead.
            if (Game.mainMode == MainGameMode.STATE_NAME_BY_MAP || Game.mainMode == MainGameMode.CAPITAL_NAME_BY_MAP || Game.mainMode == MainGameMode.STATE_NAME_BY_FLAG
                    || Game.mainMode == MainGameMode.CAPITAL_NAME_BY_FLAG) {
                questionInList.setVisibility(View.VISIBLE);
                questionInList.setImageDrawable(questions[i].getImage());

                // Unguessed pictures are greyed with the shared filter.
                if (!questions[i].isAlreadyGuessed())
                    questionInList.setColorFilter(filter);
                else {
                    // The filter is cleared explicitly because a recycled picture view may still
                    // carry the grey filter from an unguessed question it showed earlier.
                    questionInList.clearColorFilter();
                    checkImageInList.setVisibility(View.VISIBLE);
                }

                // The tag is how the shared listener learns which question was tapped, since the
                // listener itself holds no per-cell state.
                questionInList.setTag(questions[i].getNumber());
                questionInList.setOnClickListener(questionInListRowDetailsOnClickListener);
            }
            else {
                questionTextInList.setVisibility(View.VISIBLE);
                questionTextInList.setText(questions[i].getText());

                if (questions[i].isAlreadyGuessed())
                    checkImageInList.setVisibility(View.VISIBLE);

                // Text cells get the same number tag and listener, so tapping works the same way
                // in text modes.
                questionTextInList.setTag(questions[i].getNumber());
                questionTextInList.setOnClickListener(questionInListRowDetailsOnClickListener);
            }
        }

        // Вернуть заполненное представление строки.
        return view;
    }

    @Override
    public void onClick(View view) {}

    /**
     * One listener instance serves every cell in every row; only the tag on the tapped view tells
     * the cells apart.
     */
    private View.OnClickListener questionInListRowDetailsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Game.playButtonSound(SoundType.CLICK, getContext());

            // Открываем экран выбранного вопроса
            Intent intent = new Intent(getContext(), GuessImageByLetterActivity.class);
            // The number is passed through toString, so the extra is a String under the
            // QUESTION_NUMBER key rather than an int.
            intent.putExtra(IConst.QUESTION_NUMBER, view.getTag().toString());
            // Started from the adapter's context, which is the context given to the constructor.
            getContext().startActivity(intent);
        }
    };

}
