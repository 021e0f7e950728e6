package fleet.plugins.localHistory.frontend

import java.io.ByteArrayOutputStream

data class GitStatusLine(
  val indexStatus: Char,    // staged status
  val workingCopyStatus: Char,  // not staged status
  val file: GitStatusLineFile) {

  /**
   * A line is a conflict when either side is unmerged ('U'),
   * or when both sides were added ("AA") or both deleted ("DD").
   */
  val isConflict: Boolean
    get() = when (indexStatus) {
      'U' -> true
      'A' -> when (workingCopyStatus) {
        'U' -> true
        'A' -> true
        else -> false
      }
      'D' -> when(workingCopyStatus) {
        'U' -> true
        'D' -> true
        else -> false
      }
      else -> when (workingCopyStatus) {
        'U' -> true
        else -> false
      }
    }

  companion object {
    private val PATH_DELIMITER = " -> ".toRegex()

    fun parse(input: String): GitStatusLine {
      // Input shorter than three characters throws on indexing. Exactly three leaves an empty
      // path, which the require below rejects.
      val indexStatus = input[0]
      val workingCopyStatus = input[1]

      // Git Status Output Format.
      // XY PATH
      // XY ORIG_PATH -> PATH
      // input.substring(2) will start with a space, we don't need this space
      val path = input.substring(3)

      // Only the index column decides whether a line is a copy or rename.
      val file = when (indexStatus) {
        'C', 'R' -> {
          // limit = 2 keeps any later " -> " inside the destination. Without the delimiter,
          // destructuring throws. "R  a -> b" gives from "a" and to "b".
          val (from, to) = path.split(PATH_DELIMITER, limit = 2).map { unquote(it) }
          require(from.isNotEmpty()) { "From path shoud not be empty: $from" }
          require(to.isNotEmpty()) { "To path shoud not be empty: $to" }
          GitStatusLineFile.FileMoved(from, to)
        }
        else -> {
          require(path.isNotEmpty()) { "From path shout not be empty: $path" }
          GitStatusLineFile.FileChanged(unquote(path))
        }
      }

      return GitStatusLine(indexStatus, workingCopyStatus, file)
    }

    /**
     * Git quotes a path as a C string when it holds a space, a quote, a backslash, a control or a
     * non-ASCII byte; each octal escape is one byte of the UTF-8 name.
     */
    private fun unquote(path: String): String {
      if (path.length < 2 || !path.startsWith('"') || !path.endsWith('"')) return path
      val bytes = ByteArrayOutputStream()
      var i = 1
      while (i < path.length - 1) {
        val c = path[i++]
        when {
          c != '\\' -> bytes.write(c.toString().toByteArray())
          path[i] in '0'..'7' -> { bytes.write(path.substring(i, i + 3).toInt(8)); i += 3 }
          else -> bytes.write(when (val e = path[i++]) { 'a' -> 7; 'b' -> 8; 't' -> 9; 'n' -> 10; 'v' -> 11; 'f' -> 12; 'r' -> 13; else -> e.code })
        }
      }
      return bytes.toString(Charsets.UTF_8)
    }
  }
}
