/*
 * Collects static helpers: a network check, process-wide state about loading rich media, custom
 * dialogs built from fixed layouts, keyboard hiding, a compact date string, and list lookups.
 * getFullListVkGroups and isVipAndRemove together turn a list of groups into ordered copies
 * filtered and flagged by id lists held in DataStorage. The dialog helpers show the dialog before
 * returning it, so callers get a handle only for dismissing or inspecting it.
 */
package com.melvetia.like.vk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvetia.like.vk.content.VkGroup;
import com.melvetia.like.vk.loader.DataStorage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Utils {

    /**
     * Milliseconds in one day, taken from AlarmManager.
     */
    public final static long DAY = AlarmManager.INTERVAL_DAY;

    private static long lastTimeLoadRichMedia = 0;
    
    /**
     * One-shot flag: set by setNeedLoadRichMediaOnResume and cleared by the next
     * isNeedLoadRichMediaOnResume read.
     */
    private static boolean needLoadRichMediaOnResume = false;

    /**
     * Counts a connection still being set up as online; no active network gives false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static void setLastTimeLoadRichMedia(long lastTimeLoadRichMedia) {
        Utils.lastTimeLoadRichMedia = lastTimeLoadRichMedia;
    }

    public static long getLastTimeLoadRichMedia() {
        return lastTimeLoadRichMedia;
    }

    public static void setNeedLoadRichMediaOnResume(boolean needLoadRichMediaOnResume) {
        Utils.needLoadRichMediaOnResume = needLoadRichMediaOnResume;
    }

    /**
     * Reads and clears the flag in one step, so only the first caller after a set sees true.
     */
    public synchronized static boolean isNeedLoadRichMediaOnResume() {
        boolean result = needLoadRichMediaOnResume;
        needLoadRichMediaOnResume = false;
        return result;
    }

    public static Dialog showInfoDialog(int message, Activity context) {
        return showQuestionDialog(message, null, context, false, null);
    }

    /**
     * Passing 0 as the resource id makes the dialog show the given text instead.
     */
    public static Dialog showInfoDialog(String message, Activity context) {
        return showQuestionDialog(0, null, context, false, message);
    }

    public static Dialog showQuestionDialog(int message, final OnClickListener okClickListener, Activity context) {
        return showQuestionDialog(message, okClickListener, context, true, null);
    }

    /**
     * A non-zero message resource id wins; with 0 the text in message2 is shown. The OK button
     * runs okClickListener if given and then dismisses; Cancel only dismisses and is hidden when
     * showCancelButton is false.
     */
    public static Dialog showQuestionDialog(int message, final OnClickListener okClickListener, Activity context,
            boolean showCancelButton, String message2) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.question_dialog);

        if (message != 0) {
            TextView tvQuestion = (TextView) dialog.findViewById(R.id.tvQuestionInfoDialog);
            tvQuestion.setText(message);
        } else {
            TextView tvQuestion = (TextView) dialog.findViewById(R.id.tvQuestionInfoDialog);
            tvQuestion.setText(message2);
        }

        View okButton = dialog.findViewById(R.id.okQuestionInfoDialog);
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                if (okClickListener != null) {
                    okClickListener.onClick(view);
                }

                dialog.dismiss();

            }
        });

        View cancelButton = dialog.findViewById(R.id.cancelQuestionInfoDialog);
        cancelButton.setVisibility(showCancelButton ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * OK calls okClickListener only when the checkbox is ticked and otherwise calls
     * cancelClickListener; Cancel always calls cancelClickListener. Both listeners must be
     * non-null, and the dialog closes after either button.
     */
    public static Dialog showStartInfoDialog(final OnClickListener okClickListener,
            final OnClickListener cancelClickListener, Activity context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.start_info_dialog);

        final CheckBox cbIknow = (CheckBox) dialog.findViewById(R.id.okStartInfoDialog);

        View okButton = dialog.findViewById(R.id.okQuestionInfoDialog);
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                if (cbIknow.isChecked()) {
                    okClickListener.onClick(view);
                } else {
                    cancelClickListener.onClick(view);
                }

                dialog.dismiss();

            }
        });

        View cancelButton = dialog.findViewById(R.id.cancelQuestionInfoDialog);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                cancelClickListener.onClick(view);
                dialog.dismiss();
            }
        });

        // The back key and outside taps can't close it, so one of the two buttons always decides
        // the outcome.
        dialog.setCancelable(false);

        dialog.show();

        return dialog;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Builds year, month and day as digits with month and day padded to two places. Calendar.MONTH
     * counts from 0, so MONTH 2 with DAY_OF_MONTH 7 appends "0207" after the year.
     */
    public static String getCalendarToDatabaseNumberString(Calendar calendar) {
        StringBuilder sb = new StringBuilder();

        sb.append(calendar.get(Calendar.YEAR));

        if (calendar.get(Calendar.MONTH) < 10) {
            sb.append("0");
        }
        sb.append(calendar.get(Calendar.MONTH));

        if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
            sb.append("0");
        }
        sb.append(calendar.get(Calendar.DAY_OF_MONTH));

        return sb.toString();
    }

    /**
     * The result follows the order of the server id list, not of groups. For each id the first
     * group with that id is copied, so the originals are left untouched, and ids with no group are
     * skipped. Example: server ids [5, 3], groups with ids 3, 5, 9 and VIP ids [3] give copies of
     * 5 with isVip false and 3 with isVip true; group 9 is dropped.
     */
    public static List getFullListVkGroups(List groups) {
        List list = new ArrayList();
        List groupsIdsFromServer = DataStorage.getInstance().getGroupsIdsFromServer();
        // Copied so VIP ids can be consumed without changing DataStorage's list; each VIP id flags
        // at most one copy, so a server id listed twice gets isVip only on its first copy.
        List vipIds = new ArrayList(DataStorage.getInstance().getVipGroupIdsFromServer());

        for (int i = 0; i < groupsIdsFromServer.size(); i++) {
            for (int j = 0; j < groups.size(); j++) {
                VkGroup vkGroup = (VkGroup) groups.get(j);
                if (((Integer) groupsIdsFromServer.get(i)).intValue() == vkGroup.id) {
                    VkGroup groupCopy = vkGroup.makeCopy();

                    vipIds = isVipAndRemove(groupCopy, vipIds);

                    list.add(groupCopy);
                    break;
                }
            }
        }

        return list;
    }

    /**
     * Sets isVip on the copy, removes the matched id from vip in place and returns that same list.
     */
    private static List isVipAndRemove(VkGroup groupCopy, List vip) {
        groupCopy.isVip = false;
        int indexRemove = -1;
        for (int k = 0; k < vip.size(); k++) {
            if (groupCopy.id == ((Integer) vip.get(k)).intValue()) {
                groupCopy.isVip = true;
                indexRemove = k;
                break;
            }
        }

        if (indexRemove != -1) {
            vip.remove(indexRemove);
        }

        return vip;
    }

    /**
     * A null array gives false; comparison is by equals, so a null string never matches.
     */
    public static boolean isArrayContainsString(String[] array, String string) {
        if (array != null) {
            
            for (int i = 0; i < array.length; i++) {
                if(array[i].equals(string)){
                    return true;
                    
                }
            }
        }

        return false;
    }
    
    /**
     * Same search as isArrayContainsString, over a list whose elements must be Strings for the
     * cast to succeed.
     */
    public static boolean isListContainsString(ArrayList list, String string) {
        if (list != null) {
            
            for (int i = 0; i < list.size(); i++) {
                if(((String)list.get(i)).equals(string)){
                    return true;
                    
                }
            }
        }

        return false;
    }

}
