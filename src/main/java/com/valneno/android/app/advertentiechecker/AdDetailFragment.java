package com.valneno.android.app.advertentiechecker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.valneno.android.app.advertentiechecker.model.Ad;

/**
 * Shows the ad passed in the arguments as "ad" by loading its page in an AdWebView. Hosted by
 * AdDetailActivity, and by the list screens' detail pane in two-pane mode.
 */
public class AdDetailFragment extends Fragment {

    private Ad ad = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ad = (Ad) getArguments().getSerializable("ad");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ad_detail, container, false);

        // With no ad in the arguments the page stays empty.
        if (ad != null) {
            AdWebView webView = rootView.findViewById(R.id.adWebView);
            // Links are followed inside the view instead of opening a browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(ad.getUrl());
        }

        return rootView;
    }
}
