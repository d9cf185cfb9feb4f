/*
 * List adapter for the amounts of a single payment method. It starts with an empty list. The
 * overloaded notifyDataSetChanged puts the chosen method's amount list in its place and refreshes
 * the list. Each row is the platform's one-line text item, showing the amount's display text.
 */
package com.norvofen.brivetor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付金额列表：显示第一级列表中选中的支付方式的金额
 */
public class LTBrivetorThreeMenuAdapter extends BaseAdapter {

	private List<LTBrivetor.PayAmount> amounts = new ArrayList<LTBrivetor.PayAmount>();

	/** 切换为选中的支付方式（LTBrivetor.PayMethod）的金额 */
	public void notifyDataSetChanged(Object payMethod) {
		// The argument must be an LTBrivetor.PayMethod or the cast throws ClassCastException. The
		// field then refers to that method's own list.
		amounts = ((LTBrivetor.PayMethod) payMethod).amounts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return amounts.size();
	}

	@Override
	public Object getItem(int position) {
		return amounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. Only a null convertView inflates a new one.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(amounts.get(position).getDisplayInfo());
		return convertView;
	}
}
