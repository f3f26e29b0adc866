/*
 * A plain holder of row TextViews; the adapter fills only twTimew, twTitle and twContent.
 */
package com.ixderio.haifu.haifu.application.messagecenter.systemmessage;

import android.widget.TextView;

public class MessageViewHolder {
	public TextView  twOrderAmount;
	public TextView  twOrderStatus;
	public TextView  twTime2;
	public TextView  twOrderDetail;
	public TextView  twOrderNotice;
	public TextView twStorePayMethod;
	public TextView twContent, twTimew, twTitle;
}
