/*
 * Builds a vertical layout in code: the "title" extra above a WebView that loads the "requestUrl"
 * extra. start puts both values into the Intent and opens it through BaseActivity's startFrom.
 */
package com.ixtatec.assistant.sdk.biz.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatec.assistant.sdk.BaseActivity;

/**
 * A title over a WebView showing the extra "requestUrl".
 */
public class WebViewActivity extends BaseActivity {

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // These keys must match the ones onCreate reads.
        intent.putExtra("title", title);
        intent.putExtra("requestUrl", url);
        startFrom(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(getIntent().getStringExtra("title"));
        layout.addView(titleView);
        WebView webView = new WebView(this);
        // Links open inside this page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("requestUrl"));
        // A height of 0 with weight 1 gives the WebView all the space left under the title.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }
}
