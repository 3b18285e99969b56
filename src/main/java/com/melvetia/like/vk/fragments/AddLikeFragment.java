/*
 * Lets the user browse vk.com in an embedded WebView, pull a wall, video or photo item id out of
 * the current address, and submit it for likes, either for points or as a paid purchase. The
 * address field, search button and progress bar live in the action bar's custom title and are
 * bound in updateMenu, while onCreateView wires up the page, the URL listener and the help
 * overlay. A free request goes to ServerHelperNew.addLike or upLike, depending on whether the id
 * is already in the user's registered or upped likes. A paid request runs MyAsyncTask to start an
 * in-app purchase. Server results come back through dataWasUpdated, which is registered with
 * UpdaterData in onCreateView and removed in onDestroy, and most of them show a toast and close
 * the fragment.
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
import com.melvetia.like.vk.loader.RqTypeItemType;
import com.melvetia.like.vk.server.NoUserIdException;
import com.melvetia.like.vk.server.ServerHelperNew;

import java.util.ArrayList;
import java.util.List;

public class AddLikeFragment extends MyFragment implements View.OnClickListener, UpdateDataInteface {

    private MyWebView webView;
    private View progressView;
    EditText searchText;
    private View searchView;
    private View help8;
    /**
     * Set just before the fragment closes itself after a server result, so onBackPressed(boolean)
     * returns false at once instead of hiding the help overlay or stepping back in web history.
     */
    boolean forceFinishFragment = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.frag_add_like, null);

        invalidateOptionsMenu();

        view.findViewById(R.id.add_like_btn).setOnClickListener(this);
        view.findViewById(R.id.add_like_vip_btn).setOnClickListener(this);

        // searchView and searchText are assigned only in updateMenu, so updateMenu must have run
        // before this point.
        searchView.setOnClickListener(this);

        webView = (MyWebView) view.findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);

        // Each URL the page moves to is copied into the address field, so the add buttons, which
        // read that field, act on the page shown unless the user edits the text.
        webView.setOnUrlChangedListener(new OnUrlChangedListener() {
            @Override
            public void onUrlChangedListener(String url) {
                searchText.setText(url);
                updateAddBtn(url);
            }
        });

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Overview mode, a wide viewport and the small initial scale make pages open zoomed out,
        // and the built-in zoom lets the user enlarge them.
        webView.setInitialScale(1);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mActivity != null) {
                    Toast.makeText(mActivity, "onReceivedError " + description + " " + failingUrl, Toast.LENGTH_SHORT).show();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The start and finish callbacks swap the search button for the progress bar while
                // a page loads.
                setRefreshing(true);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setRefreshing(false);
                super.onPageFinished(view, url);
            }
        });
        // Registered here and removed in onDestroy, so server results reach dataWasUpdated for as
        // long as the fragment lives.
        UpdaterData.getInstance().addUpdateVkDataInteface(this);
        webView.loadUrl(HELP_URL);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    clickSearch();
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs after the search.
                return false;
            }
        });

        help8 = view.findViewById(R.id.help_8);
        // The help overlay shows on first use and keeps showing until hideHelp8 stores the flag.
        if(!SharedPrefUtils.getPreferenceBoolean(SharedPrefUtils.HELP8_WAS_SHOWN, mActivity)) {
            help8.setVisibility(View.VISIBLE);
        }
        help8.setOnClickListener(this);

        return view;
    }

    /**
     * Hides the overlay and records it as seen. The help icon in onClick can reopen it without
     * clearing the flag.
     */
    private void hideHelp8() {
        help8.setVisibility(View.GONE);
        SharedPrefUtils.savePreferenceBoolean(SharedPrefUtils.HELP8_WAS_SHOWN, true, mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MainFragment", "onResume");
    }

    @Override
    public void onClick(View v) {
        if(R.id.btnSearch == v.getId()) {
            clickSearch();
        } else if(R.id.help_8 == v.getId()) {
            hideHelp8();
        } else if(R.id.search_help_icon == v.getId()) {
            help8.setVisibility(View.VISIBLE);
        } else if(R.id.add_like_btn == v.getId()) {
            // Both add buttons parse whatever text is in the address field, not the WebView's own
            // URL.
            clickAddLike(searchText.getText().toString(), false);
        } else if(R.id.add_like_vip_btn == v.getId()) {
            clickAddLike(searchText.getText().toString(), true);
        }
    }

    final void updateAddBtn(String url) {
        // A fresh exclusion list is passed because getProcessedText adds to the list it is given.
        String id = getProcessedText(url, new ArrayList<Integer>());
        if(id != null && !Utils.isArrayContainsString(mActivity.getUserSigned().getRepostsRegistered(), id)) {
            if(Utils.isArrayContainsString(mActivity.getUserSigned().getRepostsUpped(), id)) {
            }
        }
    }

    // Extracts a wall/video/photo item id from a VK link; start positions in list are skipped.
    private static String getProcessedText(String text, List<Integer> list) {

        int httpId = text.indexOf("vk.com");
        int wallId = -1;
        // Each loop walks the keyword's occurrences from left to right and stops at the first one
        // whose start is in list. The index kept is therefore the last occurrence before any
        // excluded one, or -1 if there is none.
        for (int cPos = 0; text.indexOf("wall", cPos) != -1 && !list.contains(text.indexOf("wall", cPos)); cPos = wallId + 1) {
            wallId = text.indexOf("wall", cPos);
        }
        int videoId = -1;
        for (int cPos = 0; text.indexOf("video", cPos) != -1 && !list.contains(text.indexOf("video", cPos)); cPos = videoId + 1) {
            videoId = text.indexOf("video", cPos);
        }
        int photoId = -1;
        for (int cPos = 0; text.indexOf("photo", cPos) != -1 && !list.contains(text.indexOf("photo", cPos)); cPos = photoId + 1) {
            photoId = text.indexOf("photo", cPos);
        }
        int itemIndex;
        int keywordLength = 4;
        // video wins over photo, and photo over wall. The keyword length lets the scan start right
        // after the keyword.
        if (videoId != -1) {
            itemIndex = videoId;
            keywordLength = 5;
        } else if (photoId != -1) {
            itemIndex = photoId;
            keywordLength = 5;
        } else {
            itemIndex = wallId;
        }
        // The keyword must come after "vk.com" and not at index 0; text without "vk.com" is
        // refused.
        if (itemIndex > 0 && httpId != -1 && httpId < itemIndex) {
            int lastNumber = -1;
            // lastNumber ends on the last character of the unbroken run of digits, '-' and '_'
            // that follows the keyword, and stays -1 if that run is empty.
            for (int i = itemIndex + keywordLength; i < text.length(); i++) {
                char ch = text.charAt(i);
                if (Character.isDigit(ch) || ch == '-' || ch == '_') {
                    //continue
                } else {
                    break;
                }
                lastNumber = i;
            }
            if (lastNumber != -1 && lastNumber > itemIndex && itemIndex < text.indexOf("_", itemIndex) && text.indexOf("_", itemIndex) < lastNumber) {
                return text.substring(itemIndex, lastNumber + 1);
            } else {
                if (itemIndex != -1) {
                    list.add(itemIndex);
                    return getProcessedText(text, list);
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    private void clickAddLike(final String url, final boolean pay) {
        String id = getProcessedText(url, new ArrayList<Integer>());
        // Text with no parsable id shows the repost-only notice and sends nothing.
        if(id != null) {
            addLike(id, pay);
        } else {
            Utils.showInfoDialog(R.string.only_with_repost, mActivity);
        }
    }

    private void addLike(final String id, final boolean pay) {
        if(pay) {
            // The paid path stores the id under LastStartedPaidItemId before starting the purchase
            // task, and dataWasUpdated clears it on a paid success. Posting defers both steps to a
            // later turn of the current thread's message queue.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    SharedPrefUtils.savePreferenceString("LastStartedPaidItemId", id, mActivity);
                    new MyAsyncTask(AddLikeFragment.this).execute(id);
                }
            });
        } else {
            VkUser user = mActivity.getUserSigned();
            // A new like is added for at least 1 point. A like already registered or upped is
            // raised instead, which needs 10 points. User id 183980681 skips both point checks.
            if(!Utils.isArrayContainsString(user.getLikesRegistered(), id) && !Utils.isArrayContainsString(user.getLikesUpped(), id)) {
                //add
                if(user.getPoints() < 1 && user.getId() != 183980681) {
                    Utils.showInfoDialog(R.string.you_dont_have_enought_points_up, mActivity);
                } else {
                    try {
                        ServerHelperNew.addLike(id, mActivity);
                    } catch (NoUserIdException e) {
                        Utils.showInfoDialog(e.getMessage(), mActivity);
                    }
                }
            } else {
                //up
                if(user.getPoints() < 10 && user.getId() != 183980681) {
                    Utils.showInfoDialog(R.string.you_dont_have_enought_points_up, mActivity);
                } else {
                    try {
                        ServerHelperNew.upLike(id, mActivity);
                    } catch (NoUserIdException e) {
                        Utils.showInfoDialog(e.getMessage(), mActivity);
                    }
                }
            }
        }
    }

    /**
     * Holds the fragment for the task's whole life and uses its mActivity both in the UI-thread
     * callbacks and on the background thread.
     */
    public static class MyAsyncTask extends AsyncTask<String, Void, Integer> {
        final AddLikeFragment fragment;

        public MyAsyncTask(final AddLikeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void onPreExecute() {
            fragment.mActivity.setRefreshing(true);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Without the product nothing is bought and the task just ends. The result is always 0
            // and is never read.
            final Product product = fragment.mActivity.getAvailableInAppProduct("like_vk_add_vip_like");
            if(product != null) {
                // Purchases are consumed, then 1.5 s pass, and only then does buySku start the
                // purchase with the item id and the code 1003.
                fragment.mActivity.consumePurchases();
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                fragment.mActivity.buySku(product.sku, params[0], 1003);
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            fragment.mActivity.setRefreshing(false);
            super.onPostExecute(result);
        }
    }

    final void clickSearch() {
        Utils.hideKeyboard(searchText);
        String url = searchText.getText().toString().trim();
        // Empty text gets a short toast and text that Patterns.WEB_URL rejects gets a long one;
        // nothing loads in either case.
        if(url.length() == 0) {
            Toast.makeText(mActivity, R.string.search_string_is_empty, Toast.LENGTH_SHORT).show();
        } else if(!Patterns.WEB_URL.matcher(url).matches()) {
            Toast.makeText(mActivity, R.string.invalid_url, Toast.LENGTH_LONG).show();
        } else {
            if (url.indexOf("http://") == -1 && url.indexOf("https://") == -1) {
                url = "http://" + url;
            }
            webView.loadUrl(url);
        }
    }

    @Override
    public void dataWasUpdated(final RefreshObject object, final Object... objects) {
        // Handling is moved to the UI thread because every branch shows a toast or a dialog.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (RqTypeEnum.RQ_SERV_ADD_ITEM_SUCCESS == object.rqType) {
                    Toast.makeText(mActivity, R.string.like_was_added_success, Toast.LENGTH_LONG).show();
                    // Each success and error branch sets forceFinishFragment before onBackPressed,
                    // so onBackPressed(boolean) will not keep the fragment open for help or web
                    // history.
                    forceFinishFragment = true;
                    mActivity.onBackPressed();
                } else if (RqTypeEnum.RQ_SERV_ADD_ITEM_VIP_SUCCESS == object.rqType) {
                    Toast.makeText(mActivity, R.string.paid_like_was_added_success, Toast.LENGTH_LONG).show();
                    forceFinishFragment = true;
                    mActivity.onBackPressed();
                    // Only the paid success clears both stored paid item ids.
                    SharedPrefUtils.savePreferenceString("LastStartedPaidItemId", null, mActivity);
                    SharedPrefUtils.savePreferenceString("LastFinishedPaidItemId", null, mActivity);
                } else if (RqTypeEnum.RQ_SERV_UP_ITEM_SUCCESS == object.rqType) {
                    Toast.makeText(mActivity, R.string.paid_like_was_added_success, Toast.LENGTH_LONG).show();
                    forceFinishFragment = true;
                    mActivity.onBackPressed();
                } else if (RqTypeEnum.RQ_SERV_ADD_ITEM_ERROR == object.rqType) {
                    Toast.makeText(mActivity, R.string.error_can_nota_add_data, Toast.LENGTH_LONG).show();
                    forceFinishFragment = true;
                    mActivity.onBackPressed();
                } else if (RqTypeEnum.RQ_SERV_ADD_ITEM_VIP_ERROR == object.rqType) {
                    Toast.makeText(mActivity, R.string.error_can_nota_add_data, Toast.LENGTH_LONG).show();
                    forceFinishFragment = true;
                    mActivity.onBackPressed();
                } else if (RqTypeEnum.RQ_SERV_UP_ITEM_ERROR == object.rqType) {
                    Toast.makeText(mActivity, R.string.error_can_nota_add_data, Toast.LENGTH_LONG).show();
                    forceFinishFragment = true;
                    mActivity.onBackPressed();
                } else if (RqTypeEnum.RQ_SERV_ADD_ITEM_ALREADY_REGISTRED == object.rqType) {
                    // An already-registered like does not close the fragment. Instead, the user is
                    // asked whether to up the item, under the same 10-point rule as addLike, and
                    // objects[0] must be the item id as a String.
                    if (RqTypeItemType.LIKE == object.rqItemType) {
                        final String id = (String) objects[0];
                        Utils.showQuestionDialog(R.string.was_sent_for_add,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(mActivity.getUserSigned().getPoints() < 10 && mActivity.getUserSigned().getId() != 183980681) {
                                            Utils.showInfoDialog(R.string.you_dont_have_enought_points_up, mActivity);
                                        } else {
                                            try {
                                                ServerHelperNew.upLike(id, mActivity);
                                            } catch (NoUserIdException e) {
                                                Utils.showInfoDialog(e.getMessage(), mActivity);
                                            }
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
        // Pairs with the registration in onCreateView, so no results are delivered after
        // destruction.
        UpdaterData.getInstance().removeUpdateVkDataInteface(this);
        super.onDestroy();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // Also driven by the WebView's page start and finish callbacks; the search button and the
        // progress bar are never visible together.
        if(refreshing) {
            searchView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true when it consumed the back press. The checks run in order: a forced finish wins,
     * then an open help overlay is closed, then web history is stepped back, and with none of
     * these it returns false.
     */
    public boolean onBackPressed(boolean forceFinish) {
        if(forceFinishFragment || forceFinish) {
            return false;
        }
        if(help8.getVisibility() == View.VISIBLE) {
            hideHelp8();
            return true;
        }
        if(webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * The first page loaded in onCreateView.
     */
    private static final String HELP_URL = "http://vk.com";

    @Override
    public void updateMenu(Menu menu, ActionBar bar, View customTitleView) {
        super.updateMenu(menu, bar, customTitleView);
        // This is the only place searchView, searchText and progressView are assigned. They come
        // from the shared custom title, whose search layout is made visible here.
        View searchLayout = customTitleView.findViewById(R.id.paypal_processing_title_layout);
        searchLayout.setVisibility(View.VISIBLE);
        searchView = searchLayout.findViewById(R.id.btnSearch);
        searchText = (EditText) searchLayout.findViewById(R.id.etSearch);
        progressView = searchLayout.findViewById(R.id.processing_progresbar);
    }

    @Override
    public boolean isShowAddBtn() {
        // This screen hides the shared add button, and isTitleVisible below hides the title as
        // well.
        return false;
    }

    @Override
    protected boolean isTitleVisible() {
        return false;
    }
}
