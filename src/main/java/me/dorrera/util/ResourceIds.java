/*
 * Holds fixed integer resource ids as constants; ContextUtils.isTablet passes ui_is_tablet to
 * Resources.getBoolean, so that id must name a boolean resource.
 */
package me.dorrera.util;

public final class ResourceIds {

    public static final class Ids {

        public static final int abc_action_bar_embed_tabs = 2131034112;
        public static final int abc_allow_stacked_button_bar = 2131034113;
        public static final int abc_config_actionMenuItemAllCaps = 2131034114;
        public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131034115;
        public static final int ui_is_tablet = 2131034117;

    }
}
