/*
 * Tests GitLocalHistory against real git repositories made by TestRepo. The tests check what a
 * snapshot commits to the fleet-local-history branch, while HEAD, the index and the status stay
 * untouched. They also check restore and its undo snapshot, status-line parsing, and when no
 * commit or no history comes about. git runs through TestRepo, and the suspending history calls
 * run inside HostLoop.run.
 */
package fleet.plugins.localHistory.frontend

import com.jetbrains.rhizomedb.DB
import fleet.api.FileAddress
import fleet.api.ProtocolPath
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.frontend.Workbench
import fleet.git.frontend.GitWorktree
import fleet.git.frontend.RepositoryEntity
import fleet.kernel.HostLoop
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermissions
import kotlin.io.path.createTempDirectory
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

class GitLocalHistoryTest {
  /**
   * This is the shadow branch that snapshots go to; the helpers below read it by name.
   */
  private val branch = "fleet-local-history"

  /**
   * perms is a nine-letter rwx string such as "rwxr--r--", so the helper needs a POSIX file
   * system.
   */
  private fun TestRepo.chmod(path: String, perms: String) =
    Files.setPosixFilePermissions(File(dir, path).toPath(), PosixFilePermissions.fromString(perms))

  /**
   * -A stages deletions and new files as well as edits.
   */
  private fun TestRepo.commitAll() { git("add", "-A"); git("commit", "-qm", "more") }

  /**
   * The test fails if the file was not there to delete.
   */
  private fun TestRepo.rm(path: String) = assertTrue(File(dir, path).delete())

  /** "mode path" of each entry of the shadow branch's tree. */
  private fun TestRepo.tree(vararg opts: String) = git("-c", "core.quotePath=false", "ls-tree", "-r", *opts, branch).lines().filter { it.isNotEmpty() }
    .map { val (attrs, path) = it.split("\t"); attrs.substringBefore(' ') + " " + path }

  private fun TestRepo.snap(name: String) = HostLoop.run { history().snapshot(name) }

  private fun TestRepo.tip() = git("rev-parse", branch).trim()

  @Test
  fun `snapshot commits staged and unstaged tracked changes to the shadow branch only`() {
    val r = TestRepo()
    // The names with a space and with a non-ASCII letter check path quoting, and run.sh gets its
    // mode changed below.
    listOf("b.txt", "c.txt", "d/x.txt", "run.sh", "my notes.txt", "é.txt").forEach { r.write(it, "$it\n") }
    r.commitAll()
    // a.txt was committed by TestRepo's init, so rewriting it is an unstaged change to a tracked
    // file.
    listOf("a.txt", "my notes.txt", "é.txt").forEach { r.write(it, "two\n") }
    // The next lines add the other kinds of change: staged, deleted, renamed into new folders,
    // mode-only, and untracked.
    r.write("d/x.txt", "staged\n"); r.git("add", "d/x.txt")
    r.rm("b.txt")
    File(r.dir, "new/deep").mkdirs(); r.git("mv", "c.txt", "new/deep/c2.txt")
    r.chmod("run.sh", "rwxr--r--")
    r.write("u.txt", "untracked\n")
    // HEAD, the branch HEAD points to, and the porcelain status are compared before and after, so
    // the snapshot must leave the branch, the index and the files alone.
    val before = listOf("rev-parse HEAD", "symbolic-ref HEAD", "status --porcelain").map { r.git(*it.split(" ").toTypedArray()) }

    val hash = assertIs<GitLocalHistorySnapshotResult.Success>(r.snap("First")).hash

    assertEquals(before, listOf("rev-parse HEAD", "symbolic-ref HEAD", "status --porcelain").map { r.git(*it.split(" ").toTypedArray()) })
    assertEquals(hash.sha, r.tip())
    assertEquals("[fleet-local-history] First", r.git("log", "-1", "--format=%s", branch).trim())
    // The snapshot commit's parent is HEAD.
    assertEquals(r.git("rev-parse", "HEAD"), r.git("rev-parse", "$branch^"))
    // b.txt is gone, c.txt sits at its new path, run.sh is 100755 because its owner got execute,
    // and u.txt is missing because it is untracked.
    assertEquals(listOf("100644 a.txt", "100644 d/x.txt", "100644 my notes.txt", "100644 new/deep/c2.txt", "100755 run.sh", "100644 é.txt"), r.tree())
    assertEquals("", r.git("diff", branch), "the snapshot holds the working copy's content and modes")
  }

  @Test
  fun `a workspace root below the repository's top snapshots and restores the whole working copy`() {
    val r = TestRepo()
    r.write("sub/s.txt", "one\n"); r.commitAll()
    r.write("a.txt", "two\n"); r.write("sub/s.txt", "two\n")
    // fromPath gets the sub folder, yet the diff and the restore below cover a.txt at the top
    // level.
    val history = HostLoop.run { GitLocalHistory.fromPath(FileAddress(ProtocolPath(r.dir.path).child("sub")))!! }
    val target = assertNotNull(HostLoop.run { history.snapshot("s") }.hashOrNull())
    assertEquals("", r.git("diff", branch))
    r.write("a.txt", "three\n")
    HostLoop.run { history.restore(target) }
    // The restore wrote a.txt back even though it lies outside sub.
    assertEquals("two\n", r.read("a.txt"))
  }

  @Test
  fun `restore snapshots the working copy first, then brings back the target's files`() {
    val r = TestRepo()
    val history = r.history()
    r.write("a.txt", "two\n")
    val target = r.snapshot("target")
    r.write("a.txt", "three\n")
    val head = r.git("rev-parse", "HEAD")

    // restore returns the hash of the snapshot it took of the working copy before restoring.
    val undo = assertNotNull(HostLoop.run { history.restore(target) })

    assertEquals("two\n", r.read("a.txt"))
    assertEquals(undo.sha, r.tip())
    // The undo snapshot's name uses the first 12 characters of the target's hash.
    assertEquals("[fleet-local-history] Before Restoring to ${target.sha.take(12)}", r.git("log", "-1", "--format=%s", branch).trim())
    // The undo snapshot holds the content from just before the restore.
    assertEquals("three\n", r.git("show", "${undo.sha}:a.txt"))
    // Restoring leaves HEAD where it was.
    assertEquals(head, r.git("rev-parse", "HEAD"))
    HostLoop.run { history.restore(undo) }
    assertEquals("three\n", r.read("a.txt"), "the restore can be undone")
  }

  @Test
  fun `status lines parse into paths and unmerged ones are conflicts`() {
    // A porcelain line has two status letters, a space and then the path; a rename gives "old ->
    // new", and a quoted path has its quotes and escapes, octal ones included, undone.
    assertEquals(GitStatusLine(' ', 'M', GitStatusLineFile.FileChanged("d/a.txt")), GitStatusLine.parse(" M d/a.txt"))
    assertEquals(GitStatusLineFile.FileMoved("a", "b"), GitStatusLine.parse("R  a -> b").file)
    assertEquals(GitStatusLineFile.FileMoved("a b", "é\t"), GitStatusLine.parse("R  \"a b\" -> \"\\303\\251\\t\"").file)
    // A U in either column, and the pairs AA and DD, count as conflicts; the other pairs are plain
    // changes.
    val conflicts = listOf("UU", "AA", "DD", "AU", "UA", "DU", "UD", " U")
    val others = listOf(" M", "MM", "AM", "D ", " D")
    // Each pair is parsed with the dummy path x, and all results are compared as one list of
    // booleans.
    assertEquals(conflicts.map { true } + others.map { false }, (conflicts + others).map { GitStatusLine.parse("$it x").isConflict })
  }

  @Test
  fun `tree patching drops emptied folders and sets the mode from the owner execute bit`() {
    val r = TestRepo()
    listOf("gone/only.txt", "keep/one.txt", "keep/two.txt", "tool.sh", "g.txt").forEach { r.write(it, "$it\n") }
    r.chmod("tool.sh", "rwxr-xr-x")
    r.commitAll()
    r.rm("gone/only.txt"); r.rm("keep/one.txt")
    r.chmod("tool.sh", "rw-r--r--")
    r.write("g.txt", "changed\n"); r.chmod("g.txt", "rw-r-xr-x")

    assertIs<GitLocalHistorySnapshotResult.Success>(r.snap("s"))

    // -t lists trees too. gone is absent because its only file was removed, while keep stays with
    // two.txt. tool.sh drops to 100644 after losing owner execute, and g.txt stays 100644 because
    // only group and others got execute.
    assertEquals(listOf("100644 a.txt", "100644 g.txt", "040000 keep", "100644 keep/two.txt", "100644 tool.sh"), r.tree("-t"))
  }

  @Test
  fun `a snapshot with nothing new or with a conflict makes no commit`() {
    val r = TestRepo()
    r.write("a.txt", "two\n")
    val first = r.snapshot("first")
    // A second snapshot with unchanged files gives NoUnsavedChanges, carrying the earlier hash.
    assertEquals(GitLocalHistorySnapshotResult.NoUnsavedChanges(first), r.snap("again"))

    // Both branches add b.txt with different content, so the merge stops with an add/add conflict;
    // runCatching swallows git's failing exit.
    r.git("checkout", "-qb", "other"); r.write("b.txt", "x\n"); r.git("add", "b.txt"); r.git("commit", "-qm", "x")
    r.git("checkout", "-q", "-"); r.write("b.txt", "y\n"); r.git("add", "b.txt"); r.git("commit", "-qm", "y")
    runCatching { r.git("merge", "-q", "other") }
    assertTrue(r.git("status", "--porcelain").contains("AA b.txt"))

    assertIs<GitLocalHistorySnapshotResult.Conflict>(r.snap("conflicted"))
    // The conflicted attempt leaves the branch tip at the first snapshot.
    assertEquals(first.sha, r.tip())
  }

  @Test
  fun `no history outside a repository or without one workspace root and repository`() {
    // This temporary folder lies outside any repository.
    val outside = ProtocolPath(createTempDirectory("plain").toFile().canonicalPath)
    assertNull(HostLoop.run { GitLocalHistory.fromPath(FileAddress(outside)) })
    val root = ProtocolPath(TestRepo().dir.path)
    // A FileAddress built with "remote" as its second argument also gives null.
    assertNull(HostLoop.run { GitLocalHistory.fromPath(FileAddress(root, "remote")) })
    // gitLocalHistoryOrNull needs both entities: it gives null right after boot, still null with
    // only the workspace root, and a history once the repository entity is added.
    Workbench.boot()
    assertNull(HostLoop.run { gitLocalHistoryOrNull() })
    DB.change { new(SharedWorkspaceRootEntity) { it[SharedWorkspaceRootEntity.dirAddressAttr] = FileAddress(root) } }
    assertNull(HostLoop.run { gitLocalHistoryOrNull() })
    DB.change {
      new(RepositoryEntity) { it[RepositoryEntity.worktreeAttr] = GitWorktree(root); it[RepositoryEntity.stampAttr] = 0L }
    }
    assertNotNull(HostLoop.run { gitLocalHistoryOrNull() })
  }
}
