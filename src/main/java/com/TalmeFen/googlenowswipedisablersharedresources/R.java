package com.TalmeFen.googlenowswipedisablersharedresources;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f020065;
        public static final int ic_spa_expandnotif = 0x7f020076;
        public static final int ic_spa_expandquicks = 0x7f020077;
        public static final int ic_spa_flashtog = 0x7f020078;
        public static final int ic_spa_mostrecentapp = 0x7f020079;
        public static final int ic_spa_screenoff = 0x7f02007a;
        public static final int ic_spa_tether_wifi = 0x7f02007b;
        public static final int ic_spa_toggleblue = 0x7f02007c;
        public static final int ic_spa_togglednd_a = 0x7f02007d;
        public static final int ic_spa_togglednd_p = 0x7f02007e;
        public static final int ic_spa_togglednd_s = 0x7f02007f;
        public static final int ic_spa_togglerotate = 0x7f020080;
        public static final int ic_spa_togglewifi = 0x7f020081;
        public static final int ic_spa_togglewifi_a = 0x7f020082;
    }
    public static final class string {
        public static final int app_name = 0x7f07002d;
        public static final int deviceadmindisabled = 0x7f070040;
        public static final int deviceadmin_explanation = 0x7f07003f;
        public static final int gnsddonatepackagename = 0x7f070054;
        public static final int packagenameofdonateversion = 0x7f07007c;
        public static final int SPA_prefix = 0x7f070016;
        public static final int spa_flashlighttoggle_error_camerainuse = 0x7f070083;
        public static final int spa_flashlighttoggle_notif_flashlight_enabled = 0x7f070084;
        public static final int spa_flashlighttoggle_notif_tickermessage = 0x7f070085;
        public static final int spa_flashlighttoggle_notif_touchtoturnoff = 0x7f070086;
        public static final int specialAction_expandnotif_Desc = 0x7f070089;
        public static final int specialAction_expandnotif_Title = 0x7f07008a;
        public static final int specialAction_expandquicks_Desc = 0x7f07008b;
        public static final int specialAction_expandquicks_Title = 0x7f07008c;
        public static final int specialAction_flashtog_Desc = 0x7f07008d;
        public static final int specialAction_flashtog_Title = 0x7f07008e;
        public static final int specialAction_general_incompatible = 0x7f07008f;
        public static final int specialAction_mostrecentapp_Desc = 0x7f070090;
        public static final int specialAction_mostrecentapp_Title = 0x7f070091;
        public static final int specialAction_screendim_Desc = 0x7f070092;
        public static final int specialAction_screendim_Title = 0x7f070093;
        public static final int specialAction_screenoff_Desc = 0x7f070094;
        public static final int specialAction_screenoff_Title = 0x7f070095;
        public static final int specialAction_tether_wifi_Desc = 0x7f070096;
        public static final int specialAction_tether_wifi_Title = 0x7f070097;
        public static final int specialAction_toggleblue_Desc = 0x7f070098;
        public static final int specialAction_toggleblue_Title = 0x7f070099;
        public static final int specialAction_togglednd_a_Desc = 0x7f07009a;
        public static final int specialAction_togglednd_a_Title = 0x7f07009b;
        public static final int specialAction_togglednd_p_Desc = 0x7f07009c;
        public static final int specialAction_togglednd_p_Title = 0x7f07009d;
        public static final int specialAction_togglednd_s_Desc = 0x7f07009e;
        public static final int specialAction_togglednd_s_Title = 0x7f07009f;
        public static final int specialAction_togglerotate_Desc = 0x7f0700a0;
        public static final int specialAction_togglerotate_Title = 0x7f0700a1;
        public static final int specialAction_togglewifi_Desc = 0x7f0700a2;
        public static final int specialAction_togglewifi_Title = 0x7f0700a3;
        public static final int specials_expandnotif = 0x7f0700b1;
        public static final int specials_expandquicks = 0x7f0700b2;
        public static final int specials_flashtog = 0x7f0700b3;
        public static final int specials_flashtog_old = 0x7f0700b4;
        public static final int specials_mostrecentapp = 0x7f0700b7;
        public static final int specials_screendim = 0x7f0700bb;
        public static final int specials_screenoff = 0x7f0700bc;
        public static final int specials_tether_wifi = 0x7f0700c0;
        public static final int specials_toggleblue = 0x7f0700c1;
        public static final int specials_togglednd = 0x7f0700c2;
        public static final int specials_togglednd_a = 0x7f0700c3;
        public static final int specials_togglednd_p = 0x7f0700c4;
        public static final int specials_togglednd_s = 0x7f0700c5;
        public static final int specials_togglerotate = 0x7f0700c6;
        public static final int specials_togglewifi = 0x7f0700c7;
        public static final int swipeuputilitypackagename = 0x7f0700cc;
    }
    public static final class color {
        public static final int iconcolor = 0x7f0c003a;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f09000d;
        public static final int AppTheme = 0x7f0900a6;
    }
    public static final class array {
        public static final int SPAarray = 0x7f0d0000;
    }
}
