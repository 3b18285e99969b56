/*
 * Hosts the app's screens: drawer entries open as fragments in content_frame, and action-bar
 * clicks, the add button, menu preparation and back presses are passed to the shown MyFragment.
 * The signed-in user kept here is read by ServerHelper and ServerHelperNew before they send
 * anything. The activity registers with UpdaterData in onCreate and unregisters in onDestroy, so
 * dataWasUpdated can refresh the drawer while it lives. Purchases go through PlayBilling: buySku
 * buys, stores the order in preferences and then asks ServerHelperNew.addVipItem to make the item
 * VIP.
 */
package com.melvetia.like.vk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvetia.like.vk.adapters.MenuAdapter;
import com.melvetia.like.vk.content.VkUser;
import com.melvetia.like.vk.fragments.AddGroupFragment;
import com.melvetia.like.vk.fragments.AddLikeFragment;
import com.melvetia.like.vk.fragments.AddRepostFragment;
import com.melvetia.like.vk.fragments.AddUserFragment;
import com.melvetia.like.vk.fragments.MainItemsFragment;
import com.melvetia.like.vk.fragments.MenuFragment;
import com.melvetia.like.vk.fragments.MyFragment;
import com.melvetia.like.vk.loader.RefreshObject;
import com.melvetia.like.vk.loader.RqTypeEnum;
import com.melvetia.like.vk.loader.VkDataHelper;
import com.melvetia.like.vk.server.NoUserIdException;
import com.melvetia.like.vk.server.ServerHelperNew;
import com.melvetia.moreapps.MoreAppsActivity;
import com.melvetia.moreapps.MoreAppsFragment;
import com.melvetia.vk.ItemType;
import com.melvetia.vk.messages.domain.GoogleInAppCredentials;

import stubs.billing.PlayBilling;

/**
 * The app's only screen: a drawer with MenuAdapter's entries, the shown fragment in content_frame,
 * a custom action-bar view that each fragment fills in its updateMenu, and the add button.
 */
public class LikeVKActivity extends AppCompatActivity implements View.OnClickListener, UpdateDataInteface {

    public static String[] sMyScope = new String[]{"friends", "wall", "groups", "photos", "video"};

    /**
     * Null means nobody is signed in: ServerHelperNew then throws NoUserIdException and
     * ServerHelper sends nothing; logout in onClick sets it back to null.
     */
    private VkUser userSigned = null;
    /**
     * Only read and written through the accessors below; logout resets it to false.
     */
    private boolean wasLoginRq = false;
    /**
     * Stays null until the framework calls onCreateOptionsMenu.
     */
    private Menu menu = null;
    /**
     * Replaced on every renewCustomViewActionBar call, so a view fetched earlier through
     * getCustomViewActionBar may no longer be the one shown.
     */
    private View customViewActionBar;
    private ImageView btnAdd;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private MenuAdapter menuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below and before the support action
        // bar is used.
        setContentView(R.layout.activity_like_vk);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // The home button becomes the drawer toggle that onOptionsItemSelected handles.
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Gives the action bar its custom view before any fragment is shown.
        renewCustomViewActionBar();

        btnAdd = (ImageView) findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        menuAdapter = new MenuAdapter(this);
        drawerList.setAdapter(menuAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's MenuObject names the fragment class to open.
                openMenuEntry(menuAdapter.getItem(position));
            }
        });

        // Must stay paired with the removal in onDestroy, or the registry keeps this activity
        // after it is gone.
        UpdaterData.getInstance().addUpdateVkDataInteface(this);
        // MenuFragment is shown without a back-stack entry, so pressing back on it falls through
        // to super.onBackPressed and leaves the activity.
        showFragment(MenuFragment.newInstance(), false);
        VkDataHelper.getInstance(this).startVkApi();

        // When the TERMS_ACCEPTED preference reads false, accepting the dialog stores true and
        // declining finishes the activity.
        if (!SharedPrefUtils.getPreferenceBoolean(SharedPrefUtils.TERMS_ACCEPTED, this)) {
            Utils.showStartInfoDialog(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPrefUtils.savePreferenceBoolean(SharedPrefUtils.TERMS_ACCEPTED, true, LikeVKActivity.this);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            }, this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so no refresh event reaches the activity while it is being
        // torn down.
        UpdaterData.getInstance().removeUpdateVkDataInteface(this);
        super.onDestroy();
    }

    public VkUser getUserSigned() {
        return userSigned;
    }

    public void setUserSigned(VkUser userSigned) {
        this.userSigned = userSigned;
    }

    public boolean isWasLoginRq() {
        return wasLoginRq;
    }

    public void setWasLoginRq(boolean wasLoginRq) {
        this.wasLoginRq = wasLoginRq;
    }

    public Menu getMenu() {
        return menu;
    }

    public View getCustomViewActionBar() {
        return customViewActionBar;
    }

    public ImageView getBtnAdd() {
        return btnAdd;
    }

    /**
     * Ignored when content_frame holds no MyFragment.
     */
    public void setRefreshing(boolean refreshing) {
        MyFragment fragment = getShownFragment();
        if (fragment != null) {
            fragment.setRefreshing(refreshing);
        }
    }

    /**
     * Opens an add screen on top of the shown list; back returns to the list.
     */
    public void replaceToFragment(MyFragment fragment) {
        showFragment(fragment, true);
    }

    /**
     * Every fragment gets a fresh action-bar view, with all the sub-layouts hidden, before its
     * updateMenu runs.
     */
    private void showFragment(MyFragment fragment, boolean addToBackStack) {
        renewCustomViewActionBar();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Lets the switch go through even after the state has been saved, at the cost that it can
        // be lost if that saved state is later restored.
        transaction.commitAllowingStateLoss();
    }

    private void openMenuEntry(MenuAdapter.MenuObject entry) {
        MyFragment fragment;
        try {
            // Needs a public no-argument constructor; the cast sits inside the try, so a class
            // that is not a MyFragment is logged like any other failure and the drawer stays open.
            fragment = (MyFragment) entry.fragmentClass.newInstance();
        } catch (Exception e) {
            LogUtils.logE(e);
            return;
        }
        // Clears every back-stack entry so the chosen entry becomes the root and back cannot
        // return to an add screen of the previous entry.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(fragment, false);
        drawerLayout.closeDrawer(drawerList);
    }

    private void renewCustomViewActionBar() {
        // Inflated without a parent, so the size is given explicitly through
        // ActionBar.LayoutParams.
        customViewActionBar = getLayoutInflater().inflate(R.layout.action_bar_custom, null);
        getSupportActionBar().setCustomView(customViewActionBar, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A new view has no listeners, so these four ids are wired to onClick each time; onClick
        // passes their clicks on to the shown fragment.
        int[] forwardedIds = {R.id.menu_help, R.id.menu_logout, R.id.search_help_icon, R.id.help10_show};
        for (int id : forwardedIds) {
            customViewActionBar.findViewById(id).setOnClickListener(this);
        }
    }

    private MyFragment getShownFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Null when content_frame is empty or holds a fragment that is not a MyFragment.
        return fragment instanceof MyFragment ? (MyFragment) fragment : null;
    }

    @Override
    public void onClick(View v) {
        MyFragment fragment = getShownFragment();
        // With no MyFragment shown, every click is dropped, logout included.
        if (fragment == null) {
            return;
        }
        if (R.id.btn_add == v.getId()) {
            // The add button goes only to onBtnAddClick, never to the fragment's own onClick.
            fragment.onBtnAddClick();
            return;
        }
        if (fragment instanceof View.OnClickListener) {
            ((View.OnClickListener) fragment).onClick(v);
        }
        // The fragment has already handled logout above while the user was still set; only then is
        // the user cleared and the drawer header redrawn.
        if (R.id.menu_logout == v.getId()) {
            userSigned = null;
            wasLoginRq = false;
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press before any fragment sees it.
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
            return;
        }
        MyFragment fragment = getShownFragment();
        boolean handled = false;
        // The shown fragment may consume back; the add fragments are called with false, and any
        // other type never gets the chance.
        if (fragment instanceof MainItemsFragment) {
            handled = ((MainItemsFragment) fragment).onBackPressed();
        } else if (fragment instanceof AddGroupFragment) {
            handled = ((AddGroupFragment) fragment).onBackPressed(false);
        } else if (fragment instanceof AddLikeFragment) {
            handled = ((AddLikeFragment) fragment).onBackPressed(false);
        } else if (fragment instanceof AddRepostFragment) {
            handled = ((AddRepostFragment) fragment).onBackPressed(false);
        } else if (fragment instanceof AddUserFragment) {
            handled = ((AddUserFragment) fragment).onBackPressed(false);
        }
        if (handled) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Renewed as in showFragment, so the fragment that comes back fills an empty
            // action-bar view.
            renewCustomViewActionBar();
            getSupportFragmentManager().popBackStack();
        } else {
            // Nothing left on the back stack: the default behaviour leaves the activity.
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MyFragment fragment = getShownFragment();
        if (fragment != null) {
            // Each time the menu is prepared, the shown fragment sets up the menu, the action bar
            // and the custom view.
            fragment.updateMenu(menu, getSupportActionBar(), customViewActionBar);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer rather than navigating up.
        if (android.R.id.home == item.getItemId()) {
            if (drawerLayout.isDrawerOpen(drawerList)) {
                drawerLayout.closeDrawer(drawerList);
            } else {
                drawerLayout.openDrawer(drawerList);
            }
            return true;
        } else if (R.id.action_more_apps == item.getItemId()) {
            Intent intent = new Intent(this, MoreAppsActivity.class);
            // Passes this app's id so the more-apps screen knows which app opened it.
            intent.putExtra(MoreAppsActivity.KEY_CURRENT_APP_ID, MoreAppsFragment.APP_ID_CHEAT_VK);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void dataWasUpdated(RefreshObject refreshObject, Object... param) {
        // The drawer's header row shows the signed user's name and coins.
        if (RqTypeEnum.RQ_GET_USER_INFO == refreshObject.rqType
                || RqTypeEnum.RQ_SERV_GET_USER_STATS_SUCCESS == refreshObject.rqType) {
            // Every other event is ignored here.
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The product as the billing service describes it, or null when it offers no such product.
     */
    public Product getAvailableInAppProduct(String sku) {
        // Fields are copied as the billing service gives them; no price formatting happens here.
        PlayBilling.ProductDetails details = PlayBilling.getProductDetails(sku);
        if (details == null) {
            return null;
        }
        Product product = new Product();
        product.name = details.title;
        product.description = details.description;
        product.sku = details.sku;
        product.price = details.price;
        return product;
    }

    public void consumePurchases() {
        // Consumes every purchase that getPurchases returns, one call each.
        for (PlayBilling.Purchase purchase : PlayBilling.getPurchases()) {
            PlayBilling.consume(purchase);
        }
    }

    /**
     * Called off the UI thread. An unpaid purchase only tells the user that nothing was bought; a
     * paid one is saved and its item sent to the server as VIP.
     */
    public void buySku(String sku, final Object itemId, final int requestCode) {
        // The purchase call itself runs on the caller's thread; only the result handling moves to
        // the UI thread, where the dialogs are shown.
        final PlayBilling.Purchase purchase = PlayBilling.purchase(sku);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    Utils.showInfoDialog(R.string.purchase_not_paid, LikeVKActivity.this);
                    return;
                }
                // Any object is accepted as the id; String.valueOf turns an Integer 42 into "42".
                String id = String.valueOf(itemId);
                // Stored before the server call, so the order stays saved even if addVipItem
                // throws or its request fails.
                SharedPrefUtils.savePreferenceString(SharedPrefUtils.LAST_FINISHED_PAID_ITEM_ID, id, LikeVKActivity.this);
                SharedPrefUtils.savePreferenceString(SharedPrefUtils.LAST_FINISHED_PAID_SKU, purchase.sku, LikeVKActivity.this);
                SharedPrefUtils.savePreferenceString(SharedPrefUtils.LAST_FINISHED_PAID_ORDER_ID, purchase.orderId, LikeVKActivity.this);
                SharedPrefUtils.savePreferenceString(SharedPrefUtils.LAST_FINISHED_PAID_TOKEN, purchase.token, LikeVKActivity.this);

                GoogleInAppCredentials credentials = new GoogleInAppCredentials();
                credentials.sku = purchase.sku;
                credentials.orderId = purchase.orderId;
                credentials.token = purchase.token;
                try {
                    // Example: requestCode 1002 gives VK_POST; a code outside 1001 to 1003 falls
                    // to VK_FRIEND.
                    ServerHelperNew.addVipItem(getItemTypeByRequestCode(requestCode), id, credentials, LikeVKActivity.this);
                } catch (NoUserIdException e) {
                    // Nobody signed in: only the exception's message is shown, and the stored
                    // purchase is kept.
                    Utils.showInfoDialog(e.getMessage(), LikeVKActivity.this);
                }
            }
        });
    }

    private static ItemType getItemTypeByRequestCode(int requestCode) {
        switch (requestCode) {
            case 1001:
                return ItemType.VK_GROUP;
            case 1002:
                return ItemType.VK_POST;
            case 1003:
                return ItemType.VK_LIKE;
            default:
                return ItemType.VK_FRIEND;
        }
    }
}
