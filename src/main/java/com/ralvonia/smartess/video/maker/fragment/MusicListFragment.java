package com.ralvonia.smartess.video.maker.fragment;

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

import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.adapter.AudioListAdapter;

/**
 * Lists the media store's audio files by title. The context must be AudioSelectActivity, because
 * AudioListAdapter casts it to return the picked file.
 */
public class MusicListFragment extends Fragment {
	RecyclerView rvMusicList;
	AudioListAdapter audioListAdapter;
	Context pageContext;
	Cursor ecursor;

	/** Used when the fragment manager restores the page; onAttach supplies the context. */
	public MusicListFragment() {
	}

	public MusicListFragment(Context context) {
		pageContext = context;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		pageContext = context;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_music_list, container,
				false);
		rvMusicList = (RecyclerView) v.findViewById(R.id.rvMusicList);
		rvMusicList.setLayoutManager(new LinearLayoutManager(pageContext));

		// AudioListAdapter reads the name by index 2, so TITLE must stay the third column.
		String[] parameters = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE };

		ecursor = pageContext.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, parameters, null,
				null, MediaStore.Audio.Media.TITLE + " ASC");

		audioListAdapter = new AudioListAdapter(pageContext, ecursor);
		rvMusicList.setAdapter(audioListAdapter);
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter does not close its cursor; this fragment created it.
		ecursor.close();
	}
}
