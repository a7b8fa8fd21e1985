/*
 * Declares int constants for text entries in three banner groups, each a compile-time constant
 * that javac inlines into callers. Declaration order matches numeric order only in the first
 * group. Some names are shared with DrawableIds and ViewIds, so each one is read through its own
 * class.
 */
package app.resources2;

public final class StringIds {
    ///////////////////////// abc_* /////////////////////////
    public static final int abc_action_bar_home_description                     = 2131755008;
    /**
     * Values rise by one per line from 2131755008 on the line above to 2131755027, making 20
     * constants.
     */
    public static final int abc_action_bar_up_description                       = 2131755009;
    public static final int abc_action_menu_overflow_description                = 2131755010;
    public static final int abc_action_mode_done                                = 2131755011;
    public static final int abc_activity_chooser_view_see_all                   = 2131755012;
    public static final int abc_activitychooserview_choose_application         = 2131755013;
    public static final int abc_capital_off                                     = 2131755014;
    public static final int abc_capital_on                                      = 2131755015;
    public static final int abc_font_family_body_1_material                     = 2131755016;
    public static final int abc_font_family_body_2_material                     = 2131755017;
    public static final int abc_font_family_button_material                     = 2131755018;
    public static final int abc_font_family_caption_material                    = 2131755019;
    public static final int abc_font_family_display_1_material                  = 2131755020;
    public static final int abc_font_family_display_2_material                  = 2131755021;
    public static final int abc_font_family_display_3_material                  = 2131755022;
    public static final int abc_font_family_display_4_material                  = 2131755023;
    public static final int abc_font_family_headline_material                   = 2131755024;
    public static final int abc_font_family_menu_material                       = 2131755025;
    public static final int abc_font_family_subhead_material                    = 2131755026;
    public static final int abc_font_family_title_material                      = 2131755027;
    /**
     * Values jump here from 2131755027 to 2131755038, so the abc_ group is two runs, 20 constants
     * and then 9 ending at 2131755046.
     */
    public static final int abc_search_hint                                     = 2131755038;
    public static final int abc_searchview_description_clear                    = 2131755039;
    public static final int abc_searchview_description_query                    = 2131755040;
    public static final int abc_searchview_description_search                   = 2131755041;
    public static final int abc_searchview_description_submit                   = 2131755042;
    public static final int abc_searchview_description_voice                    = 2131755043;
    public static final int abc_shareactionprovider_share_with                  = 2131755044;
    public static final int abc_shareactionprovider_share_with_application      = 2131755045;
    public static final int abc_toolbar_collapse_description                    = 2131755046;

    ///////////////////////// app_* /////////////////////////
    public static final int app_name                                            = 2131755075;
    /**
     * Under the app_* banner only app_name has the prefix. The other four names do not, and their
     * values are out of order, with loading (2131755459) listed before camera (2131755128).
     */
    public static final int loading                                             = 2131755459;
    public static final int gallery                                             = 2131755317;
    /**
     * camera and cancel hold adjacent values, 2131755128 and 2131755129. The same names in ViewIds
     * hold 2131296369 and 2131296370.
     */
    public static final int camera                                              = 2131755128;
    public static final int cancel                                              = 2131755129;

    ///////////////////////// common_* /////////////////////////
    public static final int activity_destroyed                                  = 2131755061;
    public static final int wrong_authority                                     = 2131755928;
    public static final int no_providers                                        = 2131755555;
    public static final int image_file_name                                     = 2131755340;
    public static final int image_content_type                                  = 2131755339;
    public static final int choose                                              = 2131755145;
    public static final int provider_package                                    = 2131755643;
    public static final int search_menu_title                                   = 2131755705;
    public static final int status_bar_notification_info_overflow               = 2131755738;
}
