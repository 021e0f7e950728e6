// Stand-in for the editor's theme (fleet.compose.theme): one light theme.
package fleet.compose.theme

import androidx.compose.ui.graphics.Color
import fleet.compose.theme.keys.ThemeKey

object Theme {
  operator fun get(key: ThemeKey): Color = key.color
}

val theme: Theme
  @JvmName("currentTheme") get() = Theme

fun getTheme(): Theme = Theme
