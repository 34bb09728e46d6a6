/*
 * Holds fixed int identifiers, grouped by resource kind into strings, raw files and integers, as
 * compile-time constants that other code passes to Android resource APIs.
 * SdkHelpers.enableNotificationPrefs, for example, hands two StringIds values to Context.getString
 * to get preference keys. Each value has to match the resource table that the Context resolves
 * against. If a value is absent from that table, a lookup such as getString throws
 * Resources.NotFoundException. The fields are static final primitives set from literals, so Java
 * inlines them into callers at compile time, and changing a value here means recompiling every
 * class that reads it.
 */
package im.ananse.sdk;

/**
 * The class is final and holds only static nested classes, so it acts as a namespace and no
 * instance is ever needed.
 */
public final class Resources2 {
    /**
     * String resource ids, read through Context.getString or Resources.getString. The values rise
     * in declaration order but skip some numbers, so a new entry cannot simply take the next
     * integer; it must match the id the resource table actually assigns.
     */
    public static final class StringIds {
        public static final int ACTION_OPEN_CONVERSATION = 2131689472;
        public static final int BROADCAST_ACTION_NEW_MESSAGE = 2131689473;
        public static final int abc_action_bar_home_description = 2131689474;
        public static final int abc_action_bar_home_description_format = 2131689475;
        public static final int abc_action_bar_home_subtitle_description_format = 2131689476;
        public static final int abc_action_bar_up_description = 2131689477;
        public static final int abc_action_menu_overflow_description = 2131689478;
        public static final int abc_action_mode_done = 2131689479;
        public static final int abc_activity_chooser_view_see_all = 2131689480;
        public static final int abc_activitychooserview_choose_application = 2131689481;
        public static final int abc_capital_off = 2131689482;
        public static final int abc_capital_on = 2131689483;
        public static final int abc_font_family_body_1_material = 2131689484;
        public static final int abc_font_family_body_2_material = 2131689485;
        public static final int abc_font_family_button_material = 2131689486;
        public static final int abc_font_family_caption_material = 2131689487;
        public static final int abc_font_family_display_1_material = 2131689488;
        public static final int abc_font_family_display_2_material = 2131689489;
        public static final int abc_font_family_display_3_material = 2131689490;
        public static final int abc_font_family_display_4_material = 2131689491;
        public static final int abc_font_family_headline_material = 2131689492;
        public static final int abc_font_family_menu_material = 2131689493;
        public static final int abc_font_family_subhead_material = 2131689494;
        public static final int abc_font_family_title_material = 2131689495;
        public static final int abc_search_hint = 2131689496;
        public static final int abc_searchview_description_clear = 2131689497;
        public static final int abc_searchview_description_query = 2131689498;
        public static final int abc_searchview_description_search = 2131689499;
        public static final int abc_searchview_description_submit = 2131689500;
        public static final int abc_searchview_description_voice = 2131689501;
        public static final int abc_shareactionprovider_share_with = 2131689502;
        public static final int abc_shareactionprovider_share_with_application = 2131689503;
        public static final int abc_toolbar_collapse_description = 2131689504;
        public static final int accept = 2131689505;
        public static final int app_chooser_text = 2131689562;
        public static final int app_name = 2131689563;
        public static final int appbar_scrolling_view_behavior = 2131689566;
        public static final int atlas_file_sender_chooser = 2131689567;
        public static final int atlas_gallery_sender_chooser = 2131689568;
        public static final int atlas_message_composer_hint = 2131689569;
        public static final int atlas_message_composer_send_button = 2131689570;
        public static final int atlas_message_item_deliver_failed = 2131689571;
        public static final int atlas_message_item_delivered = 2131689572;
        public static final int atlas_message_item_delivered_to = 2131689573;
        public static final int atlas_message_item_pending = 2131689574;
        public static final int atlas_message_item_read = 2131689575;
        public static final int atlas_message_item_send_failed = 2131689576;
        public static final int atlas_message_item_sent = 2131689577;
        public static final int atlas_message_item_unknown_user = 2131689578;
        public static final int atlas_message_preview_call_busy = 2131689579;
        public static final int atlas_message_preview_call_completed = 2131689580;
        public static final int atlas_message_preview_call_missed = 2131689581;
        public static final int atlas_message_preview_file = 2131689582;
        public static final int atlas_message_preview_image = 2131689583;
        public static final int atlas_message_preview_location = 2131689584;
        public static final int atlas_message_preview_video = 2131689585;
        public static final int atlas_notification_image = 2131689586;
        public static final int atlas_notification_location = 2131689587;
        public static final int atlas_notification_text = 2131689588;
        public static final int atlas_text_cell_factory_clipboard_description = 2131689589;
        public static final int atlas_text_cell_factory_copied_to_clipboard = 2131689590;
        public static final int atlas_time_today = 2131689591;
        public static final int atlas_time_yesterday = 2131689592;
        public static final int bottom_sheet_behavior = 2131689597;
        public static final int call_answer = 2131689598;
        public static final int call_call_again = 2131689599;
        public static final int call_call_back = 2131689600;
        public static final int call_call_you = 2131689601;
        public static final int call_calling = 2131689602;
        public static final int call_connecting = 2131689603;
        public static final int call_connecting_fail = 2131689604;
        public static final int call_dismiss = 2131689605;
        public static final int call_is_calling = 2131689606;
        public static final int call_miss_call = 2131689607;
        public static final int call_output_sources = 2131689608;
        public static final int call_phone_speaker = 2131689609;
        public static final int call_ringing = 2131689610;
        public static final int call_security_desc = 2131689611;
        public static final int call_security_desc_2 = 2131689612;
        public static final int call_speaker_phone = 2131689613;
        public static final int call_stop = 2131689614;
        public static final int call_verified = 2131689615;
        public static final int call_verify_button = 2131689616;
        public static final int call_verify_desc_left = 2131689618;
        public static final int call_verify_desc_right = 2131689619;
        public static final int call_you_call = 2131689620;
        public static final int character_counter_pattern = 2131689621;
        public static final int common_google_play_services_enable_button = 2131689623;
        public static final int common_google_play_services_enable_text = 2131689624;
        public static final int common_google_play_services_enable_title = 2131689625;
        public static final int common_google_play_services_install_button = 2131689626;
        public static final int common_google_play_services_install_text = 2131689627;
        public static final int common_google_play_services_install_title = 2131689628;
        public static final int common_google_play_services_notification_ticker = 2131689629;
        public static final int common_google_play_services_unknown_issue = 2131689630;
        public static final int common_google_play_services_unsupported_text = 2131689631;
        public static final int common_google_play_services_update_button = 2131689632;
        public static final int common_google_play_services_update_text = 2131689633;
        public static final int common_google_play_services_update_title = 2131689634;
        public static final int common_google_play_services_updating_text = 2131689635;
        public static final int common_google_play_services_wear_update_text = 2131689636;
        public static final int common_open_on_phone = 2131689637;
        public static final int common_signin_button_text = 2131689638;
        public static final int common_signin_button_text_long = 2131689639;
        public static final int conversation_invite_message = 2131689649;
        public static final int deny = 2131689653;
        public static final int fcm_fallback_notification_channel_label = 2131689678;
        public static final int group_create_group_add_recipient = 2131689685;
        public static final int history_shared_in = 2131689689;
        public static final int new_user = 2131689702;
        public static final int password_toggle_content_description = 2131689706;
        public static final int path_password_eye = 2131689707;
        public static final int path_password_eye_mask_strike_through = 2131689708;
        public static final int path_password_eye_mask_visible = 2131689709;
        public static final int path_password_strike_through = 2131689710;
        /**
         * getString turns this id into the SharedPreferences key that enableNotificationPrefs
         * writes. The key text lives in the string resource rather than here, so renaming that
         * resource string changes which preference entry is written.
         */
        public static final int pref_key_push_notification_switch = 2131689719;
        public static final int pref_key_sound_alerttone = 2131689724;
        public static final int pref_key_sound_ringtone = 2131689726;
        /**
         * Resolved the same way as the push switch key; enableNotificationPrefs stores true under
         * it in the same edit.
         */
        public static final int pref_key_vibrate_switch = 2131689729;
        public static final int search_menu_title = 2131689747;
        public static final int share = 2131689781;
        public static final int status_bar_notification_info_overflow = 2131689787;
        public static final int temp_storage_password = 2131689792;
        public static final int time_hour = 2131689793;
        public static final int time_min = 2131689794;
        public static final int time_sec = 2131689795;
        public static final int you = 2131689823;
        public static final int you_cap = 2131689824;
    }

    /**
     * Ids of raw resources, which are opened as streams (for example with
     * Resources.openRawResource) rather than read as typed values.
     */
    public static final class RawIds {
        public static final int appengine = 2131623936;
        public static final int notifications_ariel_48k = 2131623937;
        public static final int notifications_carme_48k = 2131623938;
        public static final int notifications_ceres_48k = 2131623939;
        public static final int notifications_elara_48k = 2131623940;
        public static final int notifications_europa_48k = 2131623941;
        public static final int notifications_iapetus_48k = 2131623942;
        public static final int notifications_io_48k = 2131623943;
        public static final int notifications_rhea_48k = 2131623944;
        public static final int notifications_salacia_48k = 2131623945;
        public static final int notifications_slapping_sound = 2131623946;
        public static final int notifications_tethys_48k = 2131623947;
        public static final int notifications_titan_48k = 2131623948;
        public static final int ringtones_annoying = 2131623949;
        public static final int ringtones_atria_48k = 2131623950;
        public static final int ringtones_callisto_48k = 2131623951;
        public static final int ringtones_dione_48k = 2131623952;
        public static final int ringtones_ganymede_48k = 2131623953;
        public static final int ringtones_luna_48k = 2131623954;
        public static final int ringtones_oberon_48k = 2131623955;
        public static final int ringtones_phobos_48k = 2131623956;
        public static final int ringtones_pyxis_48k = 2131623957;
        public static final int ringtones_sedna_48k = 2131623958;
        public static final int ringtones_titania_48k = 2131623959;
        public static final int ringtones_triton_48k = 2131623960;
        public static final int ringtones_umbriel_48k = 2131623961;
        public static final int ringtones_yaketysax = 2131623962;
    }

    /**
     * Ids of integer resources; the stored number comes from Resources.getInteger(id). The
     * constant is only the lookup key, so timeout_millisecond names where a timeout is stored and
     * is not itself a duration.
     */
    public static final class IntegerIds {
        public static final int abc_config_activityDefaultDur = 2131361792;
        public static final int abc_config_activityShortDur = 2131361793;
        public static final int app_bar_elevation_anim_duration = 2131361794;
        public static final int bottom_sheet_slide_duration = 2131361795;
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int design_snackbar_text_max_lines = 2131361797;
        public static final int google_play_services_version = 2131361798;
        public static final int hide_password_duration = 2131361799;
        public static final int show_password_duration = 2131361800;
        public static final int status_bar_notification_info_maxnum = 2131361801;
        public static final int timeout_millisecond = 2131361802;
    }
}
