/*
 * Lists the device's videos whose file path contains the app folder name, newest first, in a
 * vertical list, and switches to a create prompt when there are none. onCreateView inflates the
 * layout, connects the create button to the host activity and sets up the list. It then runs the
 * MediaStore query and hands the cursor to a VideoListAdapter. refreshCursor repeats that query
 * against the adapter built in onCreateView, so it can only be called after the view exists.
 */
package com.ralvonia.smartess.video.maker.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.activity.MainActivity;
import com.ralvonia.smartess.video.maker.adapter.VideoListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyVideoFragment extends Fragment {
	RecyclerView rvVideoList;
	VideoListAdapter videoListAdapter;
	Context pageContext;
	ImageLoader imageLoder;
	LinearLayout llCreateStory;
	ImageButton ivBtnCreate;

	/**
	 * pageContext is used for the query and as the click target's activity, so it must be a
	 * MainActivity; imageLoder is passed on to the list adapter.
	 */
	public MyVideoFragment(Context context, ImageLoader imageLoader) {
		pageContext = context;
		imageLoder = imageLoader;
	}

	/** Used when the system re-creates the fragment from saved state; onAttach gives the context. */
	public MyVideoFragment() {
		this(null, ImageLoader.getInstance());
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// pageContext is filled here only when no constructor supplied one, so a context given at
		// construction is kept over the attached one.
		if (pageContext == null)
			pageContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_video_list, container,
				false);
		llCreateStory = (LinearLayout) v.findViewById(R.id.llCreateStroy);
		ivBtnCreate = (ImageButton) v.findViewById(R.id.ivBtnCreate);

		// The create button calls back into the host; if pageContext is not a MainActivity, the
		// cast fails on the click.
		ivBtnCreate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((MainActivity) pageContext).callCreate();

			}
		});
		// This must run before the adapter is attached below, because it is what assigns
		// rvVideoList.
		setupRecyclerFeed(v);

		String[] parameters = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.DATE_ADDED };

		// LIKE with % on both sides matches any DATA path containing the folder name anywhere, and
		// DATE_ADDED DESC puts the newest video first.
		Cursor ecursor = pageContext.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, parameters,
				MediaStore.Video.Media.DATA + " like ? ",
				new String[] { "%"
						+ getResources().getString(
								R.string.flexible_app_folder_name) + "%" },
				MediaStore.Video.Media.DATE_ADDED + " DESC ");

		videoListAdapter = new VideoListAdapter(pageContext, imageLoder, this);
		rvVideoList.setAdapter(videoListAdapter);
		videoListAdapter.changeCursor(ecursor);
		videoListAdapter.notifyDataSetChanged();

		// An empty result hides the list and shows the create prompt instead; one or more rows
		// does the opposite.
		if (ecursor.getCount() <= 0) {
			llCreateStory.setVisibility(View.VISIBLE);
			rvVideoList.setVisibility(View.GONE);
		} else {
			llCreateStory.setVisibility(View.GONE);
			rvVideoList.setVisibility(View.VISIBLE);
		}
		return v;
	}

	private void setupRecyclerFeed(View view) {
		rvVideoList = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
		// Returning 300 from getExtraLayoutSpace makes the layout manager lay out rows 300 pixels
		// beyond the visible area, so rows just off screen are bound before they scroll in.
		rvVideoList.setLayoutManager(new LinearLayoutManager(pageContext) {
			/* Lay out extra items beyond the visible area */
			@Override
			protected int getExtraLayoutSpace(RecyclerView.State state) {
				return 300;
			}
		});

	}

	/**
	 * Re-runs the video query and swaps the cursor into the existing adapter. The progress dialog
	 * is shown and dismissed within this one call, since every step runs on the calling thread.
	 * videoListAdapter, llCreateStory and rvVideoList must already be set by onCreateView.
	 */
	public void refreshCursor() {
		final ProgressDialog pd = new ProgressDialog(pageContext,
				R.style.AppDialogTheme);
		pd.setMessage("Deleting Video....");
		pd.setCancelable(false);
		pd.show();

		String[] parameters = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.DATE_ADDED };

		Cursor ecursor = pageContext.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, parameters,
				MediaStore.Video.Media.DATA + " like ? ",
				new String[] { "%"
						+ getResources().getString(
								R.string.flexible_app_folder_name) + "%" },
				MediaStore.Video.Media.DATE_ADDED + " DESC ");

		videoListAdapter.changeCursor(ecursor);
		videoListAdapter.notifyDataSetChanged();

		if (pageContext != null)
			Toast.makeText(pageContext, "Video Deleted Successfully",
					Toast.LENGTH_SHORT).show();

		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}

		// This is the same empty-versus-filled visibility switch as in onCreateView, based on the
		// new cursor.
		if (ecursor.getCount() <= 0) {
			llCreateStory.setVisibility(View.VISIBLE);
			rvVideoList.setVisibility(View.GONE);
		} else {
			llCreateStory.setVisibility(View.GONE);
			rvVideoList.setVisibility(View.VISIBLE);
		}
	}
}
