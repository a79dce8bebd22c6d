/*
 * Builds the about screen by reading an HTML raw resource, filling its version and year
 * placeholders, and showing the result in a WebView. Links tapped in that page are handed to other
 * apps instead of loading in place. Back is routed to the hosting AboutActivity.
 */
package crc.carsapp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import crc.apikit.InputStreamHelper;
import crc.carsapp.R;
import crc.carsapp.activities.AboutActivity;
import crc.carsapp.util.AppModuleConfigurator;
import crc.uikit.CustomBackButtonFragment;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AboutFragment extends CustomBackButtonFragment {

    /**
     * Retained across configuration changes, so the fragment object survives activity recreation
     * while onCreateView still inflates a new view each time.
     */
    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        m_view = inflater.inflate(R.layout.about, container, false);

        setupFragment(getResources().getString(R.string.about_activity_title_without_your511));
        
        WebView webView = (WebView) m_view.findViewById(R.id.about_webview);
        webView.setWebViewClient(new AboutWebviewClient());
        webView.loadData(getHtml(), "text/html", "utf-8");

        return m_view;
    }

    /**
     * Reads the whole resource, then replaces every {{version}} and {{year}} occurrence. For
     * example, "v{{version}}" with getVersion returning "3.1" renders "v3.1". An IOException
     * yields a fixed English message, so the result is never null.
     */
    @NotNull
    private String getHtml() {
        int htmlResourceId = AboutActivity.getAboutHtmlResourceId(getActivity());
        final InputStream inputStream = getResources().openRawResource(htmlResourceId);
        String html;

        try {
            html = InputStreamHelper.getStringFromInputStream(inputStream);

            String version = AppModuleConfigurator.getVersion(true, getActivity());
            html = html.replace("{{version}}", version);

            // Locale.US keeps the four-digit year in Western digits whatever the device locale.
            DateFormat dateFormat = new SimpleDateFormat("yyyy", Locale.US);
            html = html.replace("{{year}}", dateFormat.format(new Date()));

        } catch (IOException e) {
            html = "Unable to load the about information. Please try again later.";
        }

        return html;
    }

    /**
     * The cast requires the host to be an AboutActivity; zero codes and null data are passed.
     */
    @Override
    public void goBack() {
        ((AboutActivity) getActivity()).onActivityResult(0, 0, null);
    }

    private class AboutWebviewClient extends android.webkit.WebViewClient {

        /**
         * Returning true stops the WebView from navigating; each intercepted URL opens through
         * ACTION_VIEW in whichever app handles it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            AboutFragment.this.startActivity(intent);

            return true;
        }
    }
}
