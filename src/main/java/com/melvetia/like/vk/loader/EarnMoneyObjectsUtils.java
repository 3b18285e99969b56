/*
 * Builds the fixed list of seven apps the user can install for bonus points and marks each one
 * executed when its package is on the device. Installed package names are read once per call. Each
 * entry's app ID, taken from string resources, is then matched against them by exact string.
 * getBonusEarnedMoney adds 50 for each executed entry. The list order differs from the order the
 * entries are built in.
 */
package com.melvetia.like.vk.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melvetia.like.vk.R;
import com.melvetia.like.vk.content.EarnMoneyObject;

import java.util.ArrayList;
import java.util.List;

public class EarnMoneyObjectsUtils {

	public static List getEarnMoneyObjects(Context context) {
		List earnMoneyObjects = new ArrayList();
		EarnMoneyObject app4U = null;
		EarnMoneyObject autoLikerVk = null;

		List packageNames = new ArrayList();
		PackageManager packageManager = context.getPackageManager();
		// If getInstalledApplications throws, the names are read again with getInstalledPackages;
		// an exception from that fallback is not caught and propagates to the caller.
		try {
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

		app4U = new EarnMoneyObject();
		app4U.appIcon = R.drawable.ic_4_u;
		app4U.googleAppId = context
				.getString(R.string.google_app_like);
		app4U.name = context.getString(R.string.subscribe_for_4u);
		// A linear, case-sensitive scan of every installed package name for each entry.
		app4U.isExecuted = appIsInstalled(packageNames,
				app4U.googleAppId, context);

		autoLikerVk = new EarnMoneyObject();
		autoLikerVk.appIcon = R.drawable.ic_auto_liker_vk;
		autoLikerVk.googleAppId = context
				.getString(R.string.app_id_auto_liker_vk);
		autoLikerVk.name = context
				.getString(R.string.subscribe_for_auto_liker_vk);
		autoLikerVk.isExecuted = appIsInstalled(packageNames,
				autoLikerVk.googleAppId, context);

		EarnMoneyObject autoLickLiker = new EarnMoneyObject();
		autoLickLiker.appIcon = R.drawable.ic_auto_lick_liker;
		autoLickLiker.googleAppId = context
				.getString(R.string.google_app_auto_lick_like);
		autoLickLiker.name = context
				.getString(R.string.subscribe_for_auto_lick_like);
		autoLickLiker.isExecuted = appIsInstalled(packageNames,
				autoLickLiker.googleAppId, context);

		EarnMoneyObject analizerIncrease = new EarnMoneyObject();
		analizerIncrease.appIcon = R.drawable.ic_analizer_increase;
		analizerIncrease.googleAppId = context
				.getString(R.string.google_app_analizer_increase_vk);
		analizerIncrease.name = context
				.getString(R.string.subscribe_for_analizer_increase_vk);
		analizerIncrease.isExecuted = appIsInstalled(packageNames,
				analizerIncrease.googleAppId, context);
		
		EarnMoneyObject favoritesTapki = new EarnMoneyObject();
		favoritesTapki.appIcon = R.drawable.ic_favorites_tapki;
		favoritesTapki.googleAppId = context
				.getString(R.string.google_app_favorite_tapki_vk);
		favoritesTapki.name = context
				.getString(R.string.subscribe_for_favorite_tapki_vk);
		favoritesTapki.isExecuted = appIsInstalled(packageNames,
				favoritesTapki.googleAppId, context);
		
		EarnMoneyObject liveFake = new EarnMoneyObject();
		liveFake.appIcon = R.drawable.ic_live_fake;
		liveFake.googleAppId = context
				.getString(R.string.google_app_live_fake_vk);
		liveFake.name = context
				.getString(R.string.subscribe_for_live_fake_vk);
		liveFake.isExecuted = appIsInstalled(packageNames,
				liveFake.googleAppId, context);
		
		EarnMoneyObject multifon = new EarnMoneyObject();
		multifon.appIcon = R.drawable.ic_multifon;
		multifon.googleAppId = context
				.getString(R.string.google_app_multifon_vk);
		multifon.name = context
				.getString(R.string.subscribe_for_multifon_vk);
		multifon.isExecuted = appIsInstalled(packageNames,
				multifon.googleAppId, context);

		// Final order: multifon, liveFake, app4U, autoLikerVk, autoLickLiker, analizerIncrease,
		// favoritesTapki. Code that uses a position in this list depends on that order.
		earnMoneyObjects.add(multifon);

		earnMoneyObjects.add(liveFake);
		
		earnMoneyObjects.add(app4U);

		earnMoneyObjects.add(autoLikerVk);

		earnMoneyObjects.add(autoLickLiker);

		earnMoneyObjects.add(analizerIncrease);

		earnMoneyObjects.add(favoritesTapki);

		return earnMoneyObjects;
	}

	private static boolean appIsInstalled(List packageNames,
			String googleAppId, Context context) {
		for (String packageName : (List<String>) packageNames) {
			// equals on the package name, so an entry whose app ID is null never matches.
			if (packageName.equals(googleAppId))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Each executed entry adds 50. For example, three of the seven installed gives 150, all seven
	 * gives 350, and an empty list gives 0.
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
