/*
 * Backs the list of other apps. The constructor copies the fixed app ids, minus the current app's
 * id, into appsIds. Each row then maps its id to a name, an icon and a store package string
 * through three parallel switch methods. Tapping a row opens that package's store page through a
 * market: URI, falling back to the web store URL when nothing handles that scheme. A new app needs
 * a constant in MoreAppsFragment, an entry in defAppsIds and a case in each of the three switches.
 */
package com.melvetia.moreapps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MoreAppsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Order here is the order rows appear in. APP_ID_4SOUND has a case in every switch but is
     * absent here, so it never becomes a row.
     */
    private int[] defAppsIds = {
            MoreAppsFragment.APP_ID_FINANCE_PM,
            MoreAppsFragment.APP_ID_CARPE_DIEM,
            MoreAppsFragment.APP_ID_MAGIC_BUBBLES,
            MoreAppsFragment.APP_ID_GIFT_CARD,
            MoreAppsFragment.APP_ID_BEE_VS_BUGS,
            MoreAppsFragment.APP_ID_TRUE_FALSE,
            MoreAppsFragment.APP_ID_CHEAT_VK,
            MoreAppsFragment.APP_ID_TOUCH_IT,
            MoreAppsFragment.APP_ID_SOUND_MEMORY
    };
    private int mCurrentAppId;
    /**
     * Raw list of boxed Integer ids; getView unboxes each one with an (Integer) cast.
     */
    private List appsIds = new ArrayList();

    /**
     * Example: currentAppId 3 (APP_ID_CARPE_DIEM) skips that one entry and leaves 8 rows, while 0
     * or 10 match nothing and leave all 9.
     */
    public MoreAppsAdapter(Context context, int currentAppId) {
        inflater = LayoutInflater.from(context);
        mCurrentAppId = currentAppId;
        mContext = context;
        for (int i = 0; i < defAppsIds.length; i++) {
            if (defAppsIds[i] != mCurrentAppId) {
                appsIds.add(defAppsIds[i]);
            }
        }
    }

    @Override
    public int getCount() {
        return appsIds.size();
    }

    @Override
    public Object getItem(int position) {
        return appsIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id 0; rows are told apart only by position through getItem.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        ViewGroup view;
        // A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
        // run once per inflated row rather than once per bind.
        if (convertView == null) {
            view = (ViewGroup) inflater.inflate(R.layout.item_app, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.text = (TextView) view.findViewById(R.id.text);
            holder.mainLt = view.findViewById(R.id.main_lt);
            view.setTag(holder);
        } else {
            view = (ViewGroup) convertView;
            holder = (ViewHolder) view.getTag();
        }

        // The id is final so the click listener below can capture it.
        final int appId = (Integer) getItem(position);
        holder.text.setText(getAppTextId(appId));
        holder.icon.setImageResource(getAppIconId(appId));
        // The listener is replaced on every bind, so a recycled row opens the app it now shows,
        // not the one it showed before.
        holder.mainLt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToApp(getGooglePlayAppId(appId));
            }
        });

        return view;
    }

    /**
     * Maps an app id to its drawable; an id with no case returns 0.
     */
    private int getAppIconId(int id) {
        int iconId = 0;
        switch (id) {
            case MoreAppsFragment.APP_ID_CHEAT_VK:
                iconId = R.drawable.ic_cheatvk;
                break;
            case MoreAppsFragment.APP_ID_FINANCE_PM:
                iconId = R.drawable.ic_financepm;
                break;
            case MoreAppsFragment.APP_ID_CARPE_DIEM:
                iconId = R.drawable.ic_carpediem;
                break;
            case MoreAppsFragment.APP_ID_MAGIC_BUBBLES:
                iconId = R.drawable.ic_magicbubbles;
                break;
            case MoreAppsFragment.APP_ID_TRUE_FALSE:
                iconId = R.drawable.ic_truefalse;
                break;
            case MoreAppsFragment.APP_ID_BEE_VS_BUGS:
                iconId = R.drawable.ic_beevsbugs;
                break;
            case MoreAppsFragment.APP_ID_TOUCH_IT:
                iconId = R.drawable.ic_touchit;
                break;
            case MoreAppsFragment.APP_ID_GIFT_CARD:
                iconId = R.drawable.ic_giftcard;
                break;
            case MoreAppsFragment.APP_ID_SOUND_MEMORY:
                iconId = R.drawable.ic_soundmemory;
                break;
            case MoreAppsFragment.APP_ID_4SOUND:
                iconId = R.drawable.ic_4sound;
                break;
        }
        return iconId;
    }

    /**
     * Maps an app id to its name string resource; an id with no case returns 0.
     */
    private int getAppTextId(int id) {
        int textId = 0;
        switch (id) {
            case MoreAppsFragment.APP_ID_CHEAT_VK:
                textId = R.string.app_name_cheatvk;
                break;
            case MoreAppsFragment.APP_ID_FINANCE_PM:
                textId = R.string.app_name_financepm;
                break;
            case MoreAppsFragment.APP_ID_CARPE_DIEM:
                textId = R.string.app_name_carpediem;
                break;
            case MoreAppsFragment.APP_ID_MAGIC_BUBBLES:
                textId = R.string.app_name_magicbubbles;
                break;
            case MoreAppsFragment.APP_ID_TRUE_FALSE:
                textId = R.string.app_name_truefalse;
                break;
            case MoreAppsFragment.APP_ID_BEE_VS_BUGS:
                textId = R.string.app_name_beevsbugs;
                break;
            case MoreAppsFragment.APP_ID_TOUCH_IT:
                textId = R.string.app_name_touchit;
                break;
            case MoreAppsFragment.APP_ID_GIFT_CARD:
                textId = R.string.app_name_giftcard;
                break;
            case MoreAppsFragment.APP_ID_SOUND_MEMORY:
                textId = R.string.app_name_soundmemory;
                break;
            case MoreAppsFragment.APP_ID_4SOUND:
                textId = R.string.app_name_4sound;
                break;
        }
        return textId;
    }

    /**
     * Resolves the store package string from resources through mContext; an id with no case
     * returns an empty string.
     */
    final String getGooglePlayAppId(int id) {
        String appId = "";
        switch (id) {
            case MoreAppsFragment.APP_ID_CHEAT_VK:
                appId = mContext.getString(R.string.app_id_cheatvk);
                break;
            case MoreAppsFragment.APP_ID_FINANCE_PM:
                appId = mContext.getString(R.string.app_id_financepm);
                break;
            case MoreAppsFragment.APP_ID_CARPE_DIEM:
                appId = mContext.getString(R.string.app_id_carpediem);
                break;
            case MoreAppsFragment.APP_ID_MAGIC_BUBBLES:
                appId = mContext.getString(R.string.app_id_magicbubbles);
                break;
            case MoreAppsFragment.APP_ID_TRUE_FALSE:
                appId = mContext.getString(R.string.app_id_truefalse);
                break;
            case MoreAppsFragment.APP_ID_BEE_VS_BUGS:
                appId = mContext.getString(R.string.app_id_beevsbugs);
                break;
            case MoreAppsFragment.APP_ID_TOUCH_IT:
                appId = mContext.getString(R.string.app_id_touchit);
                break;
            case MoreAppsFragment.APP_ID_GIFT_CARD:
                appId = mContext.getString(R.string.app_id_giftcard);
                break;
            case MoreAppsFragment.APP_ID_SOUND_MEMORY:
                appId = mContext.getString(R.string.app_id_soundmemory);
                break;
            case MoreAppsFragment.APP_ID_4SOUND:
                appId = mContext.getString(R.string.app_id_4sound);
                break;
        }
        return appId;
    }

    final void goToApp(String id) {
        // The market: scheme is handled by an installed store app if there is one.
        Uri uri = Uri.parse("market://details?id=" + id);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            mContext.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id));
            mContext.startActivity(i);
        }
    }

    /**
     * Caches the row's click target, icon and label views; it is stored as the row view's tag.
     */
    static class ViewHolder {
        View mainLt;
        ImageView icon;
        TextView text;
    }
}
