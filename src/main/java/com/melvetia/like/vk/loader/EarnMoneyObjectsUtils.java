package com.melvetia.like.vk.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melvetia.like.vk.R;
import com.melvetia.like.vk.content.EarnMoneyObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the list of partner apps whose installation earns a bonus, each marked by whether it is
 * already installed.
 */
public class EarnMoneyObjectsUtils {

	public static List getEarnMoneyObjects(Context context) {
		List earnMoneyObjects = new ArrayList();
		EarnMoneyObject earnMoneyObject = null;
		EarnMoneyObject earnMoneyObject2 = null;

		List packageNames = new ArrayList();
		PackageManager packageManager = context.getPackageManager();
		try {
			// Some devices throw from getInstalledApplications, so the package list is read as
			// PackageInfo instead.
			List<ApplicationInfo> packages = packageManager
					.getInstalledApplications(0);
			for (ApplicationInfo packageInfo : packages) {
				packageNames.add(packageInfo.packageName);
			}
		} catch (Exception e) {
			List<PackageInfo> packages = packageManager.getInstalledPackages(0);
			for (PackageInfo packageInfo : packages) {
				packageNames.add(packageInfo.packageName);
			}
		}

		earnMoneyObject = new EarnMoneyObject();
		earnMoneyObject.appIcon = R.drawable.ic_4_u;
		earnMoneyObject.googleAppId = context
				.getString(R.string.google_app_like);
		earnMoneyObject.name = context.getString(R.string.subscribe_for_4u);
		// isExecuted means the package named by the string resource is installed right now.
		earnMoneyObject.isExecuted = appIsInstalled(packageNames,
				earnMoneyObject.googleAppId, context);

		earnMoneyObject2 = new EarnMoneyObject();
		earnMoneyObject2.appIcon = R.drawable.ic_auto_liker_vk;
		earnMoneyObject2.googleAppId = context
				.getString(R.string.app_id_auto_liker_vk);
		earnMoneyObject2.name = context
				.getString(R.string.subscribe_for_auto_liker_vk);
		earnMoneyObject2.isExecuted = appIsInstalled(packageNames,
				earnMoneyObject2.googleAppId, context);

		EarnMoneyObject earnMoneyObject21 = new EarnMoneyObject();
		earnMoneyObject21.appIcon = R.drawable.ic_auto_lick_liker;
		earnMoneyObject21.googleAppId = context
				.getString(R.string.google_app_auto_lick_like);
		earnMoneyObject21.name = context
				.getString(R.string.subscribe_for_auto_lick_like);
		earnMoneyObject21.isExecuted = appIsInstalled(packageNames,
				earnMoneyObject21.googleAppId, context);

		EarnMoneyObject earnMoneyObject22 = new EarnMoneyObject();
		earnMoneyObject22.appIcon = R.drawable.ic_analizer_increase;
		earnMoneyObject22.googleAppId = context
				.getString(R.string.google_app_analizer_increase_vk);
		earnMoneyObject22.name = context
				.getString(R.string.subscribe_for_analizer_increase_vk);
		earnMoneyObject22.isExecuted = appIsInstalled(packageNames,
				earnMoneyObject22.googleAppId, context);
		
		EarnMoneyObject earnMoneyObject23 = new EarnMoneyObject();
		earnMoneyObject23.appIcon = R.drawable.ic_favorites_tapki;
		earnMoneyObject23.googleAppId = context
				.getString(R.string.google_app_favorite_tapki_vk);
		earnMoneyObject23.name = context
				.getString(R.string.subscribe_for_favorite_tapki_vk);
		earnMoneyObject23.isExecuted = appIsInstalled(packageNames,
				earnMoneyObject23.googleAppId, context);
		
		EarnMoneyObject earnMoneyObject24 = new EarnMoneyObject();
		earnMoneyObject24.appIcon = R.drawable.ic_live_fake;
		earnMoneyObject24.googleAppId = context
				.getString(R.string.google_app_live_fake_vk);
		earnMoneyObject24.name = context
				.getString(R.string.subscribe_for_live_fake_vk);
		earnMoneyObject24.isExecuted = appIsInstalled(packageNames,
				earnMoneyObject24.googleAppId, context);
		
		EarnMoneyObject earnMoneyObject25 = new EarnMoneyObject();
		earnMoneyObject25.appIcon = R.drawable.ic_multifon;
		earnMoneyObject25.googleAppId = context
				.getString(R.string.google_app_multifon_vk);
		earnMoneyObject25.name = context
				.getString(R.string.subscribe_for_multifon_vk);
		earnMoneyObject25.isExecuted = appIsInstalled(packageNames,
				earnMoneyObject25.googleAppId, context);

		// The add order sets the display order, which differs from the order of creation above.
		earnMoneyObjects.add(earnMoneyObject25);

		earnMoneyObjects.add(earnMoneyObject24);
		
		earnMoneyObjects.add(earnMoneyObject);

		earnMoneyObjects.add(earnMoneyObject2);

		earnMoneyObjects.add(earnMoneyObject21);

		earnMoneyObjects.add(earnMoneyObject22);

		earnMoneyObjects.add(earnMoneyObject23);

		return earnMoneyObjects;
	}

	/**
	 * Exact, case-sensitive match against the package name. An empty package list gives false.
	 */
	private static boolean appIsInstalled(List packageNames,
			String googleAppId, Context context) {
		for (String packageName : (List<String>) packageNames) {
			if (packageName.equals(googleAppId))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 50 per installed partner app, so 3 installed gives 150 and all 7 give 350. An empty list
	 * gives 0.
	 */
	public static int getBonusEarnedMoney(List earnMoneyObjects) {
		int earnedMoney = 0;
		for (EarnMoneyObject earnMoneyObject : (List<EarnMoneyObject>) earnMoneyObjects) {
			if (earnMoneyObject.isExecuted) {
				earnedMoney += 50;
			}
		}

		return earnedMoney;
	}

}
