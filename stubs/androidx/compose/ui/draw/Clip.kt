// Stand-in for the editor's compose clipping (androidx.compose.ui.draw): the recording renderer draws nothing, so it changes nothing.
package androidx.compose.ui.draw

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier

/**
 * Returns the modifier unchanged, unlike Compose, which clips the content to the shape.
 */
fun Modifier.clip(shape: RoundedCornerShape): Modifier = this
