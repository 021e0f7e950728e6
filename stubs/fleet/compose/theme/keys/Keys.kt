// Stand-in for the editor's theme and text style keys (fleet.compose.theme.keys).
package fleet.compose.theme.keys

import androidx.compose.ui.graphics.Color

/**
 * Each key holds one fixed colour here, while the editor's keys take their colour from the current
 * theme.
 */
class ThemeKey(val name: String, val color: Color)

object ThemeKeys {
  private val ink = Color(0.1f, 0.1f, 0.12f)
  private val grey = Color(0.45f, 0.45f, 0.5f)
  private val island = Color(0.96f, 0.96f, 0.97f)

  val textPrimary = ThemeKey("text.primary", ink)
  val textSecondary = ThemeKey("text.secondary", grey)
  val TextTertiary = ThemeKey("text.tertiary", Color(0.6f, 0.6f, 0.65f))
  val GhostButtonOffTextDisabled = ThemeKey("ghostButton.off.text.disabled", Color(0.7f, 0.7f, 0.72f))
  val IslandBackground = ThemeKey("island.background", island)
  @get:JvmName("islandBackgroundKey")
  val islandBackground = IslandBackground
  val listItemTextHovered = ThemeKey("list.item.text.hovered", ink)
  val listItemTextSecondary = ThemeKey("list.item.text.secondary", grey)
}

class TextStyleKey(val name: String)

object TextStyleKeys {
  val default = TextStyleKey("default")
  val medium = TextStyleKey("medium")
  val header2 = TextStyleKey("header2")
  val header2SemiBold = TextStyleKey("header2.semiBold")
  val header5SemiBold = TextStyleKey("header5.semiBold")
}
