package net.prirenia.switzerlandcantons;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Full-screen zoomable view of one canton image, selected by the string extras "c_id" and
 * "folder_name".
 */
public class ScaledImageViewer extends AppCompatActivity implements  IConst{

    private ImageButton backFromScaledImageViewerImageButton;
    PhotoView photoView;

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
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
        }

        setContentView(R.layout.activity_scaled_image_viewer);

        backFromScaledImageViewerImageButton = findViewById(R.id.backFromScaledImageViewerImageButton);
        backFromScaledImageViewerImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //play sound
                Game.playButtonSound(SoundType.CLICK,getApplicationContext());
                finish();

            }
        });

        // This is read as a string extra, so an id sent as an int extra is not found and comes
        // back null.
        String cantonIdStringValue = this.getIntent().getStringExtra(STATE_ID);

        photoView = findViewById(R.id.photoView);

        //загружаем изображение
        AssetManager assetManager = getAssets();

        // A missing folder_name extra turns into the text "null" in the path, so opening fails
        // and the fallback below runs.
        try (InputStream inputStream = assetManager.open(this.getIntent().getStringExtra(FOLDER_NAME) + "/" + cantonIdStringValue + ".png")) {
            Drawable imageDrawable = Drawable.createFromStream(inputStream, null);
            photoView.setImageDrawable(imageDrawable);
        } catch (IOException e) {
            // Falls back to the current mode's folder for flag 1. If that also fails, the view
            // stays empty and only a log entry is written.
            try (InputStream inputStream = assetManager.open(Game.getCurrentMainGameModeImageFolderString(1) + "/" + cantonIdStringValue + ".png")) {
                Drawable imageDrawable = Drawable.createFromStream(inputStream, null);
                photoView.setImageDrawable(imageDrawable);
            } catch (IOException ex) {
                Log.e(TAG, "ОШИБКА ЗАГРУЗКИ ", ex);}
        }

    }
}
