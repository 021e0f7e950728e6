// Stand-in for the editor's backgrounds (androidx.compose.foundation): the recording renderer draws nothing, so it changes nothing.
package androidx.compose.foundation

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

fun Modifier.background(color: Color, shape: RoundedCornerShape): Modifier = this
