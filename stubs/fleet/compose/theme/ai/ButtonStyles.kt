// Stand-in for the editor's AI button styles (fleet.compose.theme.ai).
package fleet.compose.theme.ai

import fleet.compose.theme.components.ButtonStyle

fun aiLargeButtonStyle() = ButtonStyle("ai.large")
