/*
 * Shows SystemMessage items in a ListView. Each getView call inflates a new row and fills the
 * time, title and HTML content from the list item at that position.
 */
package com.ixderio.haifu.haifu.application.messagecenter.systemmessage;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SysMessageAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	/**
	 * The caller's list is kept by reference, so items the caller adds appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList list;
	private View convertView;
	Context context;

	public SysMessageAdapter(Context context, ArrayList list) {
		this.list = list;
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final MessageViewHolder holder = new MessageViewHolder();
		// The recycled view passed in is ignored, so every call inflates a fresh row.
		convertView = mInflater.inflate(R.layout.message_sys_item, null);
		holder.twTimew = (TextView) convertView.findViewById(R.id.tw_time);
		holder.twTitle = (TextView) convertView.findViewById(R.id.tw_sys_title);
		holder.twContent = (TextView) convertView
				.findViewById(R.id.tw_sys_content);
		convertView.setTag(holder);

		// Every list item must be a SystemMessage, or this cast throws.
		SystemMessage model = (SystemMessage) getItem(position);
		Long time = model.getTime();
		// The pattern gives month and day marked with Chinese characters, then 24-hour time, in
		// the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		holder.twTimew.setText(sdf.format(time));
		// A null title or content leaves that view with its layout text.
		if (model.getTitle() != null) {
			holder.twTitle.setText(model.getTitle());
		}
		if (model.getContentText() != null) {
			holder.twContent.setText(Html.fromHtml(model.getContentText()));
		}

		return convertView;

	}
}
