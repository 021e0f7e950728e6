// Stand-in for the editor's styled text (androidx.compose.ui.text): styles are dropped, the text is kept.
package androidx.compose.ui.text

import androidx.compose.ui.text.font.FontWeight

class AnnotatedString(val text: String) {
  class Builder {
    internal val text = StringBuilder()

    fun append(value: String) {
      text.append(value)
    }
  }
}

class SpanStyle(val fontWeight: FontWeight? = null)

fun buildAnnotatedString(builder: AnnotatedString.Builder.() -> Unit) = AnnotatedString(AnnotatedString.Builder().apply(builder).text.toString())

/**
 * Runs the block without applying the style, unlike Compose, which styles the text appended inside
 * it.
 */
fun <R> AnnotatedString.Builder.withStyle(style: SpanStyle, block: AnnotatedString.Builder.() -> R): R = block()
