// Stand-in for the editor's compose colours (androidx.compose.ui.graphics).
package androidx.compose.ui.graphics

/** A colour as red, green, blue and alpha, each from 0 to 1. */
data class Color(val red: Float, val green: Float, val blue: Float, val alpha: Float = 1f)

/** This colour painted over [background]. */
fun Color.compositeOver(background: Color): Color {
  val a = alpha + background.alpha * (1 - alpha)
  fun mix(fg: Float, bg: Float) = if (a == 0f) 0f else (fg * alpha + bg * background.alpha * (1 - alpha)) / a
  return Color(mix(red, background.red), mix(green, background.green), mix(blue, background.blue), a)
}
