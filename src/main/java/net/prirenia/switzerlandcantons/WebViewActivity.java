package net.prirenia.switzerlandcantons;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the Wikipedia article for the answer. The English URL comes from the "web_address" extra.
 * For other interface languages the localized article is looked up through the langlinks API, with
 * the English page as the fallback.
 */
public class WebViewActivity extends AppCompatActivity {

    private ImageButton backToGuessImageByLetterActivityImageButton;
    private TextView titleWebBrowserTextView;
    private WebView browserWebView;
    private RequestQueue requestQueue = null;       // очередь запросов к EN Википедии
    /**
     * Tag for the wiki request, so onDestroy can cancel it.
     */
    public static final String TAG_FOR_CANCEL_REQUEST = "TagForWikiRequest";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//NO_TITLE технология
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        try {
            this.getSupportActionBar().hide();
        } catch (Exception e) {
            // nothing
        }
        setContentView(R.layout.activity_web_view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        backToGuessImageByLetterActivityImageButton = findViewById(R.id.backToGuessImageByLetterActivityImageButton);
        backToGuessImageByLetterActivityImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Game.playButtonSound(SoundType.CLICK,getApplicationContext());
                finish();
            }
        });

        titleWebBrowserTextView = findViewById(R.id.titleWebBrowserTextView);
        titleWebBrowserTextView.setText(getIntent().getStringExtra(IConst.RIGHT_ANSWER));

        final String enWikiUrl = getIntent().getStringExtra(IConst.WEB_ADDRESS);
        // A missing or empty address closes the screen. The return keeps the rest of onCreate from
        // running with no URL.
        if (enWikiUrl == null || enWikiUrl.isEmpty()) {
            // что-то не то, надо пока выйти
            finish();
            return;
        }

        browserWebView = findViewById(R.id.browserWebView);
        browserWebView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient, links open inside this WebView rather than in an external
        // browser.
        browserWebView.setWebViewClient(new WebViewClient());
        if (Game.getLanguage().equals("en")) {
            // Если язык интерфейса английский, то сразу загружаем ту же страницу, но на английском
            browserWebView.loadUrl(enWikiUrl);
        } else {
            // Если язык интерфейса другой, то "обращаемся" к Википедии, чтобы найти ссылку на соответствующем языке
            requestQueue = Volley.newRequestQueue(this);
            // The title is the last path segment of the English URL, so ".../wiki/Bern" gives
            // "Bern". lllimit=500 asks for up to 500 language links in one response.
            final String url = "https://en.wikipedia.org/w/api.php?action=query&titles=" +
                    enWikiUrl.substring(enWikiUrl.lastIndexOf("/")+1) +
                    "&prop=langlinks&lllimit=500&format=json";

            StringRequest stringRequest = new StringRequest
                    (Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // "pages" is keyed by page id, and only the first key is read. If
                                // "langlinks" is absent, getJSONArray throws and the catch below
                                // loads the English page.
                                jsonObject = jsonObject.getJSONObject("query").getJSONObject("pages");
                                if (jsonObject.keys().hasNext()) {

                                    // Volley delivers responses on the main thread, so the WebView
                                    // can be used directly inside these callbacks.
                                    JSONArray jsonArray = jsonObject.getJSONObject(jsonObject.keys().next()).getJSONArray("langlinks");

                                    boolean urlPageFound = false;
                                    // ищем в полученном списке ссылок на другие языковые версии ту, которая нам нужна
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // The API "lang" code must equal Game.getLanguage exactly.
                                        if (jsonArray.getJSONObject(i).getString("lang").equals(Game.getLanguage())) {
                                            // In this JSON format the "*" field holds the article
                                            // title in the target language.
                                            String titlePage = jsonArray.getJSONObject(i).getString("*");
                                            // загружаем найденную страницу Википедии
                                            browserWebView.loadUrl("https://" + Game.getLanguage() + ".wikipedia.org/wiki/" + titlePage);
                                            urlPageFound = true;
                                            break;
                                        }
                                    }
                                    if (urlPageFound == false) {
                                        // если не нашли нужной страницы Википедии на нужном языке, то отображаем английскую
                                        browserWebView.loadUrl(enWikiUrl);
                                    }

                                } else {
                                    // если не нашли нужной страницы Википедии на нужном языке, то отображаем английскую
                                    browserWebView.loadUrl(enWikiUrl);
                                }
                            } catch (JSONException e) {
                                // если не нашли нужной страницы Википедии на нужном языке, то отображаем английскую
                                browserWebView.loadUrl(enWikiUrl);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // если не нашли нужной страницы Википедии на нужном языке, то отображаем английскую
                            browserWebView.loadUrl(enWikiUrl);
                        }
                    });
            stringRequest.setTag(TAG_FOR_CANCEL_REQUEST);
            requestQueue.add(stringRequest);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The queue exists only on the non-English path.
        if (requestQueue != null) {
            // Volley delivers no callback for a cancelled request, so a late response cannot load
            // a page after the screen is closed. A screen that is only left and returned to still
            // gets its article.
            requestQueue.cancelAll(TAG_FOR_CANCEL_REQUEST);
        }
    }

}
