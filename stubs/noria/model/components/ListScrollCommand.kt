// Stand-in for the editor's list scrolling (noria.model.components): the recording renderer shows every row, so it only carries the command.
package noria.model.components

data class ListScrollCommand(val key: Any, val xKind: Any?, val yKind: Any?, val timestamp: Long, val animated: Boolean)
