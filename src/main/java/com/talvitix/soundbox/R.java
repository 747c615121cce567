package com.talvitix.soundbox;

/* AUTO-GENERATED FILE.  DO NOT MODIFY.
 *
 * This class was automatically generated from the
 * resource data.  It should not be modified by hand.
 */

public final class R {

  private R() {}

  public static final class color {
    //@color
    public static int oli_obsidian = 0x7f010000;

    private color() {}
  }

  public static final class drawable {
    //@drawable
    public static int ic_bluetooth = 0x7f020000;
    //@drawable
    public static int ic_chevron = 0x7f020001;
    //@drawable
    public static int ic_launcher_foreground = 0x7f020002;
    //@drawable
    public static int ic_nav_help = 0x7f020003;
    //@drawable
    public static int ic_nav_history = 0x7f020004;
    //@drawable
    public static int ic_nav_home = 0x7f020005;
    //@drawable
    public static int ic_nav_settings = 0x7f020006;
    //@drawable
    public static int ic_oli_logo = 0x7f020007;
    //@drawable
    public static int ic_set_announce = 0x7f020008;
    //@drawable
    public static int ic_set_apps = 0x7f020009;
    //@drawable
    public static int ic_set_chat = 0x7f02000a;
    //@drawable
    public static int ic_set_lang = 0x7f02000b;
    //@drawable
    public static int ic_set_phone = 0x7f02000c;
    //@drawable
    public static int ic_set_shop = 0x7f02000d;
    //@drawable
    public static int ic_set_tools = 0x7f02000e;
    //@drawable
    public static int ic_set_voice = 0x7f02000f;
    //@drawable
    public static int ic_speaker = 0x7f020010;
    //@drawable
    public static int ic_stat_oli = 0x7f020011;

    private drawable() {}
  }

  public static final class mipmap {
    //@mipmap
    public static int ic_launcher = 0x7f030000;
    //@mipmap
    public static int ic_launcher_round = 0x7f030001;

    private mipmap() {}
  }

  public static final class plurals {
    //@plurals
    public static int payments_count = 0x7f040000;

    private plurals() {}
  }

  public static final class string {
    //@string
    public static int activity_empty = 0x7f050000;
    //@string
    public static int adv_title = 0x7f050001;
    //@string
    public static int ago_day = 0x7f050002;
    //@string
    public static int ago_hour = 0x7f050003;
    //@string
    public static int ago_min = 0x7f050004;
    //@string
    public static int ago_now = 0x7f050005;
    //@string
    public static int app_name = 0x7f050006;
    //@string
    public static int app_tagline = 0x7f050007;
    //@string
    public static int apps_also_found = 0x7f050008;
    //@string
    public static int apps_built_in = 0x7f050009;
    //@string
    public static int btn_advanced = 0x7f05000a;
    //@string
    public static int btn_app_language = 0x7f05000b;
    //@string
    public static int btn_autostart = 0x7f05000c;
    //@string
    public static int btn_battery = 0x7f05000d;
    //@string
    public static int btn_cancel = 0x7f05000e;
    //@string
    public static int btn_check_missed = 0x7f05000f;
    //@string
    public static int btn_clear = 0x7f050010;
    //@string
    public static int btn_clear_activity = 0x7f050011;
    //@string
    public static int btn_clear_history = 0x7f050012;
    //@string
    public static int btn_email = 0x7f050013;
    //@string
    public static int btn_go_settings = 0x7f050014;
    //@string
    public static int btn_make_qr = 0x7f050015;
    //@string
    public static int btn_messages = 0x7f050016;
    //@string
    public static int btn_ok = 0x7f050017;
    //@string
    public static int btn_register = 0x7f050018;
    //@string
    public static int btn_repeat_voice = 0x7f050019;
    //@string
    public static int btn_save = 0x7f05001a;
    //@string
    public static int btn_save_image = 0x7f05001b;
    //@string
    public static int btn_share_summary = 0x7f05001c;
    //@string
    public static int btn_test_listener = 0x7f05001d;
    //@string
    public static int btn_test_sound = 0x7f05001e;
    //@string
    public static int btn_trust_another = 0x7f05001f;
    //@string
    public static int btn_turn_on_access = 0x7f050020;
    //@string
    public static int btn_voice_settings = 0x7f050021;
    //@string
    public static int btn_whatsapp = 0x7f050022;
    //@string
    public static int checklist_done = 0x7f050023;
    //@string
    public static int checklist_hide = 0x7f050024;
    //@string
    public static int checklist_hint = 0x7f050025;
    //@string
    public static int checklist_title = 0x7f050026;
    //@string
    public static int chip_fix = 0x7f050027;
    //@string
    public static int chip_ready = 0x7f050028;
    //@string
    public static int chk_access = 0x7f050029;
    //@string
    public static int chk_autostart = 0x7f05002a;
    //@string
    public static int chk_battery_check = 0x7f05002b;
    //@string
    public static int chk_battery_ok = 0x7f05002c;
    //@string
    public static int chk_messages = 0x7f05002d;
    //@string
    public static int chk_volume = 0x7f05002e;
    //@string
    public static int contact_h = 0x7f05002f;
    //@string
    public static int contact_sub = 0x7f050030;
    //@string
    public static int disclosure_agree = 0x7f050031;
    //@string
    public static int disclosure_body = 0x7f050032;
    //@string
    public static int disclosure_later = 0x7f050033;
    //@string
    public static int disclosure_title = 0x7f050034;
    //@string
    public static int dlg_app_language = 0x7f050035;
    //@string
    public static int dlg_clear_msg = 0x7f050036;
    //@string
    public static int dlg_clear_title = 0x7f050037;
    //@string
    public static int dlg_trust_title = 0x7f050038;
    //@string
    public static int faq_bt_body = 0x7f050039;
    //@string
    public static int faq_bt_s = 0x7f05003a;
    //@string
    public static int faq_bt_t = 0x7f05003b;
    //@string
    public static int faq_h = 0x7f05003c;
    //@string
    public static int faq_voice_s = 0x7f05003d;
    //@string
    public static int faq_voice_t = 0x7f05003e;
    //@string
    public static int grp_other = 0x7f05003f;
    //@string
    public static int grp_sms = 0x7f050040;
    //@string
    public static int health_keeps_stopping = 0x7f050041;
    //@string
    public static int health_not_listening = 0x7f050042;
    //@string
    public static int health_ok = 0x7f050043;
    //@string
    public static int health_starting = 0x7f050044;
    //@string
    public static int health_stopped = 0x7f050045;
    //@string
    public static int health_volume_low = 0x7f050046;
    //@string
    public static int help_hist_b = 0x7f050047;
    //@string
    public static int help_hist_h = 0x7f050048;
    //@string
    public static int help_how_b = 0x7f050049;
    //@string
    public static int help_how_h = 0x7f05004a;
    //@string
    public static int help_not_b = 0x7f05004b;
    //@string
    public static int help_not_h = 0x7f05004c;
    //@string
    public static int help_paytm_b = 0x7f05004d;
    //@string
    public static int help_paytm_h = 0x7f05004e;
    //@string
    public static int help_priv_b = 0x7f05004f;
    //@string
    public static int help_priv_h = 0x7f050050;
    //@string
    public static int help_qr_b = 0x7f050051;
    //@string
    public static int help_qr_h = 0x7f050052;
    //@string
    public static int help_set_b = 0x7f050053;
    //@string
    public static int help_set_h = 0x7f050054;
    //@string
    public static int help_sms_b = 0x7f050055;
    //@string
    public static int help_sms_h = 0x7f050056;
    //@string
    public static int hint_restricted = 0x7f050057;
    //@string
    public static int hist_empty = 0x7f050058;
    //@string
    public static int hist_summary = 0x7f050059;
    //@string
    public static int hist_tap_note = 0x7f05005a;
    //@string
    public static int hist_vs_yesterday = 0x7f05005b;
    //@string
    public static int hist_yesterday = 0x7f05005c;
    //@string
    public static int history_title = 0x7f05005d;
    //@string
    public static int lang_note = 0x7f05005e;
    //@string
    public static int last4_hint = 0x7f05005f;
    //@string
    public static int last4_note = 0x7f050060;
    //@string
    public static int last_payment = 0x7f050061;
    //@string
    public static int lbl_audio = 0x7f050062;
    //@string
    public static int lbl_collection = 0x7f050063;
    //@string
    public static int lbl_live = 0x7f050064;
    //@string
    public static int lbl_received = 0x7f050065;
    //@string
    public static int lbl_recent = 0x7f050066;
    //@string
    public static int lbl_today = 0x7f050067;
    //@string
    public static int more_h = 0x7f050068;
    //@string
    public static int nav_help = 0x7f050069;
    //@string
    public static int nav_history = 0x7f05006a;
    //@string
    public static int nav_home = 0x7f05006b;
    //@string
    public static int nav_settings = 0x7f05006c;
    //@string
    public static int note_hint = 0x7f05006d;
    //@string
    public static int note_title = 0x7f05006e;
    //@string
    public static int qr_check = 0x7f05006f;
    //@string
    public static int qr_need_upi = 0x7f050070;
    //@string
    public static int qr_scan_to_pay = 0x7f050071;
    //@string
    public static int qr_title = 0x7f050072;
    //@string
    public static int reg_consent = 0x7f050073;
    //@string
    public static int reg_intro = 0x7f050074;
    //@string
    public static int sec_activity = 0x7f050075;
    //@string
    public static int sec_announcement = 0x7f050076;
    //@string
    public static int sec_app_language = 0x7f050077;
    //@string
    public static int sec_apps = 0x7f050078;
    //@string
    public static int sec_languages = 0x7f050079;
    //@string
    public static int sec_phone = 0x7f05007a;
    //@string
    public static int sec_register = 0x7f05007b;
    //@string
    public static int sec_shop = 0x7f05007c;
    //@string
    public static int sec_voice = 0x7f05007d;
    //@string
    public static int set_hidden = 0x7f05007e;
    //@string
    public static int set_keep_screen = 0x7f05007f;
    //@string
    public static int set_loud = 0x7f050080;
    //@string
    public static int set_say_sender = 0x7f050081;
    //@string
    public static int set_sender_note = 0x7f050082;
    //@string
    public static int set_short = 0x7f050083;
    //@string
    public static int set_sms_upi = 0x7f050084;
    //@string
    public static int set_vibrate = 0x7f050085;
    //@string
    public static int shop_name_hint = 0x7f050086;
    //@string
    public static int sound_bt = 0x7f050087;
    //@string
    public static int sound_phone = 0x7f050088;
    //@string
    public static int sound_standby = 0x7f050089;
    //@string
    public static int step_1 = 0x7f05008a;
    //@string
    public static int step_2 = 0x7f05008b;
    //@string
    public static int step_3 = 0x7f05008c;
    //@string
    public static int sum_advanced = 0x7f05008d;
    //@string
    public static int sum_apps = 0x7f05008e;
    //@string
    public static int sum_battery_check = 0x7f05008f;
    //@string
    public static int sum_battery_ok = 0x7f050090;
    //@string
    public static int sum_on_count = 0x7f050091;
    //@string
    public static int sum_register = 0x7f050092;
    //@string
    public static int sum_shop_empty = 0x7f050093;
    //@string
    public static int summary_head = 0x7f050094;
    //@string
    public static int summary_none = 0x7f050095;
    //@string
    public static int summary_range = 0x7f050096;
    //@string
    public static int summary_total = 0x7f050097;
    //@string
    public static int toast_announced_missed = 0x7f050098;
    //@string
    public static int toast_blocked = 0x7f050099;
    //@string
    public static int toast_cannot_save = 0x7f05009a;
    //@string
    public static int toast_max_langs = 0x7f05009b;
    //@string
    public static int toast_min_lang = 0x7f05009c;
    //@string
    public static int toast_no_app = 0x7f05009d;
    //@string
    public static int toast_no_app_for_link = 0x7f05009e;
    //@string
    public static int toast_none_missed = 0x7f05009f;
    //@string
    public static int toast_not_listening = 0x7f0500a0;
    //@string
    public static int toast_raise_volume = 0x7f0500a1;
    //@string
    public static int toast_restarting = 0x7f0500a2;
    //@string
    public static int toast_saved = 0x7f0500a3;
    //@string
    public static int toast_saved_image = 0x7f0500a4;
    //@string
    public static int toast_test_sent = 0x7f0500a5;
    //@string
    public static int toast_upi_invalid = 0x7f0500a6;
    //@string
    public static int toast_voice_missing = 0x7f0500a7;
    //@string
    public static int today_fmt = 0x7f0500a8;
    //@string
    public static int today_none = 0x7f0500a9;
    //@string
    public static int ui_lang_en = 0x7f0500aa;
    //@string
    public static int ui_lang_phone = 0x7f0500ab;
    //@string
    public static int ui_lang_ta = 0x7f0500ac;
    //@string
    public static int upi_hint = 0x7f0500ad;
    //@string
    public static int waiting_first = 0x7f0500ae;

    private string() {}
  }
}
