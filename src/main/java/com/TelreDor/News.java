/*
 * Lists company news from the cache that TelreDor shares across screens. SetupNews reads
 * TelreDor.getCurrentNews() once to decide whether a fetch is needed. After that, NewsAdapter and
 * the click handler read the same cache on every call and keep no copy of their own, so the list
 * shows whatever the cache holds when it draws. A fetch stores its result with setCurrentNews
 * before LoadNews runs, because both readers depend on it. Every step reports its failures to
 * TelreDor.HandleError instead of letting them propagate.
 */
package com.TelreDor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shows the news held in TelreDor.getCurrentNews(): one item from a recent-news row, or the whole
 * list, fetched with GetCompanyNews when nothing is cached. Tapping an item with a LinkURL opens it.
 */
public class News extends AppCompatActivity {

    ListView lvNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news);

        // Looked up before SetupNews, because LoadNews can run straight from SetupNews and sets
        // this list's adapter.
        lvNews = (ListView) findViewById(R.id.lvNews);

        SetupActionBar();
        SetupNews();
    }

    public void SetupActionBar() {
        getSupportActionBar().setTitle("News");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void SetupNews() {
        try {
            CompanyNewsCollection news = TelreDor.getCurrentNews();

            // Nothing cached (Home's "All news" clears it): fetch the whole list first.
            if (news == null || news.Items == null || news.Items.length == 0) {
                // Until onCompleted runs, the list has no adapter and shows no rows.
                WebServiceHandler.GetCompanyNews(new GetCompanyNewsListener() {
                    @Override
                    public void onCompleted(CompanyNewsCollection companyNews) {
                        try {
                            // The result is stored first because NewsAdapter and the click handler
                            // read Items from the cache, not from companyNews.
                            TelreDor.setCurrentNews(companyNews);
                            LoadNews();
                        } catch (Exception ex) {
                            TelreDor.HandleError(ex, null);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(Exception error, ExceptionTypes exceptionType) {
                        // A connection failure is reported with the no-connection message; any
                        // other error is passed on with no message of its own.
                        if (exceptionType == ExceptionTypes.IOException) {
                            TelreDor.HandleError(error, getResources().getString(R.string.noconn));
                        } else {
                            TelreDor.HandleError(error, null);
                        }
                    }
                });
            } else {
                LoadNews();
            }
        } catch (Exception ex) {
            TelreDor.HandleError(ex, null);
        }
    }

    private void LoadNews() {
        try {
            // A new adapter each time, holding no data; every count, item and row is read from the
            // cache when the list asks for it.
            lvNews.setAdapter(new NewsAdapter());
            lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // position indexes Items directly, which matches because getCount is
                        // Items.length and each row i draws Items[i].
                        CompanyNewsObject news = TelreDor.getCurrentNews().Items[position];
                        // A null, empty or whitespace-only link makes the tap do nothing.
                        if (news.LinkURL != null && !news.LinkURL.trim().equals("")) {
                            Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(news.LinkURL));
                            startActivity(linkIntent);
                        }
                    } catch (Exception ex) {
                        TelreDor.HandleError(ex, null);
                    }
                }
            });
        } catch (Exception ex) {
            TelreDor.HandleError(ex, null);
        }
    }

    private class NewsAdapter extends BaseAdapter {

        /**
         * A null cache or null Items array throws here, is reported, and the list gets 0 rows.
         */
        public int getCount() { try { return TelreDor.getCurrentNews().Items.length; } catch (Exception ex) { TelreDor.HandleError(ex, null); } return 0; }

        public Object getItem(int position) { try { return TelreDor.getCurrentNews().Items[position]; } catch (Exception ex) { TelreDor.HandleError(ex, null); } return null; }

        public long getItemId(int position) { return position; }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;

            try {
                v = getLayoutInflater().inflate(R.layout.news_item, null, true);

                CompanyNewsObject news = TelreDor.getCurrentNews().Items[position];

                // Same date form as Home's recent-news rows: "Month D YYYY".
                TextView txtNewsDate = (TextView) v.findViewById(R.id.txtNewsDate);
                // Without a CreateDate the date view keeps its layout text. Otherwise day 5 of
                // March in year Y shows "March 5 Y", and Locale.US gives English month names
                // whatever the device language.
                if (news.CreateDate != null) {
                    Calendar newsDate = Calendar.getInstance();
                    newsDate.setTime(news.CreateDate);
                    txtNewsDate.setText(newsDate.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US) + " " + String.valueOf(newsDate.get(Calendar.DAY_OF_MONTH)) + " " + String.valueOf(newsDate.get(Calendar.YEAR)));
                }

                TextView txtNewsTitle = (TextView) v.findViewById(R.id.txtNewsTitle);
                txtNewsTitle.setText(news.Title);

                TextView txtNewsDescription = (TextView) v.findViewById(R.id.txtNewsDescription);
                txtNewsDescription.setText(news.Description);
            } catch (Exception ex) {
                TelreDor.HandleError(ex, null);
            }

            return v;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // The Up arrow finishes this screen, which returns to whichever screen started it.
                case android.R.id.home:
                    finish();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        } catch (Exception ex) {
            TelreDor.HandleError(ex, null);

            return false;
        }
    }
}
