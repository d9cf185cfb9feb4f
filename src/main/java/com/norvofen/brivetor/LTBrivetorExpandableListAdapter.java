/*
 * Feeds the country and payment-method tree of the payment dialog from LTBrivetor's shared
 * catalogue: groups are countries, and children are that country's methods. Each row shows a name
 * and an icon loaded through LTAsyncImageLoader. The icon view's tag holds a row key, so an image
 * that arrives late is applied only if the recycled view still shows that row. selectPostion
 * stores the highlighted group and child, which LTBrivetor reads to skip repeat clicks and sets on
 * a new pick.
 */
package com.norvofen.brivetor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvofen.union.platform.ResUtil;

public class LTBrivetorExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * One loader per adapter, so its icon cache lives as long as the adapter.
	 */
	private LTAsyncImageLoader asyncImageLoader = new LTAsyncImageLoader();

	private static boolean isLoadGangedMenu = false;

	private LayoutInflater mLayoutInflater;

	/**
	 * Group and child of the highlighted method; {-1, -1} means nothing is highlighted.
	 */
	private int[] selectPostion = { -1, -1 };

	class Holder {
		TextView textView;
		ImageView imageView;
	}

	public LTBrivetorExpandableListAdapter(int maxLevel, Context context) {
		if (!isLoadGangedMenu) {
			isLoadGangedMenu = true;
		}
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		// Needs LTBrivetor.loadData to have run; the list is read again on every call.
		return LTBrivetor.getInstance().paymentCountrys.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return LTBrivetor.getInstance().paymentCountrys.get(groupPosition).methods.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return LTBrivetor.getInstance().paymentCountrys.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return LTBrivetor.getInstance().paymentCountrys.get(groupPosition).methods
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are plain positions, so they repeat across groups.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		Holder holder;
		// Reuses a recycled row when one is given; the Holder in its tag saves looking the views
		// up again.
		if (convertView == null) {
			holder = new Holder();
			convertView = mLayoutInflater.inflate(
					ResUtil.getResId(parent.getContext(), "layout", "norvofen_brivetor_list_item"),
					null, false);
			holder.textView = (TextView) convertView.findViewById(ResUtil.getResId(
					parent.getContext(), "id", "norvofen_brivetor_item_text"));
			holder.imageView = (ImageView) convertView.findViewById(ResUtil.getResId(
					parent.getContext(), "id", "norvofen_brivetor_item_icon"));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final ImageView currentImageView = holder.imageView;
		// Keys the view to this row before loading, so a callback for a row the view no longer
		// shows fails the tag check. For example, a view tagged country_2 is recycled for group 5
		// before its icon arrives; the tag is now country_5, so the country_2 result is ignored.
		currentImageView.setTag("country_" + groupPosition);

		LTBrivetor.PayCountry pc = LTBrivetor.getInstance().paymentCountrys.get(groupPosition);
		holder.textView.setText(pc.name);

		// A blank icon name hides the image; otherwise the icon is read from assets under
		// ltpayssion/country/.
		if (pc.icon.trim().length() != 0) {
			holder.imageView.setVisibility(View.VISIBLE);
			Drawable drawable = asyncImageLoader.loadDrawable(convertView.getContext(), "country/"
					+ pc.icon, new LTAsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl, String key) {
					if (imageDrawable == null && currentImageView != null
							&& currentImageView.getTag().equals(key)) {
						currentImageView.setVisibility(View.GONE);
					} else if (imageDrawable != null && currentImageView != null
							&& currentImageView.getTag().equals(key)) {
						currentImageView.setVisibility(View.VISIBLE);
						currentImageView.setImageDrawable(imageDrawable);
					}
				}
			}, "country_" + groupPosition);
			// A cache miss returns null, so the icon stays hidden until the callback shows it, or
			// stays hidden if loading failed.
			if (drawable != null) {
				holder.imageView.setImageDrawable(drawable);
			} else {
				holder.imageView.setVisibility(View.GONE);
			}
		} else {
			holder.imageView.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mLayoutInflater.inflate(
					ResUtil.getResId(parent.getContext(), "layout", "norvofen_brivetor_list_item2"),
					null, false);
			holder.textView = (TextView) convertView.findViewById(ResUtil.getResId(
					parent.getContext(), "id", "norvofen_brivetor_item_text2"));
			holder.imageView = (ImageView) convertView.findViewById(ResUtil.getResId(
					parent.getContext(), "id", "norvofen_brivetor_item_icon2"));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final ImageView currentImageView = holder.imageView;
		// Child keys include the group, e.g. pm_1_3, since child positions repeat in every group.
		currentImageView.setTag("pm_" + groupPosition + "_" + childPosition);

		LTBrivetor.PayMethod pm = LTBrivetor.getInstance().paymentCountrys.get(groupPosition).methods
				.get(childPosition);
		holder.textView.setText(pm.name);

		if (pm.icon.trim().length() != 0) {
			holder.imageView.setVisibility(View.VISIBLE);
			Drawable drawable = asyncImageLoader.loadDrawable(convertView.getContext(), "pm/"
					+ pm.icon, new LTAsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl, String key) {
					if (imageDrawable == null && currentImageView != null
							&& currentImageView.getTag().equals(key)) {
						currentImageView.setVisibility(View.GONE);
					} else if (imageDrawable != null && currentImageView != null
							&& currentImageView.getTag().equals(key)) {
						currentImageView.setVisibility(View.VISIBLE);
						currentImageView.setImageDrawable(imageDrawable);
					}
				}
			}, "pm_" + groupPosition + "_" + childPosition);
			if (drawable != null) {
				holder.imageView.setImageDrawable(drawable);
			} else {
				holder.imageView.setVisibility(View.GONE);
			}
		} else {
			holder.imageView.setVisibility(View.GONE);
		}

		// Tints only the selected method with a translucent colour and sets a transparent
		// background on every other row, which recycled views need so an old highlight does not
		// linger.
		if (getSelectPostion()[0] == groupPosition && getSelectPostion()[1] == childPosition) {
			convertView.setBackgroundColor(Color.argb(100, 127, 204, 232));
		} else {
			convertView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Returns the live array, not a copy; write to it through setSelectPostion so the list
	 * redraws.
	 */
	public int[] getSelectPostion() {
		return selectPostion;
	}

	/** 设置选中的位置 */
	public void setSelectPostion(int groupPosition, int childPosition) {
		// Changes the highlight and redraws all rows, so the old and the new selection update
		// together.
		selectPostion[0] = groupPosition;
		selectPostion[1] = childPosition;
		notifyDataSetChanged();
	}
}
