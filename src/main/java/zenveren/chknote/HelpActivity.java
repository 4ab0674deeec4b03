/*
 * Shows a help page bundled in the app's assets inside a WebView, optionally jumping to a named
 * section passed in the launching intent. The window is drawn edge to edge, with an insets
 * listener attached to the content container, and the action bar's Up button closes the activity.
 */
package zenveren.chknote;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import insets.InsetsListener;

public class HelpActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;

    public WebView webView;

    /**
     * Extra key under which a caller puts the section name to jump to.
     */
    public static final String INTENT_ANCHOR_KEY = "HELP_ACTIVITY_ANCHOR_KEY";

    public static final String NO_VALUE = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_help);

        final View contentContainer = findViewById(R.id.help_content);

        // The window now draws behind the system bars, so the content container needs this
        // callback to receive the window insets.
        final InsetsListener insetsHelper = new InsetsListener(5);
        ViewCompat.setOnApplyWindowInsetsListener(contentContainer, insetsHelper);

        // Set up action bar
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        webView = (WebView) findViewById(R.id.help_web_view);
        final Bundle extras = getIntent().getExtras();
        // getExtras() returns null when the intent carries no extras, so the page then opens with
        // no section.
        final String anchor = (extras != null) ?
                extras.getString(INTENT_ANCHOR_KEY, NO_VALUE) :
                NO_VALUE;

        final String helpURL = "file:///android_asset/help_web_page.xhtml";
        if (anchor.isEmpty()) {
            webView.loadUrl(helpURL);
        } else {
            /*
             * The 'anchor' is the name of the HTML section to jump to when
             * the View is first displayed.  The page is loaded first and
             * then loaded again with the section appended.
             */
            webView.loadUrl(helpURL);
            webView.loadUrl(helpURL + '#' + anchor);
        }
        final WebSettings webSettings = webView.getSettings();
        // Turns on pinch zoom for the help page.
        webSettings.setBuiltInZoomControls(true);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean result;
        int id = menuItem.getItemId();
        // The action bar's Up arrow reports android.R.id.home, and finishing returns to the
        // previous screen; every other item goes to the superclass.
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(menuItem);
        }
        return result;
    }

}
