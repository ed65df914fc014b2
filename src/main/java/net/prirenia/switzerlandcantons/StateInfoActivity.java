/*
 * Shows a fact sheet for one canton whose id arrives as the STATE_ID intent extra. onCreate hides
 * the title and action bar, binds views and click handlers, then calls loadData. loadData reads
 * the flag and map PNGs from assets and one row of the subject table from the bundled database.
 * The id in s_id is shared by loadData and the image click handlers, which pass it with the
 * matching asset folder to ScaledImageViewer. Text columns are chosen by the UI language from
 * Game.getLanguage.
 */
package net.prirenia.switzerlandcantons;

import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implementing IConst gives unqualified access to its constants such as STATE_ID, TAG, DB_NAME and
 * TABLE_NAME_SUBJECT.
 */
public class StateInfoActivity extends AppCompatActivity implements IConst {

    private ImageButton backFromCountryInfoActivityImageButton;
    private ImageView flagOfStateImageView;
    private ImageView mapOfStateImageView;
    private TextView stateNameTextView;
    private TextView capitalNameTextView;
    private TextView postalCodeTextView;
    private TextView municipalitiesTextView;
    private TextView languagesTextView;
    private TextView areaTextView;
    private TextView establishedTextView;
    /**
     * Set once in onCreate before loadData runs; used both as the asset file name and as the c_id
     * query argument.
     */
    private String s_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, otherwise the framework
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//NO_TITLE технология
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        try {
            // getSupportActionBar can return null, so the catch keeps the screen from failing when
            // there is no action bar to hide.
            this.getSupportActionBar().hide();
        } catch (Exception e) {
            // nothing
        }
        setContentView(R.layout.activity_state_info);

        backFromCountryInfoActivityImageButton = findViewById(R.id.backFromCountryInfoActivityImageButton);
        backFromCountryInfoActivityImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Game.playButtonSound(SoundType.CLICK,getApplicationContext());
                finish();
            }
        });

        // получаем id выбранного на предыдущем экране кантона
        s_id = getIntent().getStringExtra(STATE_ID);

        // установливаем действие на нажатие по флагу кантона
        flagOfStateImageView = findViewById(R.id.flagOfStateImageView);
        // Opens ScaledImageViewer with this canton's id and the flag folder from
        // Game.getMainGameModeImageFolderString with argument 1, the same folder loadData reads
        // the flag from.
        flagOfStateImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Game.playButtonSound(SoundType.CLICK, getApplicationContext());
                Intent intent = new Intent(StateInfoActivity.this, ScaledImageViewer.class);
                intent.putExtra(STATE_ID, String.valueOf(s_id));
                intent.putExtra(FOLDER_NAME, Game.getMainGameModeImageFolderString(MainGameMode.STATE_NAME_BY_FLAG,1));
                startActivity(intent);
            }
        });

        // установливаем действие на нажатие по карте кантона
        mapOfStateImageView = findViewById(R.id.mapOfStateImageView);
        // Same as the flag handler, but passes the map folder.
        mapOfStateImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Game.playButtonSound(SoundType.CLICK, getApplicationContext());
                Intent intent = new Intent(StateInfoActivity.this, ScaledImageViewer.class);
                intent.putExtra(STATE_ID, String.valueOf(s_id));
                intent.putExtra(FOLDER_NAME, Game.getMainGameModeImageFolderString(MainGameMode.STATE_NAME_BY_MAP,1));
                startActivity(intent);
            }
        });

        // All text views must be bound before loadData runs, since it writes to them directly.
        stateNameTextView = findViewById(R.id.stateNameTextView);
        capitalNameTextView = findViewById(R.id.capitalNameTextView);
        postalCodeTextView = findViewById(R.id.postalCodeTextView);
        municipalitiesTextView = findViewById(R.id.municipalitiesTextView);
        languagesTextView = findViewById(R.id.languagesTextView);
        areaTextView = findViewById(R.id.areaTextView);
        establishedTextView = findViewById(R.id.establishedTextView);

        // загружаем данные о кантоне
        loadData();
    }

    /**
     * Fills both images and all seven text views. Each image load has its own try, so a missing
     * flag file still lets the map and the text load.
     */
    private void loadData() {
        // загружаем картинку с флагом кантона
        AssetManager assetManager = getAssets();
        InputStream imageInputStream;
        try {
            // The asset path is folder + "/" + id + ".png"; for an id of 5 this opens the flag
            // folder's 5.png. An IOException such as a missing file is logged and the view is left
            // unchanged.
            imageInputStream = assetManager.open(Game.getMainGameModeImageFolderString(MainGameMode.STATE_NAME_BY_FLAG,1) + "/" + s_id + ".png");
            // createFromStream returns null if the bytes cannot be decoded, which would clear the
            // image view.
            Drawable flagDrawable = Drawable.createFromStream(imageInputStream, null);
            imageInputStream.close();
            // Устанавливаем загруженную картинку во ImageView
            flagOfStateImageView.setImageDrawable(flagDrawable);
        } catch (IOException exception) {
            Log.e(TAG,"ОШИБКА ЗАГРУЗКИ ФЛАГА",exception);
        }

        // загружаем картинку с картой кантона
        try {
            imageInputStream = assetManager.open(Game.getMainGameModeImageFolderString(MainGameMode.STATE_NAME_BY_MAP,1) + "/" + s_id + ".png");
            Drawable mapDrawable = Drawable.createFromStream(imageInputStream, null);
            imageInputStream.close();
            // Устанавливаем загруженную картинку во ImageView
            mapOfStateImageView.setImageDrawable(mapDrawable);
        } catch (IOException exception) {
            Log.e(TAG,"ОШИБКА ЗАГРУЗКИ КАРТЫ",exception);
        }

        // загружаем данные о кантоне из базы
        ExternalDbOpenHelper externalDBOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
        SQLiteDatabase db = externalDBOpenHelper.openDataBase();
        Cursor cursor;

        String table = TABLE_NAME_SUBJECT;
        // One array element holding a comma-separated list. query joins the columns into the
        // SELECT list, so the result still has seven columns, read by index 0 to 6 below. With
        // language en the first column is c_name_en.
        String[] columns = {"c_name_" + Game.getLanguage() + ", c_capital_" + Game.getLanguage() + ", c_code, c_municipalities, c_languages_" + Game.getLanguage() + ", c_area, c_foundation"};
        // The id is bound as an argument rather than written into the SQL text.
        String selection = "c_id = ?";
        String[] selectionArgs = {s_id};
        String groupBy = null;
        String having = null;
        String orderBy = null;

        // These empty defaults are what the views show if no row matches s_id.
        String stateName = "";
        String capitalName = "";
        String postalCode = "";
        String municipalities = "";
        String languages = "";
        String area = "";
        String established = "";

        cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        cursor.moveToFirst();
        // On an empty cursor isAfterLast is already true, so the body never runs; with several
        // matching rows the last one wins. Each value is trimmed of surrounding whitespace.
        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            stateName = cursor.getString(0).trim();
            capitalName = cursor.getString(1).trim();
            postalCode = cursor.getString(2).trim();
            municipalities = cursor.getString(3).trim();
            languages = cursor.getString(4).trim();
            area = cursor.getString(5).trim();
            established = cursor.getString(6).trim();
        }
        cursor.close();

        // отображаем полученные данные
        stateNameTextView.setText(stateName);
        // Each line is a localized label, a space, then the value. Area also gets the km_square
        // unit string, so 1234 shows as label, " 1234 ", unit.
        capitalNameTextView.setText(getString(R.string.capital) + " " + capitalName);
        postalCodeTextView.setText(getString(R.string.postal_code) + " " + postalCode);
        municipalitiesTextView.setText(getString(R.string.municipalities) + " " + municipalities);
        languagesTextView.setText(getString(R.string.languages) + " " + languages);
        areaTextView.setText(getString(R.string.area) + " " + area + " " + getString(R.string.km_square));
        establishedTextView.setText(getString(R.string.established) + " " + established);

        // Closes the database opened at the start of this method, after the cursor is done.
        externalDBOpenHelper.close();
    }
}
