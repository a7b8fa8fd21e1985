package app.resources2;

/**
 * Declares int constants under two banners, used by field name. Each is a compile-time constant
 * inlined into the class that reads it, so renumbering reaches callers only after recompilation.
 * In the first group values increase down the list but skip numbers in many places. In the second
 * group declaration order does not follow value, and its values fall inside the first group's
 * range. gallery, camera and cancel also appear in DrawableIds or StringIds with other numbers, so
 * each must be read through its own class.
 */
public final class ViewIds {
    ///////////////////////// abc_* /////////////////////////
    public static final int action0                                 = 2131296266;
    /**
     * Values rise by one from action0 (2131296266) to action_bar_title (2131296273).
     */
    public static final int action_bar                              = 2131296267;
    public static final int action_bar_activity_content             = 2131296268;
    public static final int action_bar_container                    = 2131296269;
    public static final int action_bar_root                         = 2131296270;
    public static final int action_bar_spinner                      = 2131296271;
    public static final int action_bar_subtitle                     = 2131296272;
    public static final int action_bar_title                        = 2131296273;
    /**
     * 2131296274 is skipped here, so adjacent names need not hold adjacent numbers.
     */
    public static final int action_container                        = 2131296275;
    public static final int action_context_bar                      = 2131296276;
    public static final int action_divider                          = 2131296277;
    public static final int action_image                            = 2131296278;
    public static final int action_menu_divider                     = 2131296279;
    public static final int action_menu_presenter                   = 2131296280;
    public static final int action_mode_bar                         = 2131296281;
    public static final int action_mode_bar_stub                    = 2131296282;
    public static final int action_mode_close_button                = 2131296283;
    public static final int action_text                             = 2131296284;
    public static final int actions                                 = 2131296285;
    public static final int activity_chooser_view_content           = 2131296286;
    public static final int add                                     = 2131296287;
    /**
     * Gaps widen from this point on: 2131296290 here, then 2131296292 for always, then 2131296303
     * for beginning.
     */
    public static final int alertTitle                              = 2131296290;
    public static final int always                                  = 2131296292;
    public static final int beginning                               = 2131296303;
    public static final int bottom                                  = 2131296305;
    /**
     * buttonPanel (2131296351) sits 46 above bottom (2131296305) on the line before.
     */
    public static final int buttonPanel                             = 2131296351;
    public static final int cancel_action                           = 2131296371;
    public static final int checkbox                                = 2131296404;
    public static final int chronometer                             = 2131296405;
    public static final int collapseActionView                      = 2131296411;
    public static final int contentPanel                            = 2131296446;
    public static final int custom                                  = 2131296459;
    public static final int customPanel                             = 2131296460;
    public static final int decor_content_parent                    = 2131296464;
    public static final int default_activity_button                 = 2131296465;
    public static final int disableHome                             = 2131296474;
    public static final int edit_query                              = 2131296485;
    public static final int end                                     = 2131296515;
    public static final int end_padder                              = 2131296516;
    public static final int expand_activities_button                = 2131296524;
    public static final int expanded_menu                           = 2131296528;
    public static final int home                                    = 2131296566;
    public static final int homeAsUp                                = 2131296567;
    public static final int icon                                    = 2131296568;
    public static final int icon_group                              = 2131296570;
    public static final int ifRoom                                  = 2131296575;
    public static final int image                                   = 2131296583;
    /**
     * info (2131296663) sits 80 above image (2131296583), and line1 on the next line jumps to
     * 2131296807.
     */
    public static final int info                                    = 2131296663;
    /**
     * line1 and line3 hold adjacent values, 2131296807 and 2131296808.
     */
    public static final int line1                                   = 2131296807;
    public static final int line3                                   = 2131296808;
    public static final int listMode                                = 2131296816;
    public static final int list_item                               = 2131296817;
    public static final int media_actions                           = 2131296826;
    public static final int middle                                  = 2131296834;
    public static final int multiply                                = 2131296838;
    public static final int never                                   = 2131296845;
    public static final int none                                    = 2131296847;
    public static final int normal                                  = 2131296848;
    public static final int notification_background                 = 2131296853;
    public static final int notification_main_column                = 2131296854;
    public static final int notification_main_column_container      = 2131296855;
    public static final int parentPanel                             = 2131296869;
    public static final int progress_circular                       = 2131296895;
    public static final int progress_horizontal                     = 2131296896;
    public static final int radio                                   = 2131296902;
    public static final int right_icon                              = 2131296917;
    public static final int right_side                              = 2131296918;
    public static final int screen                                  = 2131296930;
    public static final int scrollIndicatorDown                     = 2131296932;
    public static final int scrollIndicatorUp                       = 2131296933;
    public static final int scrollView                              = 2131296934;
    public static final int search_badge                            = 2131296940;
    public static final int search_bar                              = 2131296941;
    public static final int search_button                           = 2131296942;
    public static final int search_close_btn                        = 2131296943;
    public static final int search_edit_frame                       = 2131296944;
    public static final int search_go_btn                           = 2131296945;
    public static final int search_mag_icon                         = 2131296946;
    public static final int search_plate                            = 2131296947;
    public static final int search_src_text                         = 2131296948;
    public static final int search_voice_btn                        = 2131296949;
    public static final int select_dialog_listview                  = 2131296952;
    public static final int shortcut                                = 2131296961;
    public static final int showCustom                              = 2131296962;
    public static final int showHome                                = 2131296963;
    public static final int showTitle                               = 2131296964;
    public static final int spacer                                  = 2131296974;
    public static final int split_action_bar                        = 2131296979;
    public static final int src_atop                                = 2131296982;
    public static final int src_in                                  = 2131296983;
    public static final int src_over                                = 2131296984;
    public static final int status_bar_latest_event_content         = 2131296987;
    public static final int submenuarrow                            = 2131296989;
    public static final int submit_area                             = 2131296990;
    public static final int tabMode                                 = 2131297006;
    /**
     * text and text2 hold adjacent values, 2131297018 and 2131297019.
     */
    public static final int text                                    = 2131297018;
    public static final int text2                                   = 2131297019;
    public static final int textSpacerNoButtons                     = 2131297020;
    public static final int textSpacerNoTitle                       = 2131297021;
    /**
     * After time (2131297065), the next value here is 2131297067. The skipped 2131297066 belongs
     * to title in the app group.
     */
    public static final int time                                    = 2131297065;
    public static final int titleDividerNoCustom                    = 2131297067;
    public static final int title_template                          = 2131297070;
    public static final int top                                     = 2131297075;
    public static final int topPanel                                = 2131297076;
    /**
     * up (2131297195) sits 119 above topPanel (2131297076).
     */
    public static final int up                                      = 2131297195;
    public static final int useLogo                                 = 2131297198;
    public static final int withText                                = 2131297237;
    /**
     * At 2131297239 this is the largest value in the abc_ group.
     */
    public static final int wrap_content                            = 2131297239;

    ///////////////////////// app /////////////////////////
    public static final int first_layer                             = 2131296538;
    /**
     * second_layer (2131296950) falls between search_voice_btn (2131296949) and
     * select_dialog_listview (2131296952).
     */
    public static final int second_layer                            = 2131296950;
    /**
     * card (2131296373) falls between cancel_action (2131296371) and checkbox (2131296404).
     */
    public static final int card                                    = 2131296373;
    /**
     * title takes 2131297066, the number skipped between time and titleDividerNoCustom above.
     */
    public static final int title                                   = 2131297066;
    public static final int gallery                                 = 2131296547;
    /**
     * camera (2131296369) and cancel (2131296370) sit just below cancel_action (2131296371).
     */
    public static final int camera                                  = 2131296369;
    /**
     * loading_text (2131296821) falls between list_item (2131296817) and media_actions
     * (2131296826).
     */
    public static final int loading_text                            = 2131296821;
    public static final int cancel                                  = 2131296370;
    /**
     * At 2131296366 this is the smallest value in the app group, between buttonPanel (2131296351)
     * and camera (2131296369).
     */
    public static final int buttons_holder                          = 2131296366;
}
