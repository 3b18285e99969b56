package com.melvetia.moreapps;

public final class R {
    public static final class color {
        public static final int item_more_app_pressed=0x7f070033;
    }
    public static final class drawable {
        public static final int crop=0x7f020061;
        public static final int ic_beevsbugs=0x7f020067;
        public static final int ic_4sound=0x7f020066;
        public static final int ic_soundmemory=0x7f020076;
        public static final int download_btn=0x7f020063;
        public static final int item_app_bg=0x7f02007c;
        public static final int selection=0x7f020087;
        public static final int ic_truefalse=0x7f020079;
        public static final int ic_giftcard=0x7f02006d;
        public static final int selection_sel=0x7f020088;
        public static final int zoom=0x7f02008b;
        public static final int zoom_min=0x7f02008c;
        public static final int zoom_pl=0x7f02008d;
        public static final int ic_touchit=0x7f020078;
        public static final int ic_cheatvk=0x7f020069;
        public static final int ic_financepm=0x7f02006c;
        public static final int zoom_sel=0x7f02008e;
        public static final int ic_magicbubbles=0x7f020071;
        public static final int ic_carpediem=0x7f020068;
    }
    public static final class id {
        public static final int text=0x7f090082;
        public static final int icon=0x7f09003a;
        public static final int download=0x7f090084;
        public static final int action_settings=0x7f090096;
        public static final int fragment_container=0x7f09005d;
        public static final int main_lt=0x7f090083;
        public static final int list_items=0x7f09007b;
    }
    public static final class layout {
        public static final int item_app=0x7f03002a;
        public static final int fragment_more_apps=0x7f030025;
        public static final int activity_more_apps=0x7f030018;
    }
    public static final class menu {
        public static final int main=0x7f0d0000;
    }
    public static final class string {
        public static final int action_settings=0x7f0b005f;
        public static final int app_name_4sound=0x7f0b006b;
        public static final int CouldNotLaunchMarket=0x7f0b0010;
        public static final int app_id_4sound=0x7f0b0060;
        public static final int app_name_beevsbugs=0x7f0b006c;
        public static final int app_id_carpediem=0x7f0b0062;
        public static final int app_name_carpediem=0x7f0b006d;
        public static final int app_id_cheatvk=0x7f0b0063;
        public static final int app_name_cheatvk=0x7f0b006e;
        public static final int app_name_financepm=0x7f0b006f;
        public static final int app_name_giftcard=0x7f0b0070;
        public static final int app_name_magicbubbles=0x7f0b0071;
        public static final int app_name_soundmemory=0x7f0b0072;
        public static final int app_id_touchit=0x7f0b0068;
        public static final int app_name_touchit=0x7f0b0073;
        public static final int app_name_truefalse=0x7f0b0074;
        public static final int hello_world=0x7f0b0099;
        public static final int app_id_financepm=0x7f0b0064;
        public static final int app_id_beevsbugs=0x7f0b0061;
        public static final int app_id_truefalse=0x7f0b0069;
        public static final int app_name=0x7f0b006a;
        public static final int app_id_soundmemory=0x7f0b0067;
        public static final int app_id_magicbubbles=0x7f0b0066;
        public static final int app_id_giftcard=0x7f0b0065;
    }
    public static final class style {
        public static final int AppTheme=0x7f0c0001;
        public static final int AppBaseTheme=0x7f0c0000;
    }
}
