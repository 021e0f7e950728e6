// Stand-in for the editor's shapes (androidx.compose.foundation.shape).
package androidx.compose.foundation.shape

import androidx.compose.ui.unit.Dp

data class RoundedCornerShape(val radius: Dp)
