/*
 * Backs a list of font choices. Row views are recycled through a ViewHolder kept in the view tag.
 * Each bind sets the name, reloads the matching typeface from assets and stripes the row by
 * position parity.
 */
package com.ralvonia.smartess.video.maker.image.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.image.editor.utils.Utils;

/**
 * Lists font names from Utils.fontNames, each drawn in its own font. Utils.fontArray is read at
 * the same index, so it must be at least as long.
 */
public class fontlistAdapter extends BaseAdapter {

	private LayoutInflater infalter;
	Context mContext;

	public fontlistAdapter(Context context) {
		infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
	}

	@Override
	public int getCount() {
		return Utils.fontNames.length;
	}

	@Override
	public Object getItem(int position) {
		return Utils.fontNames[position];
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	private class ViewHolder {
		TextView tvlistFont;
		LinearLayout llRowView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		View vi = convertView;
		// A new row is inflated only when there is no recycled view; its child lookups are cached
		// in a ViewHolder tag so reused rows skip findViewById.
		if (vi == null) {
			vi = infalter.inflate(R.layout.row_list, null);
			viewholder = new ViewHolder();
			viewholder.llRowView = (LinearLayout) vi.findViewById(R.id.llRowView);
			viewholder.tvlistFont = (TextView) vi.findViewById(R.id.tvFontList);
			vi.setTag(viewholder);
		} else
			viewholder = (ViewHolder) vi.getTag();

		viewholder.tvlistFont.setText(Utils.fontNames[position]);

		// A typeface is created from the asset on every bind, including for recycled rows.
		Typeface tf = Typeface.createFromAsset(mContext.getAssets(), Utils.fontArray[position]);
		if (tf != null) {
			viewholder.tvlistFont.setTypeface(tf);
		}

		// Even positions get the first shade and odd ones the second, so rows 0, 2 and 4 share one
		// background.
		if (position % 2 == 0) {
			viewholder.llRowView.setBackgroundColor(Color.parseColor("#d3d3d3"));  
		} else {
			viewholder.llRowView.setBackgroundColor(Color.parseColor("#dedede"));  
		}

		return vi;
	}
}
