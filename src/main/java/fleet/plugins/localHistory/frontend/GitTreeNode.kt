/*
 * Keeps an editable in-memory copy of a commit's git tree so that working-copy changes can be
 * written back as new tree objects. load reads one directory level with ls-tree. patch walks a
 * slash-separated path down from this node, loading each tree level only when it is first visited,
 * then replaces or drops the leaf entry. After patching, mktree on a tree node writes changed
 * subtrees bottom-up through git mktree and stores each new hash.
 */
package fleet.plugins.localHistory.frontend

import fleet.api.FsApi
import fleet.api.ProtocolPath
import fleet.api.exists
import fleet.api.fileAttributes
import fleet.api.unwrap
import java.util.Locale

data class GitTreeNode(
  val name: String,
  var hash: GitHash?,
  val mode: Int,
  val type: GitObjectType,
  private var children: MutableMap<String, GitTreeNode>? = null,
) {

  companion object {
    /**
     * Returns one directory level keyed by entry name; subtrees keep null children until patchTree
     * reaches them.
     */
    suspend fun load(git: GitCli, commitHash: GitHash): MutableMap<String, GitTreeNode> {
      //tree 7bc94bf21f0a1480ea01ede54b6508c16a5512a8
      //100644 blob c556f56ca4cc1cd7686e4c2ead1a1483ccdf85e8	.gitignore
      // core.quotePath=false keeps non-ASCII names as they are, as the status lines give them once unquoted.
      return git.run("-c", "core.quotePath=false", "ls-tree", commitHash.sha).ensureSuccessfull().stdoutString()
        .trim()
        .lines()
        .filter { it.isNotEmpty() }
        .map { parse(it) }.associateBy { it.name }.toMutableMap()
    }

    private fun parse(input: String): GitTreeNode {
      // <mode> SP <type> SP <object> TAB <file>
      //100644 blob c556f56ca4cc1cd7686e4c2ead1a1483ccdf85e8	.gitignore
      val (attrs, filename) = input.trim().split('\t', limit = 2)

      // The octal mode text becomes an Int, so "100644" parses to 33188, and mktree prints it back
      // with toString(8).
      val (mode, type, hash) = attrs.split(' ', limit = 3)
      return GitTreeNode(
        name = filename,
        hash = GitHash(hash),
        mode = mode.toInt(8),
        type = GitObjectType.valueOf(type.uppercase(Locale.ROOT))
      )
    }
  }

  internal suspend fun patch(fs: FsApi, git: GitCli, gitRelativePath: String) {
    val logger = GitLocalHistory.logger
    if (logger.isDebugEnabled) {
      logger.debug("Patch git-tree with $gitRelativePath")
    }
    val workingCopyPath = git.workingCopy.child(gitRelativePath)
    val relativePath = gitRelativePath.split("/").toMutableList()
    patchTree(fs, git, workingCopyPath, relativePath)
  }

  private suspend fun patchTree(
    fs: FsApi,
    git: GitCli,
    path: ProtocolPath,
    relativePath: MutableList<String>
  ) {
    require(relativePath.isNotEmpty()) { "At least one component path expected" }
    // Only trees with a known hash read their entries from git; trees created during patching
    // start with an empty map and a null hash.
    if (type == GitObjectType.TREE && children == null && hash != null) {
      children = load(git, hash!!)
    }
    // Takes one component per level from the shared list, so the last component is the file name
    // handled below.
    val childName = relativePath.removeFirst()
    if (relativePath.isEmpty()) {
      if (!fs.exists(path)) {
        children!!.remove(childName)
      } else {
        val blobHash = git.writeObject(path)
        val perm = fs.fileAttributes(path).unwrap().nativeAttributes.posixFilePermissions
        // Missing POSIX permissions count as zero, which gives the non-executable mode.
        val permBits = perm?.toInt() ?: 0
        val execFlag = permBits and S_IXUSR != 0
        val mode = S_IFREG or if (execFlag) GIT_PERM_EXE else GIT_PERM_REG
        children!!.put(
          childName, GitTreeNode(
            name = childName,
            hash = blobHash,
            mode = mode,
            type = GitObjectType.BLOB,
            children = LinkedHashMap(),
          )
        )
      }
    } else {
      val child = children!!.getOrPut(childName) {
        GitTreeNode(
          name = childName,
          hash = null,
          mode = S_IFDIR,
          type = GitObjectType.TREE,
          children = LinkedHashMap(),
        )
      }
      child.patchTree(fs, git, path, relativePath)
      // Deleting the only file in a directory leaves that subtree empty, so the directory entry is
      // dropped as well.
      if (child.children!!.isEmpty())
        children!!.remove(childName) // remove empty tree
    }
  }


  internal suspend fun mktree(git: GitCli): GitHash {
    require(type == GitObjectType.TREE) { "Is not valid for BLOB objects" }
    // Subtrees that were never patched keep null children and reuse the hash read from ls-tree.
    val children = this.children ?: return this.hash!!
    // materialize subtrees first so their hashes are known
    for (child in children.values.filter { it.type == GitObjectType.TREE }) {
      child.mktree(git)
    }
    // Each line follows the ls-tree format parsed above: mode, type, hash, a tab, then the name.
    val treeContent = children.values.joinToString("\n") { node ->
      "${node.mode.toString(8)} ${node.type} ${node.hash!!.sha}\t${node.name}"
    }
    val logger = GitLocalHistory.logger
    if (logger.isDebugEnabled) {
      logger.debug("Materializing tree object in a git database: $name with content:\n$treeContent")
    }
    val output = git.run("mktree", stdin = treeContent)
    // Storing the hash lets the parent's tree line reference this subtree.
    hash = output.toGitHash()
    return hash!!
  }

}
