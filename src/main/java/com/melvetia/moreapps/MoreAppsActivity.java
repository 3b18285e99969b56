/*
 * Hosts the other-apps list: reads the current app's id from the launching intent and puts a
 * MoreAppsFragment built from it into fragment_container, where replaceToFragment can later swap
 * in any fragment.
 */
package com.melvetia.moreapps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class MoreAppsActivity extends FragmentActivity {

    public static final String KEY_CURRENT_APP_ID = "KEY_CURRENT_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);
        Intent intent = getIntent();
        // A missing extra gives 0, equal to APP_ID_DEF, which matches no listed app, so every
        // entry is shown.
        int appId = intent.getIntExtra(KEY_CURRENT_APP_ID, 0);
        replaceToFragment(MoreAppsFragment.getInstance(appId));
    }

    public void replaceToFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        // This call lets the commit go ahead even after the activity's state has been saved, where
        // a plain commit would throw.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
