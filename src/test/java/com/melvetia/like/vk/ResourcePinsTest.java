/*
 * Checks that resource ids stay fixed. A table pairs each hex literal with the R constant that
 * should equal it. A reflection pass checks that every constant in moreapps' R equals the app's
 * generated id of the same type and name.
 */
package com.melvetia.like.vk;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

/** The resource ids that the code first named by number keep their values (res/values/public.xml). */
public class ResourcePinsTest {

    @Test
    public void numericIdsInTheCodeNameTheirResources() {
        // Each pair is {pinned literal, generated R constant}.
        int[][] pins = {
                {0x7f030028, R.layout.item_list_coin}, {0x7f030029, R.layout.item_add_group},
                {0x7f03002b, R.layout.item_earn_money},
                {0x7f020043, R.drawable.my_post_blue_coin}, {0x7f020044, R.drawable.my_post_gray_coin},
                {0x7f020045, R.drawable.my_post_gold_coin}, {0x7f020046, R.drawable.my_post_red_coin},
                {0x7f02006b, R.drawable.image_load_fail}, {0x7f020070, R.drawable.image_loading},
                {0x7f020077, R.drawable.image_empty},
                {0x7f070016, R.color.black}, {0x7f070017, R.color.tab_selected_color},
                {0x7f070034, R.color.row_selected}, {0x7f070060, R.color.row_normal},
                {0x7f0b000d, R.string.warning_subs_by_day}, {0x7f0b000e, R.string.warning_likes_by_day},
                {0x7f0b0013, R.string.earn_money_open}, {0x7f0b0014, R.string.earn_money_go_to_store_question},
                {0x7f0b0015, R.string.earn_money_done}, {0x7f0b001f, R.string.earn_money_already_installed},
                {0x7f0b0020, R.string.already_member}, {0x7f0b0021, R.string.already_liked},
                {0x7f0b0024, R.string.free_resubscribe}, {0x7f0b0040, R.string.error_rq_server},
        };
        for (int[] pin : pins) {
            // The failure message is the pinned value in hex, so a broken pin names itself.
            assertEquals(Integer.toHexString(pin[0]), pin[0], pin[1]);
        }
    }

    @Test
    public void moreAppsConstantsMatchTheGeneratedIds() throws Exception {
        // getClasses returns R's public nested types, such as layout or string. The app's matching
        // nested type is then loaded by its binary name R$<type>.
        for (Class<?> type : com.melvetia.moreapps.R.class.getClasses()) {
            Class<?> generated = Class.forName(R.class.getName() + "$" + type.getSimpleName());
            for (Field field : type.getFields()) {
                try {
                    // Both fields are static, so they are read with getInt(null). The message
                    // names the field whose values differ.
                    assertEquals(field.getName(), field.getInt(null), generated.getField(field.getName()).getInt(null));
                } catch (NoSuchFieldException unusedByTheCode) {
                    // moreapps constants that its code never uses have no resource
                }
            }
        }
    }
}
