package fleet.plugins.localHistory.frontend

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
          val (from, to) = path.split(PATH_DELIMITER, limit = 2)
          require(from.isNotEmpty()) { "From path shoud not be empty: $from" }
          require(to.isNotEmpty()) { "To path shoud not be empty: $to" }
          GitStatusLineFile.FileMoved(from, to)
        }
        else -> {
          require(path.isNotEmpty()) { "From path shout not be empty: $path" }
          GitStatusLineFile.FileChanged(path)
        }
      }

      return GitStatusLine(indexStatus, workingCopyStatus, file)
    }
  }
}
