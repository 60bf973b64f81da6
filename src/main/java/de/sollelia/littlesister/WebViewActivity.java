/*
 * Displays an HTML string passed in the "htmlContent" intent extra, shown in a WebView under the
 * shared custom action bar. JavaScript is turned on, so scripts inside that HTML run. The content
 * is loaded as data with no base URL and no history URL.
 */
package de.sollelia.littlesister;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        ActionBar supportActionBar = getSupportActionBar();
        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.custom_action_bar, null);
        supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        supportActionBar.setCustomView(v);

        webView = findViewById(R.id.webview);
        // Must be set before loading, so that scripts in the page run from the first render.
        webView.getSettings().setJavaScriptEnabled(true);

        String customHtml = getIntent().getStringExtra("htmlContent");
        // The content is loaded as it is, so '#' and '%' in it stay plain text, read as UTF-8.
        webView.loadDataWithBaseURL(null, customHtml, "text/html; charset=utf-8", "UTF-8", null);
    }
}
