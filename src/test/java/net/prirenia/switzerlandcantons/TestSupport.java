/*
 * Helpers shared by the tests, working on the same storage the app uses: its private preference
 * file, its database file and its screens under Robolectric. Each sql or str call opens its own
 * connection and closes it before returning, so an edit is in the file before the next screen
 * reads it. start and intent build a screen through full setup, with string extras given as key
 * and value pairs.
 */
package net.prirenia.switzerlandcantons;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared set-up and read-outs for the job tests: preferences, the app's database, screens. */
final class TestSupport {
    static final String DB = "cantons_switzerland5.db";
    /**
     * Column suffixes of the five game modes; tests build c_is_guessed_ and c_current_game_state_
     * names from them.
     */
    static final String[] MODES = {"state_name_by_map", "capital_name_by_map", "state_name_by_flag",
            "capital_name_by_flag", "state_name_by_post_code"};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(IConst.APP_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** The app's own database copy, made by the app's helper if it is not there yet. */
    static SQLiteDatabase open() {
        // An existing file is reused as it is, keeping earlier edits made in the same test.
        if (!app().getDatabasePath(DB).exists()) new ExternalDbOpenHelper(app(), DB).close();
        return SQLiteDatabase.openDatabase(app().getDatabasePath(DB).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    static void sql(String statement) {
        try (SQLiteDatabase db = open()) { db.execSQL(statement); }
    }

    static String str(String query) {
        try (SQLiteDatabase db = open(); Cursor c = db.rawQuery(query, null)) {
            // Reads the first column of the first row; meant for one-value queries such as
            // count(*), which always return one row.
            c.moveToFirst();
            return c.getString(0);
        }
    }

    static int num(String query) {
        return Integer.parseInt(str(query));
    }

    static <A extends Activity> A start(Class<A> screen, String... extras) {
        return Robolectric.buildActivity(screen, intent(screen, extras)).setup().get();
    }

    static Intent intent(Class<?> screen, String... extras) {
        Intent i = new Intent(app(), screen);
        // Extras come in pairs: QUESTION_NUMBER followed by 1 becomes one string extra; an odd
        // count fails on extras[k + 1].
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return i;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static Intent next(Activity a) {
        // Pops the oldest started intent, or null when none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Whether the view shows the picture decoded from the given asset, pixel for pixel. */
    static boolean shows(ImageView view, String asset) throws Exception {
        return ((BitmapDrawable) view.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeStream(app().getAssets().open(asset)));
    }

    /** No store app: market: links are not handled, web pages are (by a browser). */
    static void onlyBrowserInstalled() throws Exception {
        // From here on startActivity throws when no installed activity matches, so market: links
        // fail.
        shadowOf(app()).checkActivities(true);
        ComponentName browser = new ComponentName("test.browser", "test.browser.Web");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        // CATEGORY_DEFAULT is needed because implicit startActivity intents only match filters
        // that declare it.
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, web);
    }
}
