/*
 * Robolectric tests for the screens a solved question leads to: the canton info page with its
 * zoomable flag and map, the zoom viewer itself, and the in-app Wikipedia browser. Each intent is
 * taken from the screen that started it and used to build the next activity, so the extras are
 * checked just as the app builds them. The language test changes the default Locale and polls. It
 * polls because the article lookup ends after the activity has already started.
 */
package net.prirenia.switzerlandcantons;

import static net.prirenia.switzerlandcantons.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class InfoViewerWebTest {
    private static final String VAUD_WIKI = "https://en.wikipedia.org/wiki/Vaud";

    /** The map-mode question 1 (canton 22, Vaud), already solved, so its info and wiki buttons show. */
    private static GuessImageByLetterActivity solvedQuestion() {
        Game.mainMode = MainGameMode.STATE_NAME_BY_MAP;
        // Canton 22 is question 1 of the map mode. Marking it guessed makes the info and wiki
        // buttons appear when the question opens.
        sql("update Canton set c_is_guessed_state_name_by_map = 1 where c_id = 22");
        return start(GuessImageByLetterActivity.class, IConst.QUESTION_NUMBER, "1");
    }

    private static void assertZoomOf(Intent zoom, String folder) {
        // The zoom intent carries the canton id and the image folder, both as strings.
        assertEquals(ScaledImageViewer.class.getName(), zoom.getComponent().getClassName());
        assertEquals("22", zoom.getStringExtra("c_id"));
        assertEquals(folder, zoom.getStringExtra("folder_name"));
    }

    @Test
    public void cantonInfoShowsFactsAndOpensZoomViewerForFlagAndMap() throws Exception {
        GuessImageByLetterActivity guess = solvedQuestion();
        click(guess, R.id.stateInfoImageButton);
        StateInfoActivity info = Robolectric.buildActivity(StateInfoActivity.class, next(guess)).setup().get();

        assertEquals("Vaud", text(info, R.id.stateNameTextView));
        assertEquals("Capital: Lausanne", text(info, R.id.capitalNameTextView));
        assertEquals("Postal code: VD", text(info, R.id.postalCodeTextView));
        assertEquals("Municipalities: 300", text(info, R.id.municipalitiesTextView));
        assertEquals("Languages: French", text(info, R.id.languagesTextView));
        assertEquals("Area: 3212 km²", text(info, R.id.areaTextView));
        assertEquals("Established: 1803", text(info, R.id.establishedTextView));
        // The info page shows the full-size images from emblems and maps, while the question list
        // used small/emblems.
        assertTrue(shows(info.findViewById(R.id.flagOfStateImageView), "emblems/22.png"));
        assertTrue(shows(info.findViewById(R.id.mapOfStateImageView), "maps/22.png"));

        click(info, R.id.flagOfStateImageView);
        assertZoomOf(next(info), "emblems");
        click(info, R.id.mapOfStateImageView);
        assertZoomOf(next(info), "maps");
    }

    @Test
    public void zoomViewerShowsImageFallsBackToModeFolderAndBackCloses() throws Exception {
        ScaledImageViewer viewer = start(ScaledImageViewer.class, "c_id", "5", "folder_name", "maps");
        assertTrue(shows((ImageView) viewer.findViewById(R.id.photoView), "maps/5.png"));

        Game.mainMode = MainGameMode.STATE_NAME_BY_FLAG;
        // Without folder_name, the folder follows Game.mainMode; the flag mode is expected to use
        // emblems.
        viewer = start(ScaledImageViewer.class, "c_id", "5"); // no folder_name
        assertTrue(shows((ImageView) viewer.findViewById(R.id.photoView), "emblems/5.png"));
        click(viewer, R.id.backFromScaledImageViewerImageButton);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void wikiButtonOpensEnglishArticleAtOnceAndNoAddressCloses() {
        GuessImageByLetterActivity guess = solvedQuestion();
        click(guess, R.id.wikiInfoImageButton);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next(guess)).setup().get();
        // The browser's title is the canton's name, and the English page loads at once with no
        // lookup.
        assertEquals("Vaud", text(web, R.id.titleWebBrowserTextView));
        assertEquals(VAUD_WIKI, shadowOf((WebView) web.findViewById(R.id.browserWebView)).getLastLoadedUrl());

        // Without IConst.WEB_ADDRESS, the browser finishes as soon as it starts.
        assertTrue(start(WebViewActivity.class, IConst.RIGHT_ANSWER, "Vaud").isFinishing());
    }

    @Test
    public void otherLanguageArticleFallsBackToEnglishWhenLookupFails() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMAN);
        try {
            // Under a German locale, the browser first looks up a German article for the name
            // Waadt before it loads anything.
            WebViewActivity web = start(WebViewActivity.class, IConst.WEB_ADDRESS, VAUD_WIKI, IConst.RIGHT_ANSWER, "Waadt");
            WebView page = web.findViewById(R.id.browserWebView);
            // Polls for up to 20 seconds and idles the main looper every 50 ms so the lookup's
            // result can be delivered. It stops as soon as any URL has loaded.
            for (long end = System.currentTimeMillis() + 20_000; shadowOf(page).getLastLoadedUrl() == null
                    && System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            String url = shadowOf(page).getLastLoadedUrl();
            // Wikipedia can't be reached here, so the lookup fails and the English page is shown;
            // where it can, the German article found by the lookup is.
            assertTrue(url, VAUD_WIKI.equals(url) || url.startsWith("https://de.wikipedia.org/wiki/"));
        } finally {
            Locale.setDefault(before);
        }
    }
}
