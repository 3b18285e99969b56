/*
 * Backs a list of groups with one row each, showing the group name, its photo loaded
 * asynchronously through the shared ImageLoader, and a highlight on the selected row. setData
 * takes the list and flags every group whose id is among the signed-in user's registered group
 * ids, then refreshes the view. setSelectedPosition moves the highlight. A static listener fades
 * each image URI in only the first time it finishes loading.
 */
package com.melvetia.like.vk.adapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.melvetia.like.vk.LikeVKActivity;
import com.melvetia.like.vk.R;
import com.melvetia.like.vk.content.VkGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AddGroupAdapter extends BaseAdapter {

	private LikeVKActivity mActivity;
	private LayoutInflater inflater = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * After setData this holds the caller's list reference, and its raw elements are cast to
	 * VkGroup.
	 */
	private List vkGroups = new ArrayList();
	/**
	 * The value -1 matches no position, so no row is highlighted until setSelectedPosition is
	 * called.
	 */
	private int selectedPosition = -1;
	private String priceVip;

	public class ViewHolder {
		public TextView name;
		public ImageView image;
		public View mainLt;
	}
	
	public AddGroupAdapter(LikeVKActivity activity, String priceVip) {
		mActivity = activity;
		this.priceVip = priceVip;
		inflater = LayoutInflater.from(activity);
		// Configures the shared ImageLoader with default settings for this activity before any
		// displayImage call in getView.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity));
		// Placeholder drawables cover loading, an empty URI and a failed load, and results are
		// cached both in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading).showImageForEmptyUri(R.drawable.image_empty)
				.showImageOnFail(R.drawable.image_load_fail).cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build();
			
	}

	public void setData(List vkGroups) {
		this.vkGroups = vkGroups;
		String[] checkedIds = mActivity.getUserSigned().getGroupRegistered();
		// With no registered ids, the groups keep whatever flags they already carry.
		if (checkedIds != null) {
			for (int i = 0; i < vkGroups.size(); i++) {
				VkGroup vkGroup = (VkGroup) vkGroups.get(i);
				for (int j = 0; j < checkedIds.length; j++) {
					// Ids arrive as strings and are parsed on each comparison, so a non-numeric
					// entry makes Integer.valueOf throw NumberFormatException. A match only ever
					// sets the flag to true, so a flag set earlier on the same object is not
					// cleared here.
					if (Integer.valueOf(checkedIds[j]) == vkGroup.id) {
						vkGroup.isWasAddedToListByThisUser = true;
						break;
					}
				}
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return vkGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return vkGroups.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, and convertView is not reused.
		convertView = inflater.inflate(R.layout.item_add_group, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) convertView.findViewById(R.id.tableRowText);
		holder.image = (ImageView) convertView.findViewById(R.id.tableRowImage);
		holder.mainLt = convertView.findViewById(R.id.tableRowLt);
		convertView.setTag(holder);

		final VkGroup vkGroup = (VkGroup) getItem(position);
		holder.name.setText(vkGroup.name);
		holder.mainLt.setBackgroundResource(position == selectedPosition ? R.color.row_selected
				: R.color.row_normal);
		// With no photo URL, no image is requested and the view keeps what the inflated layout
		// gives it.
		if (vkGroup.photo50Url != null) {
			imageLoader.displayImage(vkGroup.photo50Url, holder.image, options, animateFirstListener);
		}

		return convertView;
	}
	
	static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The list is static and synchronized, so the record of already-shown URIs is shared by
		 * every listener instance and outlives any one adapter. For example, the second time a URI
		 * completes, contains returns true and no fade runs.
		 */
		static final List displayedImages = Collections.synchronizedList(new LinkedList());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Runs a 500 ms fade-in, applied only on the first completed load of this URI.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

}
