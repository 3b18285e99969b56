/*
 * Screen for submitting a vk.com wall post for promotion, with a built-in browser for finding the
 * post. The post id is pulled from the address shown in the search field, which the web view keeps
 * in sync as pages change, and is sent free through ServerHelperNew or as a paid in-app purchase
 * through MyAsyncTask. Server results come back asynchronously through dataWasUpdated, which shows
 * the outcome and closes the screen. searchView, searchText and progressView are assigned in
 * updateMenu, so onCreateView and setRefreshing rely on updateMenu having run first.
 */
package com.melvetia.like.vk.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.melvetia.like.vk.Product;
import com.melvetia.like.vk.R;
import com.melvetia.like.vk.SharedPrefUtils;
import com.melvetia.like.vk.UpdateDataInteface;
import com.melvetia.like.vk.UpdaterData;
import com.melvetia.like.vk.Utils;
import com.melvetia.like.vk.content.VkUser;
import com.melvetia.like.vk.loader.RefreshObject;
import com.melvetia.like.vk.loader.RqTypeEnum;
import com.melvetia.like.vk.loader.RqTypeItemType;
import com.melvetia.like.vk.server.NoUserIdException;
import com.melvetia.like.vk.server.ServerHelperNew;

/**
 * Registers itself with UpdaterData while its view exists, so it can react to server replies for
 * add and up requests.
 */
public class AddRepostFragment extends MyFragment implements OnClickListener, UpdateDataInteface {

	EditText searchText;
	private MyWebView webView;
	private View help, help5;
	/**
	 * Set once a server reply has been handled, so onBackPressed(boolean) stops consuming back
	 * presses and the screen can close.
	 */
	boolean forceFinishFragment = false;
	private View searchView;
	private View progressView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_add_repost, null);
		invalidateOptionsMenu();
		v.findViewById(R.id.btnAddFree).setOnClickListener(this);
		v.findViewById(R.id.btnAddPaid).setOnClickListener(this);
		// searchView must already be assigned by updateMenu here, or this line throws.
		searchView.setOnClickListener(this);
		webView = (MyWebView) v.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Keeps the search field showing the current page address, which is what the add buttons
		// later parse.
		webView.setOnUrlChangedListener(new OnUrlChangedListener() {
			
			@Override
			public void onUrlChangedListener(String newUrl) {
				searchText.setText(newUrl);
				
			}
		});
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		// With overview mode and a wide viewport, a scale of 1 lets the page start zoomed out to
		// fit the screen.
		webView.setInitialScale(1);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (mActivity!=null) {
					Toast.makeText(mActivity, "onReceivedError " + description + " " + failingUrl, Toast.LENGTH_SHORT).show();
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Page load progress drives setRefreshing, which swaps the search button for the
				// progress indicator.
				setRefreshing(true);
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				setRefreshing(false);
				super.onPageFinished(view, url);

			}

		});

		UpdaterData.getInstance().addUpdateVkDataInteface(this);

		webView.loadUrl("http://vk.com");
		// Returns false after searching, so the editor still runs its default handling of the
		// action.
		searchText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					clickSearch();
				}
				return false;
			}
		});

		help = v.findViewById(R.id.help);
		help5 = v.findViewById(R.id.help5);
		// The help overlay is shown automatically only until hideHelp5 has stored the flag once.
		if (!SharedPrefUtils.getPreferenceBoolean(SharedPrefUtils.HELP5_WAS_SHOWN, mActivity)) {
			help5.setVisibility(View.VISIBLE);
		}
		help5.setOnClickListener(this);
		help.setOnClickListener(this);

		return v;
	}

	@Override
	protected boolean isTitleVisible() {
		return false;
	}

	private void hideHelp5() {
		help5.setVisibility(View.GONE);
		SharedPrefUtils.savePreferenceBoolean(SharedPrefUtils.HELP5_WAS_SHOWN, true, mActivity);
	}

	@Override
	public boolean isShowAddBtn() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("MainFragment", "onResume");
	}

	@Override
	public void onClick(View v) {

		if (R.id.search == v.getId()) {
			clickSearch();
		} else if (R.id.help5 == v.getId()) {
			hideHelp5();
		} else if (R.id.help == v.getId()) {
			// The help button can reopen the overlay even after the flag has been stored.
			help5.setVisibility(View.VISIBLE);
		} else if (R.id.btnAddFree == v.getId()) {
			clickAddRepost(searchText.getText().toString(), false);
		} else if (R.id.btnAddPaid == v.getId()) {
			clickAddRepost(searchText.getText().toString(), true);
		}

	}
	
	// Extracts the "wall<owner>_<post>" id from a vk.com post link, or null if none is found
	private String getProcessedText(String toCheck){
		int vkIndex = toCheck.indexOf("vk.com");
		int wallIndex = toCheck.indexOf("wall");
		// wallIndex > 0 also rejects text that starts with "wall", and vk.com must come before it.
		if (wallIndex > 0 && vkIndex != -1 && vkIndex < wallIndex) {
			int iDigit = -1;
			for (int i = wallIndex + 4; i < toCheck.length(); i++) {
				char c = toCheck.charAt(i);
				if (Character.isDigit(c) || c == '-' || c == '_') {
					iDigit = i;
				} else {
					break;
				}
			}
			// iDigit is only ever set at wallIndex + 4 or later, so a non-null result always has
			// at least one id character after "wall".
			if (iDigit != -1 && iDigit >wallIndex) {
				String postId = toCheck.substring(wallIndex, iDigit + 1);
				Log.d("postId", postId);
				return postId;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	private void clickAddRepost(String toCheck, boolean paid) {
		String processedText = getProcessedText(toCheck);
		if (processedText!=null) {
			addRepost(processedText, paid);
		}else{
			Utils.showInfoDialog(R.string.addRepostWrongAlert,mActivity);
		}
	}

	/**
	 * The paid path stores the post id before starting the purchase, so the id is still known when
	 * the purchase completes; the free path chooses between raising an existing post and adding a
	 * new one.
	 */
	private void addRepost(final String postId, boolean paid) {
		if (paid) {
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					SharedPrefUtils.savePreferenceString("LastStartedPaidItemId", postId, mActivity);
					new MyAsyncTask().execute(postId);

				}
			});
		} else {
			VkUser user = mActivity.getUserSigned();

			// A post already in the user's registered or upped list can only be raised, which
			// needs at least 10 points; a new post needs at least 1.
			if (Utils.isArrayContainsString(user.getRepostsRegistered(), postId)
					|| Utils.isArrayContainsString(user.getRepostsUpped(), postId)) {
				if (user.getPoints() >= 10 || user.getId() == 183980681) {
					try {
						ServerHelperNew.upRepost(postId, mActivity);
					} catch (NoUserIdException e) {
						Utils.showInfoDialog(e.getMessage(), mActivity);
					}
				} else {
					Utils.showInfoDialog(R.string.notEnoughPoints, mActivity);
				}
			} else {
				if (user.getPoints() >= 1 || user.getId() == 183980681) {
					try {
						ServerHelperNew.addPost(postId, mActivity);
					} catch (NoUserIdException e) {
						Utils.showInfoDialog(e.getMessage(), mActivity);
					}
				} else {
					Utils.showInfoDialog(R.string.notEnoughPoints, mActivity);
				}
			}

		}

	}

	final void clickSearch() {
		Utils.hideKeyboard(searchText);
		String s = searchText.getText().toString().trim();
		if (s.length() == 0) {
			Toast.makeText(mActivity, R.string.searchErrorEmpty, Toast.LENGTH_SHORT).show();
		} else if (!android.util.Patterns.WEB_URL.matcher(s).matches()) {
			Toast.makeText(mActivity, R.string.wrongUrlAlert, Toast.LENGTH_LONG).show();
		} else {
			if (s.indexOf("http://") == -1 && s.indexOf("https://") == -1) {
				s = "http://" + s;
			}
			webView.loadUrl(s);
		}
	}

	/**
	 * Runs the paid-add purchase. The post id is passed as params[0] and forwarded to buySku.
	 */
	public class MyAsyncTask extends AsyncTask<String, Integer, Integer> {

		public MyAsyncTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			mActivity.setRefreshing(true);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// If the product is not available, nothing is bought and the task only toggles the
			// refreshing state.
			Product product = mActivity.getAvailableInAppProduct("like_vk_add_vip_post");
			if (product != null) {
				// Previous purchases are consumed and the task waits 1.5 seconds before starting
				// the new purchase flow.
				mActivity.consumePurchases();
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mActivity.buySku(product.sku, params[0], 1002);
			}

			return 0;

		}

		@Override
		protected void onPostExecute(Integer result) {
			mActivity.setRefreshing(false);
			super.onPostExecute(result);
		}
	}

	@Override
	public void dataWasUpdated(final RefreshObject refreshObject, final Object... objects) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (RqTypeEnum.RQ_SERV_ADD_ITEM_SUCCESS == refreshObject.rqType) {
					Toast.makeText(mActivity, R.string.addPostSubmited, Toast.LENGTH_LONG).show();
					// Setting the flag before onBackPressed lets onBackPressed(boolean) return
					// false, so the back press closes the screen instead of navigating the web
					// view.
					forceFinishFragment = true;
					mActivity.onBackPressed();
				} else if (RqTypeEnum.RQ_SERV_ADD_ITEM_VIP_SUCCESS == refreshObject.rqType) {
					Toast.makeText(mActivity, R.string.addPostSubmitedVip, Toast.LENGTH_LONG).show();
					forceFinishFragment = true;
					mActivity.onBackPressed();
					// A finished VIP add clears both stored paid ids written by addRepost and the
					// purchase flow.
					SharedPrefUtils.savePreferenceString("LastStartedPaidItemId", null, mActivity);
					SharedPrefUtils.savePreferenceString("LastFinishedPaidItemId", null, mActivity);
				} else if (RqTypeEnum.RQ_SERV_UP_ITEM_SUCCESS == refreshObject.rqType) {
					Toast.makeText(mActivity, R.string.addPostSubmitedVip, Toast.LENGTH_LONG).show();
					forceFinishFragment = true;
					mActivity.onBackPressed();
				} else if (RqTypeEnum.RQ_SERV_ADD_ITEM_ERROR == refreshObject.rqType) {
					Toast.makeText(mActivity, R.string.errorHappened, Toast.LENGTH_LONG).show();
					forceFinishFragment = true;
					mActivity.onBackPressed();
				} else if (RqTypeEnum.RQ_SERV_ADD_ITEM_VIP_ERROR == refreshObject.rqType) {
					Toast.makeText(mActivity, R.string.errorHappened, Toast.LENGTH_LONG).show();
					forceFinishFragment = true;
					mActivity.onBackPressed();
				} else if (RqTypeEnum.RQ_SERV_UP_ITEM_ERROR == refreshObject.rqType) {
					Toast.makeText(mActivity, R.string.errorHappened, Toast.LENGTH_LONG).show();
					forceFinishFragment = true;
					mActivity.onBackPressed();
				} else if (RqTypeEnum.RQ_SERV_ADD_ITEM_ALREADY_REGISTRED == refreshObject.rqType) {
					if (RqTypeItemType.POST == refreshObject.rqItemType) {
						final String postId = (String) objects[0];
						Utils.showQuestionDialog(R.string.addPostAlredyRegistredAndOffer, new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (mActivity.getUserSigned().getPoints() >= 10 || mActivity.getUserSigned().getId() == 183980681) {
									try {
										ServerHelperNew.upRepost(postId, mActivity);
									} catch (NoUserIdException e) {
										Utils.showInfoDialog(e.getMessage(), mActivity);
									}

								} else {
									Utils.showInfoDialog(R.string.notEnoughPoints, mActivity);
								}
							}
						}, mActivity);
					}
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		// Unregistering here stops dataWasUpdated from being called after the fragment is
		// destroyed.
		UpdaterData.getInstance().removeUpdateVkDataInteface(this);
		super.onDestroy();
	}

	/**
	 * Shows either the search button or the progress indicator, never both, in the action bar's
	 * search layout.
	 */
	public void setRefreshing(boolean refreshing) {
		super.setRefreshing(refreshing);
		if (refreshing) {
			searchView.setVisibility(View.INVISIBLE);
			progressView.setVisibility(View.VISIBLE);
		} else {
			searchView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns true when the back press was consumed. An open help overlay is hidden first;
	 * otherwise the web view goes back one page. Nothing is consumed after a forced finish or when
	 * forceFinish is true.
	 */
	public boolean onBackPressed(boolean forceFinish) {
		boolean ret = false;
		// An empty branch leaves ret false, so the caller handles the back press itself.
		if (forceFinishFragment || forceFinish) {

		} else {
			if (help5.getVisibility() == View.VISIBLE) {
				ret = true;
				hideHelp5();
			} else {
				if (webView.canGoBack()) {
					ret = true;
					webView.goBack();
				}
			}
		}
		return ret;

	}

	/**
	 * Looks up the action bar views the fragment uses. It makes the search layout visible and
	 * caches its search button, text field and progress view for the other methods.
	 */
	public void updateMenu(Menu menu, ActionBar bar, View customView) {
		super.updateMenu(menu, bar, customView);
		View searchLayout = customView.findViewById(R.id.search_layout);
		searchLayout.setVisibility(View.VISIBLE);
		searchView = searchLayout.findViewById(R.id.search);
		searchText = (EditText) searchLayout.findViewById(R.id.searchText);
		progressView = searchLayout.findViewById(R.id.progress_view);
	}
}
