/*
 * Holds shared constants for the launcher: preference key names, text placeholder tokens, a shell
 * package name and a referral count.
 */
package `in`.bravebex.launcher

interface Constants {
    companion object {
        const val VOYAGER_REFERRAL_COUNT: Int = 2
        const val shellPackageName: String = "in.bravebex.shell"

        const val SHARE_CONSTANTS = "shareConstants"
        const val EXECUTE_COUNT = "executecount"
        const val SEASHELL_PLACEHOLDER = ":seashell:"
        const val VIEW_ICON_PLACEHOLDER = ":view_icon:"
        const val IS_DARK_THEME = "isDarkTheme"
    }
}
