package com.valneno.android.app.advertentiechecker.bol;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.jsoup.Jsoup;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Searches the product API for the given text in the background and hands the results to the
 * listener on the main thread; the listener gets null when the search failed.
 */
public class SearchApiExecutor extends AsyncTask<String, Void, SearchResults> {

    private SearchApiExecutorListener listener;

    public SearchApiExecutor(SearchApiExecutorListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * Only the first text is searched.
     */
    @Override
    protected SearchResults doInBackground(String... query) {
        try {
            // The system property points the app at another server than the real endpoint.
            String searchUrl = System.getProperty("advertentiechecker.productApiUrl", "https://api.bol.com/catalog/v4/search");
            String url = searchUrl + "?q=" + URLEncoder.encode(query[0], "UTF-8");
            String content = Jsoup.connect(url).ignoreContentType(true).execute().body();
            ObjectMapper mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            return mapper.readValue(content, SearchResults.class);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(SearchResults results) {
        super.onPostExecute(results);
        listener.onSearchResults(results);
    }

    public interface SearchApiExecutorListener {
        void onSearchResults(SearchResults results);
    }
}
