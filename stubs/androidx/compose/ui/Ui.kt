// Stand-in for the editor's compose modifiers and alignments (androidx.compose.ui): modifiers are kept as a list of elements.
package androidx.compose.ui

/**
 * Unlike Compose's then(Modifier), then here appends any single object.
 */
open class Modifier internal constructor(val elements: List<Any> = emptyList()) {
  /** This modifier followed by [element]. */
  fun then(element: Any) = Modifier(elements + element)

  companion object : Modifier()
}

class Alignment private constructor(val name: String) {
  companion object {
    val Start = Alignment("start")
    val End = Alignment("end")
    val Center = Alignment("center")
    val CenterVertically = Alignment("center-vertically")
    val BottomCenter = Alignment("bottom-center")
  }
}
