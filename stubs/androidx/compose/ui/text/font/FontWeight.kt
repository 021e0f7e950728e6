// Stand-in for the editor's font weights (androidx.compose.ui.text.font).
package androidx.compose.ui.text.font

class FontWeight private constructor(val weight: Int) {
  companion object {
    val Bold = FontWeight(700)
  }
}
