package net.prirenia.switzerlandcantons;

import android.graphics.drawable.Drawable;

//поля текущего вопроса
public class Question {

    //номер вопроса
    private int number;
    //отгадан ли текущий вопрос
    private boolean isAlreadyGuessed;
    //изображение
    private Drawable image;
    //текст
    private String text;

    //конструктор
    public Question(int number, boolean isAlreadyGuessed, Drawable image, String text) {

        // Holds one question cell with no setters. QuestionListActivity leaves image null in the
        // postal-code mode and text null in the image modes.
        this.number = number; this.isAlreadyGuessed = isAlreadyGuessed; this.image = image; this.text = text;

    }

    //геттеры экземпляров данного класса
    public int getNumber() {

        return number;
    }

    public boolean isAlreadyGuessed() {

        return isAlreadyGuessed;
    }

    public Drawable getImage() {

        return image;
    }

    public String getText() {

        return text;
    }

}
