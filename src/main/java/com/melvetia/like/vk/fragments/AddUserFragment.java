/*
 * Lets the signed-in user pick a VK profile in an embedded web view and submit it for friend
 * requests, paid either with points or through an in-app purchase. The web view opens on the
 * user's own profile and copies each URL it visits into the search field, so the add buttons act
 * on whatever text that field holds. clickAddUser reduces the text to a numeric id or a screen
 * name. An id goes straight to addUser; a name is resolved by VkDataHelper and comes back through
 * dataWasUpdated, which also reports the server outcomes. updateMenu must run before onCreateView,
 * because it assigns searchView, searchText and progressView, which are used there.
 */
package com.melvetia.like.vk.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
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
import com.melvetia.like.vk.loader.VkDataHelper;
import com.melvetia.like.vk.server.NoUserIdException;
import com.melvetia.like.vk.server.ServerHelperNew;

import java.util.ArrayList;
import java.util.List;

public class AddUserFragment extends MyFragment implements View.OnClickListener,
		UpdateDataInteface {

	/**
	 * Holds which add button was pressed last. It is kept in a field because resolving a screen
	 * name is asynchronous, and dataWasUpdated needs the choice when the id arrives.
	 */
	boolean vipClicked = false;
	/**
	 * Set just before each closing back press, so that onBackPressed(boolean) stops consuming back
	 * for the help overlay or the web history.
	 */
	boolean forceFinishFragment = false;
	
	EditText searchText;
	private View searchView;
	private View progressView;
	private MyWebView webView;

	private View help10;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_add_user, null);
		invalidateOptionsMenu();
		root.findViewById(R.id.add_without_vip).setOnClickListener(this);
		root.findViewById(R.id.add_with_vip).setOnClickListener(this);
		searchView.setOnClickListener(this);
		webView = (MyWebView) root.findViewById(R.id.webview_main);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setOnUrlChangedListener(new OnUrlChangedListener() {
			
			@Override
			public void onUrlChangedListener(String url) {
				searchText.setText(url);
			}
		});
		
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setInitialScale(1);

		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (mActivity != null)
					Toast.makeText(
							mActivity,
							"onReceivedError " + description + " " + failingUrl,
							Toast.LENGTH_SHORT).show();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// While a page loads, the same search/progress swap as setRefreshing applies, so
				// the search icon stays hidden until the page finishes.
				setRefreshing(true);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(final WebView view, String url) {
				setRefreshing(false);
				super.onPageFinished(view, url);
			}

		});
		UpdaterData.getInstance().addUpdateVkDataInteface(this);

		// Starts on the signed-in user's own profile page, built as vk.com/id followed by the
		// numeric id.
		webView.loadUrl("http://vk.com/id" + mActivity.getUserSigned().getId());
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action loads the typed address. Every action returns
				// false.
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					clickSearch();
					return false;
				default:
					return false;
				}
			}

		});

		help10 = root.findViewById(R.id.fragment_main_help10);
		// The help overlay is shown until the user dismisses it once; hideHelp10 stores the flag
		// that keeps it hidden afterwards.
		if (!SharedPrefUtils.getPreferenceBoolean(SharedPrefUtils.HELP10_WAS_SHOWN, mActivity)){
			help10.setVisibility(View.VISIBLE);
		}
		help10.setOnClickListener(this);
		return root;
	}
	
	private void hideHelp10() {
		help10.setVisibility(View.GONE);
		SharedPrefUtils.savePreferenceBoolean(SharedPrefUtils.HELP10_WAS_SHOWN, true, mActivity);
	}

	@Override
	protected boolean isTitleVisible() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("MainFragment", "onResume");
	}

	@Override
	public boolean isShowAddBtn() {
		return false;
	}

	@Override
	public void onClick(View v) {
		if (R.id.search_icon == v.getId()) {
			clickSearch();
		} else if (R.id.fragment_main_help10 == v.getId()){
			hideHelp10();
		} else if (R.id.help10_show == v.getId()){
			help10.setVisibility(View.VISIBLE);
		} else if (R.id.add_without_vip == v.getId()){
			// Both add buttons read the current search text and differ only in the vipClicked
			// value they store before calling clickAddUser.
			String vkUrl = searchText.getText().toString();
			vipClicked = false;
			clickAddUser(vkUrl);
		} else if (R.id.add_with_vip == v.getId()){
			String vkUrl = searchText.getText().toString();
			vipClicked = true;
			clickAddUser(vkUrl);
		}
	}	

	private static String getProcessedText(String vk, List<String> notVkGroup) {
		String url = null;
		int index = vk.indexOf("vk.com");
		if (index != -1 || vk.length() >= 7) {
			// skip "vk.com" and the following separator; text without "vk.com" is taken whole
			url = index == -1 ? vk : vk.substring(Math.min(index+"vk.com".length() + 1, vk.length()));
			if (url.indexOf("id") == 0 && url.length() > 2 && Character.isDigit(url.charAt(2))){
				url = url.substring(2);
			} else if (url.length() == 0) {
				url = null;
			}
		}
		return url;
	}

	/**
	 * A null result ends here with the incorrect-group dialog. A name lookup finishes later in
	 * dataWasUpdated.
	 */
	private void clickAddUser(String vk) {
		List<String> openLinksInApp = new ArrayList<String>();
		String vkEncoded = getProcessedText(vk, openLinksInApp);
		if (vkEncoded != null) {
			String userId = getUserId(vkEncoded);
			if (userId != null){//if its id
				addUser(userId, vipClicked);
			} else {//its vk name
				VkDataHelper.getInstance(mActivity).getUserInfoSearchByName(vkEncoded);
			}
		} else {
			Utils.showInfoDialog(R.string.incorrect_group, mActivity);
		}
	}

	/**
	 * Returns the text unchanged when every character is a digit, otherwise null; once a non-digit
	 * is seen, the flag stays false. Example: 98765 is returned, and 98a65 gives null.
	 */
	private String getUserId(String userId) {
		boolean isNumbers = true;
		for (int i = 0; i < userId.length(); i++){
			if (isNumbers && Character.isDigit(userId.charAt(i))){
				isNumbers = true;
			}else {
				isNumbers = false;
			}
		}
		if (!isNumbers){
			return null;
		}
		return userId;
	}

	/**
	 * The VIP path only records the id under LastStartedPaidItemId and starts the purchase task
	 * from a posted Handler runnable, without checking points. The plain path checks whether the
	 * id is already in the user's registered or upped lists. If it is, the request becomes an up
	 * that needs at least 10 points; if not, it is an add that needs at least 1. The user with id
	 * 183980681 skips both point checks. A NoUserIdException is shown as its message.
	 */
	final void addUser(final String userId, boolean addWithVip) {
		
		if (addWithVip){
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						SharedPrefUtils.savePreferenceString("LastStartedPaidItemId", userId, mActivity);
						new MyAsyncTask().execute(userId);
					}
				});
		} else {
			VkUser userSigned = mActivity.getUserSigned();
			if (Utils.isArrayContainsString(userSigned.getUsersRegisterForFriendship(), userId)
			 || Utils.isArrayContainsString(userSigned.getUsersUppedForFriendship(), userId)){
				if (userSigned.getPoints() < 10 && userSigned.getId() != 183980681){
					Utils.showInfoDialog(R.string.dont_have_enough_money_for_up, mActivity);
					return;
				} else {
					try {
						ServerHelperNew.upUserForFriendship(userId, mActivity);
					} catch (NoUserIdException e) {
						Utils.showInfoDialog(e.getMessage(), mActivity);
					}
					return;
				}
			} else {
				if (userSigned.getPoints() < 1 && userSigned.getId() != 183980681){
					Utils.showInfoDialog(R.string.dont_have_enough_money_for_up, mActivity);
					return;
				} else {
					try {
						ServerHelperNew.addUserForFriendship(userId, mActivity);
					} catch (NoUserIdException e) {
						Utils.showInfoDialog(e.getMessage(), mActivity);
					}
					return;
				}
			}
		}
	 }
	
	 /**
	  * Runs the VIP purchase off the main thread while the activity shows its refresh state.
	  * doInBackground looks up the like_vk_add_vip_friend product. If it exists, it calls
	  * consumePurchases, waits 1.5 seconds, then calls buySku with the sku, the user id and 1004.
	  * With no product it buys nothing. The result is always 0.
	  */
	 public class MyAsyncTask extends AsyncTask<String, Void, Integer> {

			@Override
			protected void onPreExecute() {
		        mActivity.setRefreshing(true);
				super.onPreExecute();
			}
		 
		  protected Integer doInBackground(String... id) {
			  	Product p = mActivity.getAvailableInAppProduct("like_vk_add_vip_friend");
				if (p != null) {
					mActivity.consumePurchases();
					try {Thread.sleep(1500L);} catch (InterruptedException e) {e.printStackTrace();}
					mActivity.buySku(p.sku, id[0], 1004);
				}
		    return 0;
		  }

		  @Override
		  protected void onPostExecute(Integer result) {
				mActivity.setRefreshing(false);
			  super.onPostExecute(result);
		  }
		}

	final void clickSearch() {
		Utils.hideKeyboard(searchText);
		final String search = searchText.getText().toString()
				.trim();

		if (search.length() != 0) {
			if (Patterns.WEB_URL.matcher(search).matches()) {

				String searchRq = search;
				if (search.indexOf("http://") == -1
						&& search.indexOf("https://") == -1) {
					searchRq = "http://" + search;
				}
				webView.loadUrl(searchRq);
			} else {
				Toast.makeText(mActivity, R.string.message_enter_correct_url,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(mActivity, R.string.message_enter_url,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void dataWasUpdated(final RefreshObject object, final Object... data) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// A lookup that found a user continues with addUser, using the flag stored when
				// the button was pressed. Null data means no such user was found.
				if (RqTypeEnum.RQ_GET_USER_INFO_SEARCH_BY_NAME == object.rqType) {
					if (data[0] != null) {
						addUser(String.valueOf(((VkUser)data[0]).getId()), vipClicked);
					} else {
						Utils.showInfoDialog(R.string.incorrect_group, mActivity);
					}
					
				} else if (RqTypeEnum.RQ_SERV_ADD_ITEM_SUCCESS == object.rqType) {
					Toast.makeText(mActivity, R.string.successfully_add, Toast.LENGTH_LONG).show();
					// Each success and error branch sets forceFinishFragment before calling the
					// activity's back press, so onBackPressed(boolean) returns false instead of
					// closing the help overlay or going back in the web history.
					forceFinishFragment = true;
					mActivity.onBackPressed();
				} else if (RqTypeEnum.RQ_SERV_ADD_ITEM_VIP_SUCCESS == object.rqType) {
					Toast.makeText(mActivity, R.string.successfully_up, Toast.LENGTH_LONG).show();
					forceFinishFragment = true;
					mActivity.onBackPressed();
					// A finished VIP add clears both paid-item markers; addUser set the first one
					// before the purchase.
					SharedPrefUtils.savePreferenceString("LastStartedPaidItemId", null, mActivity);
					SharedPrefUtils.savePreferenceString("LastFinishedPaidItemId", null, mActivity);
				} else if (RqTypeEnum.RQ_SERV_UP_ITEM_SUCCESS == object.rqType) {
					Toast.makeText(mActivity, R.string.successfully_up, Toast.LENGTH_LONG).show();
					forceFinishFragment = true;
					mActivity.onBackPressed();
				} else if (RqTypeEnum.RQ_SERV_ADD_ITEM_ERROR == object.rqType) {
					Toast.makeText(mActivity, R.string.error_rq_server, Toast.LENGTH_LONG).show();
					forceFinishFragment = true;
					mActivity.onBackPressed();
				} else if (RqTypeEnum.RQ_SERV_ADD_ITEM_VIP_ERROR == object.rqType) {
					Toast.makeText(mActivity, R.string.error_rq_server, Toast.LENGTH_LONG).show();
					forceFinishFragment = true;
					mActivity.onBackPressed();
				} else if (RqTypeEnum.RQ_SERV_UP_ITEM_ERROR == object.rqType) {
					Toast.makeText(mActivity, R.string.error_rq_server, Toast.LENGTH_LONG).show();
					forceFinishFragment = true;
					mActivity.onBackPressed();
				} else if (RqTypeEnum.RQ_SERV_ADD_ITEM_ALREADY_REGISTRED == object.rqType) {
					// Here data[0] holds the id as a String. Confirming the dialog tries an up
					// under the same 10-point rule and fixed-id exemption as addUser.
					final String userId = (String)data[0];
					Utils.showQuestionDialog(R.string.ask_add_again_for_money, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mActivity.getUserSigned().getPoints() < 10 && mActivity.getUserSigned().getId() != 183980681){
								Utils.showInfoDialog(R.string.dont_have_enough_money_for_up, mActivity);
								return;
							} else {
								try {
									ServerHelperNew.upUserForFriendship(userId, mActivity);
								} catch (NoUserIdException e) {
									Utils.showInfoDialog(e.getMessage(), mActivity);
								}
								return;
							}
						}
					}, mActivity);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreateView, so updates stop reaching this fragment once
		// it is destroyed.
		UpdaterData.getInstance().removeUpdateVkDataInteface(this);
		super.onDestroy();
	}

	@Override
	public void setRefreshing(boolean isRefreshing) {
		super.setRefreshing(isRefreshing);
		if (isRefreshing) {
			searchView.setVisibility(View.INVISIBLE);
			progressView.setVisibility(View.VISIBLE);
		} else {
			searchView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Back first closes the help overlay, then steps back through web history, and otherwise
	 * returns false. Once forceFinishFragment is set, or when forceFinish is true, it always returns
	 * false.
	 */
	public boolean onBackPressed(boolean forceFinish) {
		if (!forceFinishFragment){
			if (!forceFinish){
				if (help10.getVisibility() == View.VISIBLE){
					hideHelp10();
					return true;
				}
				if (webView.canGoBack()) {
					webView.goBack();
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void updateMenu(Menu menu, ActionBar actionBar, View rootView) {
		super.updateMenu(menu, actionBar, rootView);
		// Assigns the search bar views that onCreateView and setRefreshing rely on, and makes the
		// bar visible for this fragment.
		View searchBarView = rootView.findViewById(R.id.fragment_main_searchbar);
		searchBarView.setVisibility(View.VISIBLE);
		searchView = searchBarView
				.findViewById(R.id.search_icon);
		searchText = (EditText) searchBarView
				.findViewById(R.id.search_txt_url);
		progressView = searchBarView.findViewById(R.id.progress_add_user_fragment);
	}
}
