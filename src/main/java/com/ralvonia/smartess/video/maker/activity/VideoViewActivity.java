/*
 * Plays one saved video file from its path, with a play/pause button, a seek bar and elapsed/total
 * time labels. The toolbar can share the file or delete it. Deleting also removes its media-store
 * row and returns to MainActivity after a short progress dialog. onCreate sets the orientation
 * from the path, starts two ad SDKs, wires the views and, when online, starts a background fetch
 * of promoted apps. That fetch fills the link lists, then posts a message whose main-thread
 * handler shows up to two picks in a grid. A shared Handler drives both the 100 ms seek-bar
 * refresh and the delayed exit after deletion.
 */
package com.ralvonia.smartess.video.maker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own seek-bar listener, so drags on seekVideo arrive in onProgressChanged
 * below.
 */
@SuppressLint("NewApi")
public class VideoViewActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
	
	ImageButton ivBtnBack, ivBtnPreview;
	RelativeLayout rlScreenView;
	VideoView videoview;
	SeekBar seekVideo;
	TextView tvSeekLeft, tvSeekRight;
	Context mContext;
	String videoPath;
	InterstitialAd mInterstitialAd;
	GridView  bottom_grid ;
	
	/**
	 * Cleared on back press so an interstitial that finishes loading after the user leaves is not
	 * shown over the next screen.
	 */
	boolean adshow = true;
	private StartAppAd startAppAd = new StartAppAd(this);
	Toolbar mToolBar;
	
	String link = "http://www.app-links.example/promo/links.php";
	@SuppressLint("NewApi") 
	String frontserverlink;
	/**
	 * Every entry parsed from the server except this app's own package; written on the fetch
	 * thread.
	 */
	ArrayList<ExitItem.AllLinkData> front_page_link_first_arrary_data = new ArrayList<ExitItem.AllLinkData>();
	/**
	 * The random subset, at most two entries, that the grid shows; replaced by a new list on each
	 * fetch.
	 */
	ArrayList<ExitItem.AllLinkData> front_page_link_final_arrary_data = new ArrayList<ExitItem.AllLinkData>();
	/**
	 * Indexes already drawn into the final list, used to reject repeats.
	 */
	ArrayList<Integer>randomnumber;
	String App_pakage_name;
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	} 

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The path is read without a null check, and the orientation test below needs it, so
		// callers must pass "videourl".
		videoPath = getIntent().getStringExtra("videourl");
		
		fromActivity = getIntent().getStringExtra("fromactivity");
		// Folder names in the path pick the orientation; other paths fall back to the character
		// test below.
		if(videoPath.indexOf("/Square/") != -1 || videoPath.indexOf("/Portrait/") != -1){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else if(videoPath.indexOf("/Landscape/") != -1){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			// Looks at the character just before a four-character extension: for "clip_l.mp4"
			// (length 10), index 5 is 'l', so landscape; any other letter gives portrait.
			if(videoPath.charAt(videoPath.length() - 5) == 'l'){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		setContentView(R.layout.activity_view_share);
		
		
		AdmobLoad();
		
		  StartAppSDK.init(this, getString(R.string.ApplicationID), true);
		  
		   startAppAd.loadAd(); 
		
		// Set before the views and listeners that use it; the fetch task and the delete dialog
		// both read mContext later.
		mContext = this;
		
		mToolBar = (Toolbar) findViewById(R.id.maintoolbar);
		mToolBar.inflateMenu(R.menu.menu_share_video);
		mToolBar.setOnMenuItemClickListener(
				 new Toolbar.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
			            case R.id.action_share:
			            	{
			            	if (videoview != null) {
			            		if (videoview.isPlaying()) {
			            			videoview.pause();
			            			ivBtnPreview.setImageResource(R.drawable.preview_play);
								} 
							}
			     
			            	Intent shareIntent  = new Intent();
			                shareIntent.setAction(Intent.ACTION_SEND);
			                try {
			                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + videoPath));  
			                }
			                catch(Exception e) {
			                    e.printStackTrace();
			                }
			    			shareIntent.setType("video/*");
			    			
			    			startActivity(shareIntent);
			        		
			            }
			                break;
			            case R.id.action_delete:
			                {
			                	if (videoview != null) {
			                		if (videoview.isPlaying()) {
			                			videoview.pause();
			                			ivBtnPreview.setImageResource(R.drawable.preview_play);
									} 
								}
			                	AlertDialog.Builder builder = new AlertDialog.Builder(VideoViewActivity.this,R.style.AppDialogTheme);
			        			builder.setMessage("Are you sure to delete this video?");
			        			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			        				
			        				@Override
			        				public void onClick(DialogInterface dialog, int arg1) {
			        					// The file and its media-store row, matched on the DATA
			        					// column, are both removed; errors are ignored so the exit
			        					// below still runs.
			        					File videoFile = new File(videoPath);
			        		        	if(videoFile.exists()){
			        		        		try {
			        		        			videoFile.delete();
			        							getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[] { videoPath });
			        						} catch (Exception e) {
			        						}
			        		        	}
			        					pd = new ProgressDialog(mContext,R.style.AppDialogTheme);
			        					pd.setMessage("Deleting Video...");
			        					pd.setCancelable(false);
			        					pd.show();
			        					// After 2000 ms, runnable dismisses pd and restarts
			        					// MainActivity; the dialog can't be cancelled meanwhile.
			        					handler.postDelayed(runnable, 2000);
			        					dialog.dismiss();
			        				}
			        			});
			        			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			        				
			        				@Override
			        				public void onClick(DialogInterface dialog, int arg1) {
			        					dialog.dismiss();
			        				}
			        			});
			        			 Dialog alertDialog = builder.create();
			        			 alertDialog.show();
			        			 WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				      			    lp.copyFrom(alertDialog.getWindow().getAttributes());
				      			    // On screens at least 720 px wide the dialog is fixed at 320
				      			    // dp. Otherwise it fills the width, and horizontalMargin, a
				      			    // fraction of the width, becomes 8 dp over the screen width,
				      			    // e.g. 16 px / 640 px = 0.025.
				      			    if(Utils.getScreenWidth() >= 720){
				      			    	lp.width = Utils.dpToPx(320);
				      			    }else{
				      			    	lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				      			    	lp.horizontalMargin = (float) Utils.dpToPx(8) / Utils.getScreenWidth();
				      			    }
				      			    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				      			    alertDialog.getWindow().setAttributes(lp);
										break;
			                }
			                default:
			                    break;
			            }
						return true;
					}
		        }); 
		 
		FindByID();
		initVideoView();
		mContext = this;
		// The loader must be set up before the grid adapter calls displayImage, which can happen
		// once the fetch below completes.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		display_image_options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.exit_sample_loading)
				.showImageForEmptyUri(R.drawable.exit_sample_loading)
				.showImageOnFail(R.drawable.exit_sample_loading).cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		
		  // Without a network the promotion grid stays hidden; nothing retries later.
		  if (isOnline()) {
		  new FrontLinkDataFetch().execute(); 
		  }
		 
	}
	private void AdmobLoad() {
		mInterstitialAd = new InterstitialAd(VideoViewActivity.this);
		mInterstitialAd.setAdUnitId(getString(R.string.google_full_id));
		Toast.makeText(getApplicationContext(), "Please wait ad loading...", 100).show();
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Shows the interstitial as soon as it loads, unless the user has already pressed
				// back.
				if (adshow) {
					mInterstitialAd.show();
				}
			}

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {

			}
		});
		mInterstitialAd.loadAd(new AdRequest.Builder().build());

	}
	private void FindByID() {
		ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
		ivBtnBack.setOnClickListener(onclickBack);
		rlScreenView = (RelativeLayout) findViewById(R.id.rlScreenView);
		videoview = (VideoView) findViewById(R.id.vvScreen);
		ivBtnPreview = (ImageButton) findViewById(R.id.ivBtnPreview);
		ivBtnPreview.setOnClickListener(onclickPreview);
		seekVideo = (SeekBar) findViewById(R.id.seekVideo);
		seekVideo.setOnSeekBarChangeListener(this);
		tvSeekLeft = (TextView) findViewById(R.id.tvSeekLeft);
		tvSeekRight = (TextView) findViewById(R.id.tvSeekRight);
	}

	private void initVideoView() {
		videoview.setVideoPath(videoPath);
		videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Seeks 100 ms in so a frame shows instead of a blank surface; seek max is the
				// duration in ms, so progress units are milliseconds.
				videoview.seekTo(100);
				ivBtnPreview.setImageResource(R.drawable.preview_play);
				seekVideo.setProgress(0);
				 tvSeekLeft.setText("00:00");
				duration = mp.getDuration();
				seekVideo.setMax(duration);
				try {
					tvSeekRight.setText(formatTimeUnit(duration));
				} catch (Exception e) {
				}
				
				isVgood = true;
			}
		});
		videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Marks the video as unplayable; onBackPressed then does nothing on the "vmaker"
				// path.
				isVgood = false;
				Toast.makeText(mContext, "Video Player Supporting issue.",
						Toast.LENGTH_SHORT).show();
				
				try {
					handler.removeCallbacks(seekrunnable);
				} catch (Exception e) {
				}
				return true;
			}
		});
		videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Resets the controls to the prepared state and stops the seek-bar refresh loop.
				videoview.seekTo(100);
				ivBtnPreview.setImageResource(R.drawable.preview_play);
				seekVideo.setProgress(0);
				tvSeekLeft.setText("00:00");
				handler.removeCallbacks(seekrunnable);
			}
		});
	}

	
	View.OnClickListener onclickBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			VideoViewActivity.this.onBackPressed();
		}
	};

	
	View.OnClickListener onclickPreview = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggles playback and starts or stops the refresh loop with it, so seekrunnable runs
			// only while playing.
			if (videoview != null) {
				if (videoview.isPlaying()) {
					videoview.pause();
					ivBtnPreview.setImageResource(R.drawable.preview_play);
					handler.removeCallbacks(seekrunnable);
				} else {
					videoview.start();
					ivBtnPreview.setImageResource(R.drawable.preview_pause);
					handler.postDelayed(seekrunnable, 100);
				}
			}
		}
	};

	
	Runnable seekrunnable = new Runnable() {
		@Override
		public void run() {
			// Re-posts itself every 100 ms while playing and stops once the player pauses or ends,
			// so one post keeps the bar moving.
			if (videoview != null && videoview.isPlaying()) {
				int curPos = videoview.getCurrentPosition();
				seekVideo.setProgress(curPos);
				try {
					tvSeekLeft.setText(formatTimeUnit(curPos));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				handler.postDelayed(seekrunnable, 100);
			}
		}
	};

	/**
	 * Whole minutes are not capped at 60: 125000 ms gives 2 minutes and 125 − 120 = 5 seconds,
	 * "02:05"; 3700000 ms gives "61:40".
	 */
	public static String formatTimeUnit(long millis) throws ParseException {
		return String.format(
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(millis),
				TimeUnit.MILLISECONDS.toSeconds(millis)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes(millis)));
	}

	Handler handler = new Handler();
	/**
	 * Runs 2000 ms after a delete: closes the dialog, opens MainActivity with CLEAR_TOP over the
	 * task and finishes this screen.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			handler.removeCallbacks(runnable);
			Intent in = new Intent(VideoViewActivity.this, MainActivity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
			VideoViewActivity.this.finish();
		}
	};
	ProgressDialog pd = null;
	int duration = 0;
	String fromActivity = "";
	/**
	 * Set in onPrepared and cleared in onError; onBackPressed reads it.
	 */
	boolean isVgood = true;

	private static final int RESULT_FROM_SHARE = 99;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Brings MainActivity back to the top when a result for request code 99 arrives.
		 if(requestCode == RESULT_FROM_SHARE){
			 Intent in = new Intent(this, MainActivity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
		 }
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called; leaving happens only by starting MainActivity with
		// CLEAR_TOP. It stops playback and the refresh loop first.
		adshow = false;
		if (videoview != null && videoview.isPlaying()) {
			videoview.pause();
			videoview.suspend();
		}
		try {
			handler.removeCallbacks(seekrunnable);
		} catch (Exception e) {
		}
		// Any caller other than "vmaker" always goes home; from "vmaker", back does nothing unless
		// the video was playable.
		if (!fromActivity.equals("vmaker")) {
			adshow = false;
			Intent in = new Intent(this, MainActivity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
		} else if (isVgood) {
			adshow = false;
			Intent in = new Intent(this, MainActivity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
		}
	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@Override
	public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
		// Only drags by the user seek the player; the programmatic setProgress calls from
		// seekrunnable pass false, so they don't trigger a seek.
		if (arg2) {
			videoview.seekTo(progress);
			try {
				tvSeekLeft.setText(formatTimeUnit(progress));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
	}
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	@SuppressWarnings("deprecation")
	DisplayImageOptions display_image_options;
	RecordHolder RecordHolder;
	
	/**
	 * True only when an active network exists and reports itself available and connected.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		}
		return false;
	}
	
	private class FrontLinkDataFetch extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			
			try {	  
			getFrontLinkData();	
			// With no entries, the final list keeps its previous contents and message 0 is still
			// sent.
			if(front_page_link_first_arrary_data.size() > 0 ) {
				Random rand = new Random();    
			 front_page_link_final_arrary_data  = new ArrayList<ExitItem.AllLinkData>(2);
			 randomnumber = new ArrayList<>(2);                 
			   	int i = 0;
				// pick up to two distinct random links
				while(i < 2 && i < front_page_link_first_arrary_data.size()){
					
					// Draws indexes until it has min(2, size) distinct ones: with 5 entries, draws
					// 3, 3, 1 keep 3 and 1. With one entry, only index 0 can be drawn.
					int n = rand.nextInt(front_page_link_first_arrary_data.size());
					if(randomnumber.contains(n) == false){
						randomnumber.add(n);
						ExitItem.AllLinkData temp = front_page_link_first_arrary_data.get(n);
						front_page_link_final_arrary_data.add(temp);
						i++ ;
					}else if (randomnumber.contains(n) == true){
						
					}
					}
			}
			// The lists are built on the fetch thread, and the grid is built on the main thread
			// through the handler; message 99 reports a failed request.
			front_page_link_Handler.sendMessage(front_page_link_Handler.obtainMessage(0) );
			}        
			catch (Exception e) {		
				front_page_link_Handler.sendMessage(front_page_link_Handler.obtainMessage(99) );	
				
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

/**
 * Created as the activity is constructed on the main thread, so handleMessage runs there and may
 * touch views.
 */
private  Handler front_page_link_Handler = new Handler() 
{    
	@Override
	public void handleMessage(Message msg) 
	{
		switch(msg.what)
		{  
		case 0:
		// Message 0 shows the grid only when picks exist; 99 does nothing.
		if(front_page_link_final_arrary_data.size() > 0 )	{  
			watchfrontLink(front_page_link_final_arrary_data);
			}
		case 99:
			break;
		}
	}
};
   

private void watchfrontLink( final ArrayList<ExitItem.AllLinkData> data) {
	int i = 0;
	if (i <= data.size())	{
	// Adds a new grid layout into link_layout on each call and makes that container visible.
	LayoutInflater localLayoutInflater = (LayoutInflater) this.mContext.getSystemService("layout_inflater");
	final   RelativeLayout localRelativeLayout = (RelativeLayout) findViewById(R.id.link_layout);
	localRelativeLayout.setVisibility(View.VISIBLE);
	View GridViewLayout = localLayoutInflater.inflate(R.layout.bottom_link_layout, null);
	localRelativeLayout.addView(GridViewLayout);

	 GridView bottom_grid = (GridView) GridViewLayout.findViewById(R.id.bottom_gridview);
	 BottomLinkListAdapter bottom_link_adapter = new BottomLinkListAdapter(mContext,R.layout.bottom_listitem, data);
	 bottom_grid.setAdapter(bottom_link_adapter);
	 bottom_grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){                  
		 @Override
		 public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		 {
			 try{
			 // Opens the store page through the market scheme and falls back to the web store URL
			 // when no app handles that scheme.
			 VideoViewActivity.this.startActivity(new Intent("android.intent.action.VIEW", 
			 Uri.parse("market://details?id=" + data.get(position).getPkgName())));
			 }
			 catch (ActivityNotFoundException localActivityNotFoundException){
		     VideoViewActivity.this.startActivity(new Intent("android.intent.action.VIEW", 
		     Uri.parse("http://play.google.com/store/apps/details?id=" + data.get(position).getPkgName())));
		     }
		     }      }); 
	}
	}


private class BottomLinkListAdapter extends ArrayAdapter<ExitItem.AllLinkData>{  

	   int layoutId; 
	   Context context;
	   ArrayList<ExitItem.AllLinkData> temp_data = new ArrayList<ExitItem.AllLinkData>();
	   public  BottomLinkListAdapter(Context mcontext, int resource, ArrayList<ExitItem.AllLinkData> temp)   {
	   super(mcontext, resource, temp);
	   layoutId = resource;
	   context = mcontext;
	   temp_data=temp;
	   }
	   
	   @Override      
	   public View getView(int position, View convertView, ViewGroup parent)   {
		   
	     // Recycled rows reuse the holder stored in their tag, so the child views are looked up
	     // only once per inflated row. The shared RecordHolder field is reassigned on every call.
	     View localView =  convertView;    
	     if (localView == null)	    {
	     localView = ((Activity)context).getLayoutInflater().inflate(layoutId, parent, false);  	
	     
	     RecordHolder = new RecordHolder();
	     RecordHolder.bottom_icon = (ImageView)localView.findViewById(R.id.bottom_icon);
	     RecordHolder.bottom_name = (TextView)localView.findViewById(R.id.bottom_name);    
	     localView.setTag(RecordHolder);  	    }	    
	     else     {    	
	    	 RecordHolder = (RecordHolder) localView.getTag();     }  
	     
	     ExitItem.AllLinkData data = temp_data.get(position);
	     // The icon loads asynchronously, with the loading drawable shown until the image arrives
	     // or fails.
	     imageLoader.displayImage(data.getAppIcon() , RecordHolder.bottom_icon );	     
	     RecordHolder.bottom_name.setText(data.getAppName());	     
	     
	     return localView;   }  }  


static class RecordHolder
{
     ImageView bottom_icon;
     TextView bottom_name;
     
}

/**
 * Runs on the fetch thread. It POSTs this app's package name as the form field "packagename" and
 * parses the "data" array of AppName, PkgName and AppIcon objects into
 * front_page_link_first_arrary_data.
 */
private void getFrontLinkData() {
	DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
	HttpPost localHttpPost = new HttpPost(link);
	String packageName = mContext.getPackageName();
	  try     {
		  int i;
	      ArrayList params = new ArrayList(3);
	      params.add(new BasicNameValuePair("packagename", packageName));
	      localHttpPost.setEntity(new UrlEncodedFormEntity(params));
	 try     {
	      HttpResponse localHttpResponse =   localDefaultHttpClient.execute(localHttpPost);	         
	      // When the request throws, its exception goes on to FrontLinkDataFetch, which reports the
	      // failure with message 99, instead of a null response going on to the parse.
	      frontserverlink     =  EntityUtils.toString(localHttpResponse.getEntity());         
	      }	         catch (Exception e)	         {        
	         throw new RuntimeException(e);	         
	         }
	         Log.i("Response : ", frontserverlink);     
	         // A JSON or IO error ends parsing silently, and entries added before it stay in the
	         // list.
	         JSONObject response = new JSONObject(frontserverlink);	        
	         JSONArray localJSONArray = response.getJSONArray("data");	  
	         for (i = 0; i < localJSONArray.length(); i++)	         {    
	        		    	 JSONObject app = localJSONArray.getJSONObject(i);	             		      
	        		    	 String AppName = app.getString("AppName");         
	        		    	 String PkgName = app.getString("PkgName");         
	        		    	 String AppIcon = app.getString("AppIcon");       

	        		  App_pakage_name = getApplicationContext().getPackageName().trim();
	        		  // Entries that point at this app itself are skipped.
	        		  if (PkgName.equals(App_pakage_name))	        {
	        			   continue;	        }
	        		   else	        {
	        			   
	        		  ExitItem.AllLinkData localAdData = new ExitItem.AllLinkData();	        		  
	        		  localAdData.setAppName(AppName);	        		  
	        		  localAdData.setPkgName(PkgName);	        		  
	        		  localAdData.setAppIcon(AppIcon);	        		  
	        		
	        		  front_page_link_first_arrary_data.add(localAdData);	        		  
	        		  // After each added entry, the whole list so far is also handed to
	        		  // ExitItem.AllLinkData.setLinkData.
	        		  ExitItem.AllLinkData.setLinkData(front_page_link_first_arrary_data);  }	         }	     }
	        		          catch (JSONException localJSONException)   {	            		      }	        		           
	        		         catch (IOException localIOException)  {	            		        }
	        		 }	
}
