/*
 * Lists apps the user can install for a reward, one row per EarnMoneyObject with its name, icon
 * and a coin badge. Tapping an unexecuted row asks for confirmation, then opens the app's store
 * page, trying the market scheme first and the web address second. Tapping an executed row only
 * shows a notice. No filtering applies, so every item is shown.
 */
package com.melvetia.like.vk.adapters;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvetia.like.vk.LikeVKActivity;
import com.melvetia.like.vk.R;
import com.melvetia.like.vk.Utils;
import com.melvetia.like.vk.content.EarnMoneyObject;

public class EarnMoneyAdapter extends ItemsAdapter {

	public class ViewHolder {
		public TextView text;
		public TextView coin;
		public ImageView image;
	}

	public EarnMoneyAdapter(LikeVKActivity activity) {
		super(activity);
	}

	/**
	 * Вернем ключ SharedPreferences для данного типа адаптера<br>
	 */
	@Override
	public String getHideExecutedKey() {
		// The base constructor passes this key to the preference lookup, but the filter here
		// ignores the resulting flag.
		return null;
	}

	@Override
	protected void updateItemsFiltered() {
		// Copies every item regardless of hideExecuted.
		vkItemsFiltered.clear();
		vkItemsFiltered.addAll(vkItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.item_earn_money, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.text = (TextView) convertView.findViewById(R.id.tableRowText);
		holder.coin = (TextView) convertView.findViewById(R.id.tablerowButton);
		holder.image = (ImageView) convertView.findViewById(R.id.tableRowImage);
		convertView.setTag(holder);

		final EarnMoneyObject item = (EarnMoneyObject) getItem(position);

		// Видимые поля tablerow
		holder.text.setText(item.name);
		// The icon is a drawable resource id held by the item, not a URL.
		holder.image.setImageResource(item.appIcon);

		holder.coin.setText(item.isExecuted ? R.string.earn_money_done : R.string.earn_money_open);
		holder.coin.setBackgroundResource(item.isExecuted ? R.drawable.my_post_red_coin
				: R.drawable.my_post_gold_coin);
		// This later call sets the text that is shown: empty once executed, otherwise +50.
		holder.coin.setText(item.isExecuted ? "" : "+50");

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.isExecuted) {
					Utils.showInfoDialog(R.string.earn_money_already_installed, mActivity);
				} else {
					goToExecute(item);
				}
			}
		});
		return convertView;
	}

	final void goToExecute(final EarnMoneyObject object) {
		// The store is opened only after the user confirms the dialog.
		Utils.showQuestionDialog(R.string.earn_money_go_to_store_question, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToApp(object.googleAppId);
			}
		}, mActivity);
	}

	final void goToApp(String googleAppId) {
		// The market scheme opens the store app directly. If no app handles it, startActivity
		// throws ActivityNotFoundException and the browser address below is tried instead.
		Uri uri = Uri.parse("market://details?id=" + googleAppId);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			mActivity.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
					+ googleAppId));
			mActivity.startActivity(goToMarket);
		}
	}

}
