/*
 * Lets a signed-in user browse videos in a list and pick one to share or play. onResume sets up
 * the toolbar, the list and the three mode buttons. Each mode builds a JSON tag array and passes
 * it to LoadVideos, which fetches through WebServiceHandler, stores the result with
 * TelreDor.setCurrentVideos and attaches a fresh VideoListViewAdapter that reads rows back from
 * that shared collection. The filter mode first fetches the tag types and fills a reused dialog
 * with one checkbox per tag. Tapping a row's thumbnail or share button stores the video ID in
 * TelreDor and opens the next screen, while the play button hands the video to PlayVideo.
 */
package com.TelreDor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video picker screen. The list shows whatever collection TelreDor currently holds, loaded
 * as Latest (no tags), Favorites or by the tags chosen in the filter dialog. The selected mode's
 * button is blue and the others orange.
 */
public class SelectVideo extends AppCompatActivity
{    
	/**
	 * Inflated once in onCreate. SetupButtons and the filter handler find the OK/Cancel buttons
	 * and the llTags checkbox container inside it, so they rely on onCreate having run first.
	 */
	public View layoutView;
	/**
	 * Null until the first successful tag fetch; after that the same dialog is shown again rather
	 * than rebuilt.
	 */
	public AlertDialog filterDialog;
	public ListView lvVideoResults;
	/**
	 * Screen width in pixels, set in SetupVideoListView and used by getView to size each
	 * thumbnail.
	 */
	public int screenwidth;
	/**
	 * Static so the listeners and onDestroy can reach it. Each LoadVideos call replaces it with a
	 * new spinner, so dismissals act on the most recent one.
	 */
	public static ProgressDialog pd;
	/**
	 * Holds the most recent No Videos dialog so onDestroy can dismiss it.
	 */
	public static AlertDialog alert;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.select_video);
			LayoutInflater inflater = getLayoutInflater();		
			// This holds the filter dialog's content (the tag checkboxes and OK/Cancel). It is
			// inflated once, as the filter dialog keeps the first one.
			this.layoutView = inflater.inflate(R.layout.select_video_filter, null);
		}
		catch(Exception ex)
		{
			TelreDor.HandleError(ex, null);
		}
	}	
	
	@Override
	public void onResume()
	{
		try
		{
			// Without a current user the screen is not set up at all and Login is started instead;
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing Login in the task forward and finishes
			// the activities above it.
			if(TelreDor.getCurrentUser() != null)
			{
				// Stored under ShareContentType before any setup, so it is already in place
				// whenever a row is tapped.
				TelreDor.setGenericString("ShareContentType", "Video");
				// Setup runs on every resume, not just the first, so listeners are reassigned and
				// the list adapter is rebuilt from the held collection each time the screen
				// returns to the front.
				SetupActionBar();	
				SetupVideoListView();
				SetupButtons();
			}
			else
			{
				Intent intent = new Intent(this, Login.class);	  	
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
			}
			
			// super.onResume is called on both branches, after either the setup or the redirect.
			super.onResume();
		}
		catch(Exception ex)
		{
			TelreDor.HandleError(ex, null);
		}
	}
	
	public void SetupButtons()
	{		
		final Button btnFilter = (Button)findViewById(R.id.btnFilter);
		final Button btnFavorites = (Button)findViewById(R.id.btnFavorites);
		final Button btnNew = (Button)findViewById(R.id.btnLatest);

		// These two buttons live in the filter dialog's inflated layout, not the activity layout,
		// so they are found through layoutView.
		Button btnDialogOK = (Button)this.layoutView.findViewById(R.id.btnOK);
		Button btnDialogCancel = (Button)this.layoutView.findViewById(R.id.btnCancel);
				
		btnDialogOK.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// Each child of llTags must be a CheckBox carrying its tag JSON object, as the
					// filter handler builds them; the casts below rely on that.
					LinearLayout layoutParent = (LinearLayout)SelectVideo.this.layoutView.findViewById(R.id.llTags);
					
					// Each checked box adds one object whose tag_code is the tag's Code; for
					// example, checked tags with codes A and C give
					// [{"tag_code":"A"},{"tag_code":"C"}]. With nothing checked the array stays
					// empty, which makes the same request as Latest.
					JSONArray arrTags = new JSONArray();
					
					for(int i = 0; i < layoutParent.getChildCount(); i++)
					{
						CheckBox cbTag = (CheckBox)layoutParent.getChildAt(i);
						
						if(cbTag.isChecked())
						{
							JSONObject tagCheck = (JSONObject)cbTag.getTag();
							
							JSONObject tag = new JSONObject();
							tag.put("tag_code", tagCheck.getString("Code"));
							arrTags.put(tag);
						}						
					}
					
					SelectVideo.this.filterDialog.dismiss();
					
					SelectVideo.this.LoadVideos(arrTags);
					
					// Filter turns blue and the others orange; the colors change right away,
					// before the videos arrive.
					btnFavorites.setBackgroundResource(R.drawable.square_orange_button);
					btnFilter.setBackgroundResource(R.drawable.square_blue_button);	
					btnNew.setBackgroundResource(R.drawable.square_orange_button);
				}
				catch(Exception ex)
				{

				}
			}			
		});
		
		btnDialogCancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Cancel only closes the dialog; the checkbox states stay until the next Filter
				// tap rebuilds them.
				SelectVideo.this.filterDialog.dismiss();				
			}			
		});	
		
		btnFilter.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View vFilter)
			{
				// The tag list is fetched from the service on every Filter tap; the dialog is
				// shown and refilled only when that fetch completes.
				GetVideoTagTypesListener getTagsListener = new GetVideoTagTypesListener()
				{
					@Override
					public void onCompleted(JSONArray tags)
					{
						try
						{							
							
							try
							{
								// The dialog is built once; later taps show the existing one with
								// its size already set.
								if(SelectVideo.this.filterDialog != null)
								{
									SelectVideo.this.filterDialog.show();
								}
								else
								{
									SelectVideo.this.filterDialog = new AlertDialog.Builder(SelectVideo.this).create();	
									
									SelectVideo.this.filterDialog.setView(SelectVideo.this.layoutView);
									SelectVideo.this.filterDialog.show();
									
									// The window is sized to 80% of the screen in each direction
									// after show(); a 1080 by 1920 screen gives 864 by 1536
									// pixels.
									int width = getResources().getDisplayMetrics().widthPixels;
									width = (int)(width * .8);
									int height = getResources().getDisplayMetrics().heightPixels;
									height = (int)(height * .8);
									SelectVideo.this.filterDialog.getWindow().setLayout(width, height);
								}
							}
							catch(Exception ex)
							{
								// If showing the dialog fails, the checkboxes are not rebuilt.
								return;

							}
							
							try
							{
								LinearLayout layoutParent = (LinearLayout)SelectVideo.this.layoutView.findViewById(R.id.llTags);
								// Old checkboxes are removed first, so earlier check states are
								// lost and the list matches the latest fetch. Each new box shows
								// FriendlyName and keeps its tag JSON object for the OK handler to
								// read Code from.
								layoutParent.removeAllViews();
								
								for(int i = 0; i < tags.length(); i++)
								{
									CheckBox tagCheck = new CheckBox(SelectVideo.this);
									JSONObject tag = tags.getJSONObject(i);
									
									tagCheck.setTag(tag);
									tagCheck.setText(tag.getString("FriendlyName"));									
									layoutParent.addView(tagCheck);
								}
							}
							catch(Exception ex)
							{
								return;
							}								
						}
						catch(Exception ex)
						{

						}
					}			
				};
				
				ErrorListener errorListener = new ErrorListener()
				{
					@Override
					public void onError(Exception e, ExceptionTypes errorType)
					{
						// An IOException is reported with the no-connection message; other errors
						// are passed on without a message.
						TelreDor.HandleError(e, errorType == ExceptionTypes.IOException ? getResources().getString(R.string.noconn) : null);
					}			
				};
				
				WebServiceHandler.GetVideoTagTypes(getTagsListener, errorListener);
			}			
		});
		
		btnFavorites.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{					
					// Favorites is requested as a single tag whose code is favorites.
					JSONArray arrTags = new JSONArray();
					JSONObject favTag = new JSONObject();
					favTag.put("tag_code", "favorites");
					arrTags.put(favTag);
					
					LoadVideos(arrTags);

					btnFavorites.setBackgroundResource(R.drawable.square_blue_button);
					btnFilter.setBackgroundResource(R.drawable.square_orange_button);	
					btnNew.setBackgroundResource(R.drawable.square_orange_button);			
				}
				catch(JSONException e)
				{

				}									
			}			
		});
		
		btnNew.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{					
				// Latest sends an empty tag array, the same request as the initial load.
				JSONArray arrTags = new JSONArray();										
				LoadVideos(arrTags);

				btnFavorites.setBackgroundResource(R.drawable.square_orange_button);
				btnFilter.setBackgroundResource(R.drawable.square_orange_button);	
				btnNew.setBackgroundResource(R.drawable.square_blue_button);								
			}			
		});
	}
	
	/**
	 * Makes my_toolbar the action bar, with the custom background and the home-as-up arrow shown.
	 */
	public void SetupActionBar()
	{
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
		super.setSupportActionBar(myToolbar);				
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	public void SetupVideoListView()
	{			
		// The list and the screen width are read before any load, because LoadVideos' completion
		// and the adapter's rows use both.
		this.lvVideoResults = (ListView)findViewById(R.id.lvVideoResults);
		this.screenwidth = getResources().getDisplayMetrics().widthPixels;
		
		// A collection already held by TelreDor is reused as it is. Only when none exists
		// is the unfiltered list fetched.
		if(TelreDor.getCurrentVideos() == null)
		{
			JSONArray arrTags = new JSONArray();
			LoadVideos(arrTags);
		}
		else
		{
			this.lvVideoResults.setAdapter(new VideoListViewAdapter());
		}
	}
	
	public void ShowNoVideos()
	{
		// Tells the user the selection returned nothing; its only button switches back to Latest.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("No Videos");
		builder.setMessage("There are no videos to display for this selection.");
		
		builder.setNeutralButton(R.string.OK, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// OK reloads the unfiltered list and marks Latest as selected again. The buttons
				// are looked up here because the ones in SetupButtons are local to it. If that
				// list is empty too, LoadVideos shows this dialog again.
				JSONArray arrTags = new JSONArray();										
				LoadVideos(arrTags);
				
				final Button btnFilter = (Button)SelectVideo.this.findViewById(R.id.btnFilter);
				final Button btnFavorites = (Button)SelectVideo.this.findViewById(R.id.btnFavorites);
				final Button btnNew = (Button)SelectVideo.this.findViewById(R.id.btnLatest);
				
				btnFavorites.setBackgroundResource(R.drawable.square_orange_button);
				btnFilter.setBackgroundResource(R.drawable.square_orange_button);	
				btnNew.setBackgroundResource(R.drawable.square_blue_button);	
			}			
		});
		
		// Kept in the static alert field so onDestroy can close it.
		SelectVideo.alert = builder.create();
		SelectVideo.alert.show();	
	}
	
	@Override
	public void onDestroy()
	{
		try
		{
			// Any dialog still showing is dismissed before the activity is destroyed; each is
			// null-checked, since it may never have been created.
			if(SelectVideo.alert != null)
			{
				SelectVideo.alert.dismiss();
			}
			
			if(this.filterDialog != null)
			{
				this.filterDialog.dismiss();
			}
			
			if(pd != null)
			{
				pd.dismiss();
			}
		}
		catch(Exception e)
		{
			TelreDor.HandleError(e, null);
		}
		
		super.onDestroy();
	}
	
	public void LoadVideos(JSONArray arrTags)
	{		
		// A non-cancelable spinner stays up until one of the two callbacks dismisses it.
		pd = new ProgressDialog(this, R.style.MyTheme);		
		pd.setCancelable(false);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();
		
		GetVideosListener getVideos = new GetVideosListener()
		{
			
			public void onCompleted(VideoCollection videos)
			{
				// A null result and an empty Items array both show the No Videos dialog; a
				// non-empty one shows none.
				if(videos != null)
				{
					if(videos.Items.length == 0)
					{
						SelectVideo.this.ShowNoVideos();
					}
				}
				else
				{
					SelectVideo.this.ShowNoVideos();
				}
				
				if(pd != null)
				{
					pd.dismiss();
				}
				
				try
				{
					// The result, even null or empty, replaces TelreDor's current collection and a
					// new adapter is attached. With null, the adapter's getCount takes its
					// exception path and reports zero rows, and the next SetupVideoListView
					// fetches again.
					TelreDor.setCurrentVideos(videos);
					SelectVideo.this.lvVideoResults.setAdapter(new VideoListViewAdapter());
				}
				catch(Exception e)
				{
					TelreDor.HandleError(e, null);
				}				
			}			
		};
		
		ErrorListener onError = new ErrorListener()
		{
			
			public void onError(Exception e, ExceptionTypes errorType)
			{
				if(pd != null)
				{
					pd.dismiss();
				}
				
				// On error only the spinner is closed; the list keeps whatever adapter it had.
				if(errorType == ExceptionTypes.IOException)
				{
					TelreDor.HandleError(e, SelectVideo.this.getResources().getString(R.string.noconn));
				}
				else
				{
					TelreDor.HandleError(e, null);
				}	
			}			
		};
		
		// arrTags holds objects with a tag_code key; an empty array requests the list with no
		// tags.
		WebServiceHandler.GetVideosByTags(arrTags, getVideos, onError);
	}
	
	/**
	 * Each item is read from TelreDor.getCurrentVideos() at call time, not from a copy.
	 * The item id is simply the position.
	 */
	private class VideoListViewAdapter extends BaseAdapter
	{
		
		/**
		 * The row count is the length of the shared collection's Items; any failure, such as no
		 * collection, is reported and counts as zero rows.
		 */
		public int getCount()
		{
			try
			{
				return TelreDor.getCurrentVideos().Items.length;
			}
			catch(Exception e)
			{
				TelreDor.HandleError(e, null);
				return 0;
			}	
		}

		
		public Object getItem(int pos)
		{
			try
			{
				// Returns the VideoObject at pos from the shared collection, or null after
				// reporting a failure such as an out-of-range index.
				return TelreDor.getCurrentVideos().Items[pos];
			}
			catch(Exception e)
			{
				TelreDor.HandleError(e, null);
				return null;
			}
		}
		
		
		public long getItemId(int pos)
		{
			return pos;
		}
		
		
		public View getView(int pos, View convertView, ViewGroup parent)
		{
			View view = null;
			
			try
			{			
				// Each call inflates a new row and binds it to the video at pos; convertView is
				// not reused.
				final VideoObject video = TelreDor.getCurrentVideos().Items[pos];			
				final LayoutInflater lf = getLayoutInflater();
				
				view = lf.inflate(R.layout.select_video_item, null, true);
				
				Button btnFavorite = (Button)view.findViewById(R.id.btnFavorite);
				
				// The star reflects the IsFavorited value held in the shared collection at bind
				// time.
				if(video.IsFavorited)
				{
					btnFavorite.setBackgroundResource(R.drawable.star_on);
				}
				else
				{
					btnFavorite.setBackgroundResource(R.drawable.star_off);
				}
					
				final Button btnFavoriteFinal = btnFavorite;						
								
				btnFavorite.setOnClickListener(new OnClickListener()
				{								
					@Override
					public void onClick(View v)
					{						
						// The local flag and the star change only when the service reports
						// success. Otherwise both stay as they were.
						SetVideoFavoriteListener setFav = new SetVideoFavoriteListener()
						{							
							
							public void onCompleted(Boolean success)
							{								
								if (!success) return;
								video.IsFavorited = ! video.IsFavorited;								
								
								if(video.IsFavorited)
								{
									btnFavoriteFinal.setBackgroundResource(R.drawable.star_on);
								}
								else
								{
									btnFavoriteFinal.setBackgroundResource(R.drawable.star_off);
								}								
							}							
						};
						
						ErrorListener onError = new ErrorListener()
						{
							
							public void onError(Exception e, ExceptionTypes errorType)
							{
								TelreDor.HandleError(e, errorType == ExceptionTypes.IOException ? getResources().getString(R.string.noconn) : null);
							}							
						};
						
						// Requests the opposite of the current flag; for example, an unfavorited
						// video sends true, and on success its flag becomes true and the star
						// turns on. video is the object inside the shared collection, so the
						// change also shows in rows rebuilt later.
						WebServiceHandler.SetVideoFavorite(video.ID, !video.IsFavorited, setFav, onError);							
					}							
				});
				
				TextView txtVideoTitle = (TextView)view.findViewById(R.id.txtVideoTitle);
				txtVideoTitle.setText(video.Title);
				final ProgressBar pbVideoLoading = (ProgressBar)view.findViewById(R.id.pbVideoLoading);
				ImageButton ibVideo = (ImageButton) view.findViewById(R.id.ibVideo);
				
				// The thumbnail spans the full screen width, with a height of 0.56 of it, close to
				// 16:9. A 1080-pixel screen gives 1080 by 604 (604.8 truncated). requestLayout
				// applies the changed params.
				android.view.ViewGroup.LayoutParams lp = ibVideo.getLayoutParams();
				lp.width = screenwidth;
				lp.height = (int)(screenwidth * .56);
				ibVideo.requestLayout();
				
				String imageUrl = video.ImageURL;
				// The loading spinner over the thumbnail stays visible until Picasso reports
				// success or failure; a failed load is also passed to HandleError.
				pbVideoLoading.setVisibility(View.VISIBLE);
				
				Picasso.with(getApplicationContext()).load(imageUrl).into(ibVideo, new com.squareup.picasso.Callback()
				{
					
					@Override
					public void onSuccess()
					{
						pbVideoLoading.setVisibility(View.GONE);								
					}
					
					
					@Override
					public void onError()
					{
						pbVideoLoading.setVisibility(View.GONE);	
						TelreDor.HandleError(new Exception("Error loading image from picasso"), null);
						
					}
				});
			
				ibVideo.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						try
						{
							// The chosen ID is stored in TelreDor under VideoID before the next
							// screen starts. With no current lead the Share screen opens; with
							// one, SelectDelivery opens.
							TelreDor.setGenericInt("VideoID", video.ID);
							
							Intent intentShare = null;
							
							if(TelreDor.getCurrentLead() == null)
							{
								intentShare = new Intent(SelectVideo.this, Share.class);	
							}
							else
							{
								intentShare = new Intent(SelectVideo.this, SelectDelivery.class);	
							}														
							
							SelectVideo.this.startActivity(intentShare);
						}
						catch(Exception ex)
						{
							TelreDor.HandleError(ex, null);
						}
					}
				});
				
				// The share button does the same as tapping the thumbnail.
				Button btnShareVideo = (Button)view.findViewById(R.id.btnShareVideo);
				btnShareVideo.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						try
						{
							TelreDor.setGenericInt("VideoID", video.ID);
							
							Intent intentShare = null;
							
							if(TelreDor.getCurrentLead() == null)
							{
								intentShare = new Intent(SelectVideo.this, Share.class);	
							}
							else
							{
								intentShare = new Intent(SelectVideo.this, SelectDelivery.class);	
							}														
							
							SelectVideo.this.startActivity(intentShare);
						}
						catch(Exception ex)
						{
							TelreDor.HandleError(ex, null);
						}
					}
				});
				
				Button btnPlayVideo = (Button)view.findViewById(R.id.btnPlayVideo);
				btnPlayVideo.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							// TelreDor.VimeoID is set from VideoCode, and the whole video is
							// stored as current, before PlayVideo starts.
							TelreDor.VimeoID = video.VideoCode;
							TelreDor.setCurrentVideo(video);
							Intent playVideo = new Intent(SelectVideo.this, PlayVideo.class);
							SelectVideo.this.startActivity(playVideo);
						}
						catch(Exception e)
						{
							TelreDor.HandleError(e, null);
						}	
					}			
				});
			}
			catch(Exception e)
			{
				TelreDor.HandleError(e, null);
			}			
			
			return view;
		}		
	}
}
