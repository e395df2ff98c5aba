package com.ralvonia.smartess.video.maker.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.fragment.ViewPagerAudioAdapter;

/**
 * Lists the device's audio for SlideshowMakerActivity. A tapped row is returned by
 * AudioListAdapter as RESULT_OK with "audiopath" and "audioname"; Back returns RESULT_CANCELED.
 */
public class AudioSelectActivity extends ActionBarActivity {

	int Numboftabs = 1;
	Toolbar toolbar;
	ViewPager pager;
	ViewPagerAudioAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_select);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// The adapter's pages hand this activity to AudioListAdapter, which sets the result
		// and finishes it.
		pager = (ViewPager) findViewById(R.id.viewPager);
		adapter = new ViewPagerAudioAdapter(getSupportFragmentManager(),
				Numboftabs, this);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
	}
}
