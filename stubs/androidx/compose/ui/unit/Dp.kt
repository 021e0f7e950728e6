// Stand-in for the editor's compose units (androidx.compose.ui.unit).
package androidx.compose.ui.unit

@JvmInline
value class Dp(val value: Float)

val Int.dp: Dp get() = Dp(toFloat())
