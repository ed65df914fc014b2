/*
 * Shows no layout: on creation it starts MainMenuActivity and finishes, so back navigation never
 * returns here.
 */
package net.prirenia.switzerlandcantons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, MainMenuActivity.class));
        finish();
    }

}
