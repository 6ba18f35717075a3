package com.ixtatec.assistant.biz.resource;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Pages of the resource tab other than the news (2) and video (3) types.
 */
public class ResourceFragmentFactory {

    /**
     * A page showing url in a WebView, whatever the type.
     */
    public static Fragment create(int type, String url) {
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 网页选项卡
     */
    public static class WebPageFragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            WebView webView = new WebView(getContext());
            // Links open inside the page instead of an outside browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(getArguments().getString("url"));
            return webView;
        }
    }
}
