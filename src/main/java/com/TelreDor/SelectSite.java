/*
 * Lists the available sites as full-width images with titles; a tap records the chosen site's ID
 * and moves on to sharing. onCreate sets the content type to Site, then SetupSiteListView measures
 * the screen width before any adapter exists, since rows size their images from it. The adapter
 * reads the site array held in TelreDor on every call, and each row loads its image with Picasso
 * while a spinner shows. GetSiteImage is a separate background downloader that sets a bitmap on a
 * given button and hides its spinner.
 */
package com.TelreDor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SelectSite extends AppCompatActivity {

	public ListView lvSiteResults;
	/**
	 * Screen width in pixels, set in SetupSiteListView and used by every row for both the image
	 * width and height.
	 */
	public int screenwidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.select_site);

			TelreDor.setGenericString("ShareContentType", "Site");
			SetupActionBar();
			SetupSiteListView();

		} catch (Exception ex) {
			TelreDor.HandleError(ex, null);
		}
	}

	private void SetupActionBar(){
		Toolbar my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(my_toolbar);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void SetupSiteListView(){
		lvSiteResults = (ListView)findViewById(R.id.lvSiteResults);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenwidth = dm.widthPixels;

		// Sites are fetched once and cached in TelreDor, and later visits reuse the cache
		// without a request. On the fetch path the adapter is only set once the callback delivers
		// the sites.
		if (TelreDor.getCurrentSites() == null){
			WebServiceHandler.GetSites(new GetSitesListener() {
				@Override
				public void onCompleted(SiteCollection sites) {
					try {
						TelreDor.setCurrentSites(sites);
						SiteListViewAdapter adapter = new SiteListViewAdapter();
						lvSiteResults.setAdapter(adapter);
					} catch (Exception ex) {
						TelreDor.HandleError(ex, null);
					}
				}
			}, new ErrorListener() {
				@Override
				public void onError(Exception ex, ExceptionTypes exceptionType) {
					if (exceptionType == ExceptionTypes.IOException)
						TelreDor.HandleError(ex, getResources().getString(R.string.noconn));
					else
						TelreDor.HandleError(ex, null);
				}
			});
		}
		else {
			SiteListViewAdapter adapter = new SiteListViewAdapter();
			lvSiteResults.setAdapter(adapter);
		}
	}

	/**
	 * Downloads one image on a background thread, taking its URL from the constructor rather than
	 * from the execute arguments, and hands the bitmap to the UI thread because views may only be
	 * changed there. Any failure, such as a bad URL or no connection, goes to HandleError and
	 * leaves the spinner showing.
	 */
	class GetSiteImage extends AsyncTask<String, Void, Void> {
		private ImageButton ibView;
		String strUrl;
		Bitmap bmp;
		ProgressBar spinner;

		public GetSiteImage(ImageButton _ibView, String _url, ProgressBar _spinner){
			try {
				ibView = _ibView;
				strUrl = _url;
				spinner = _spinner;
			}
			catch (Exception ex){
				TelreDor.HandleError(ex,null);
			}
		}

      @Override
      protected Void doInBackground(String[] params) {
        try {
			URL newurl = new URL(strUrl);
			HttpURLConnection c = (HttpURLConnection) newurl.openConnection();
			InputStream in = c.getInputStream();
			bmp = BitmapFactory.decodeStream(in);

			runOnUiThread(new Runnable(){
				public void run() {
					try {
						ibView.setImageBitmap(bmp);
						spinner.setVisibility(View.GONE);

					} catch (Exception ex) {
						TelreDor.HandleError(ex, null);
					}
				}
			});
        } catch (Exception ex) {
          TelreDor.HandleError(ex, null);
        }
        return null;
      }
    }

	private class SiteListViewAdapter extends BaseAdapter {
		public SiteListViewAdapter() {
		}

		public int getCount() {
			try {
				// Counts come straight from the cached SiteCollection; if no sites are cached the
				// lookup throws, is reported, and the list shows zero rows.
				return TelreDor.getCurrentSites().Items.length;
			} catch (Exception ex) {
				TelreDor.HandleError(ex, null);
				return 0;
			}
		}

		public Object getItem(int position) {
			try {
				return TelreDor.getCurrentSites().Items[position];
			} catch (Exception ex) {
				TelreDor.HandleError(ex, null);
				return null;
			}
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent){
			View rowView = null;
			try {
				// Rows are built from the cached array by position, and a fresh row is inflated
				// each time.
				final SiteObject site = TelreDor.getCurrentSites().Items[position];

				rowView = getLayoutInflater().inflate(R.layout.select_site_item, null, true);

				TextView txtSiteTitle = (TextView) rowView.findViewById(R.id.txtSiteTitle);
				txtSiteTitle.setText(site.Title);

				final ProgressBar pbSiteLoading = (ProgressBar) rowView.findViewById(R.id.pbSiteLoading);
				final ImageButton ibSite = (ImageButton) rowView.findViewById(R.id.ibSite);

				// On a 1080 pixel wide screen the image is 1080 by 604, since 1080 times .56 is
				// 604.8 and the int cast drops the fraction.
				ibSite.getLayoutParams().width = screenwidth;

				// Image height is 56% of the screen width
				ibSite.getLayoutParams().height = (int)(screenwidth * .56);
				ibSite.requestLayout();

				// The spinner stays up until Picasso reports success or failure, and both
				// callbacks hide it; a failure is also reported through HandleError.
				pbSiteLoading.setVisibility(View.VISIBLE);
				Picasso.with(SelectSite.this.getApplicationContext()).load(site.ImageURL).into(ibSite, new Callback() {
					@Override
					public void onSuccess() {
						pbSiteLoading.setVisibility(View.GONE);
					}

					@Override
					public void onError() {
						pbSiteLoading.setVisibility(View.GONE);
						TelreDor.HandleError(new Exception("Error loading image from picasso"), null);
					}
				});
				ibSite.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {

						try{
							// The site's ID is stored in TelreDor's shared ints before either next
							// screen is started.
							TelreDor.setGenericInt("SiteID", site.ID);

							Intent goIntent;

							// Without a current lead go straight to sharing, otherwise choose a delivery
							if (TelreDor.getCurrentLead() == null){
								goIntent = new Intent(SelectSite.this, Share.class);
							}
							else {
								goIntent = new Intent(SelectSite.this, SelectDelivery.class);
							}

							startActivity(goIntent);
						}
						catch (Exception ex){
							TelreDor.HandleError(ex,null);
						}

					}
				});
			}
			catch (Exception ex){
				TelreDor.HandleError(ex,null);
			}

			return rowView;
		}
	}
}
