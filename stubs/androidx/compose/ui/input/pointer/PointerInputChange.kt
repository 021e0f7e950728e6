// Stand-in for the editor's pointer events (androidx.compose.ui.input.pointer).
package androidx.compose.ui.input.pointer

/** One pointer event; the recording renderer sends one per right click. */
class PointerInputChange
