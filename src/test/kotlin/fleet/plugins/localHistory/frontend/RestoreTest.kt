/*
 * Drives the Snapshots view through TestHost's text commands and checks restoring on the settled
 * screen. The tests cover the detail pane and its button, the Restore and Undo Restore dialogs,
 * Show Diff, the revert handlers, and the case with no repository. Each test gets a new instance
 * and so a new host and repository.
 */
package fleet.plugins.localHistory.frontend

import com.jetbrains.rhizomedb.DB
import fleet.frontend.Workbench
import fleet.git.frontend.RepositoryEntity
import fleet.kernel.HostLoop
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.loadPlugin
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

class RestoreTest {
  private val host = TestHost()
  private val repo = host.repo

  /** Snapshots a.txt at each of [texts] in turn, then edits it to "now\n"; answers the hashes, oldest first. */
  private fun snapshots(vararg texts: String): List<GitHash> =
    texts.map { repo.write("a.txt", it); repo.snapshot(it.trim()) }.also { repo.write("a.txt", "now\n"); host.perform() }

  private fun tip() = GitHash(repo.git("rev-parse", "fleet-local-history").trim())

  @Test
  fun `detail shows the snapshot's changes with Restore, and Current Version once the files match it`() {
    snapshots("two\n")
    val screen = host.perform("select 1")
    // The row's time is captured so the same time can be matched in the detail's footer.
    val time = Regex("""row 1 \(selected\):\n +two \[\.\.\.]\n +(\S+ \S+)\n""").find(screen)!!.groupValues[1]
    // The detail diffs the snapshot, which has two, against the working copy, which now has now.
    assertContains(screen, "detail:\n    <modified> <file> a.txt\n      @@ -1 +1 @@\n      -two\n      +now\n")
    assertContains(screen, "    $time | [Restore This Version]\n")
    // Once a.txt matches the snapshot, the detail finds no changes and Current Version takes the
    // button's place.
    repo.write("a.txt", "two\n")
    val same = host.perform("show")
    assertContains(same, "detail:\n    No changes found.\n    This snapshot is identical to the project state.\n")
    assertContains(same, "    $time | Current Version\n")
    assertFalse("Restore This Version" in same)
  }

  @Test
  fun `Restore in the dialog puts the files back, calls each handler with both hashes and closes`() {
    val (one) = snapshots("two\n")
    val calls = mutableListOf<Pair<GitHash, GitHash>>()
    // A second handler is loaded alongside RevertPrinter, and it records each (target, undo) pair.
    loadPlugin(object : Plugin<Unit> {
      override val key = object : Plugin.Key<Unit> {}
      override fun ContributionScope.load(pluginScope: PluginScope) {
        localHistory { handleRevert { t, u -> calls += t to u } }
      }
    })
    host.perform("select 1")
    val dialog = host.perform("click Restore This Version")
    assertContains(dialog, "dialog:\n  Restore Snapshot\n  Restore snapshot taken at ")
    assertContains(dialog, "  1 FILE WILL BE REVERTED\n  <file> a.txt\n  <modified>\n  [Cancel] [Show Diff] [Restore]\n")
    val done = host.perform("click Restore")
    assertEquals("two\n", repo.read("a.txt"))
    val undo = tip()
    // The undo snapshot's name carries the target's first 12 hash characters.
    val name = "Before Restoring to ${one.sha.take(12)}"
    assertEquals("[fleet-local-history] $name\n", repo.git("log", "-1", "--format=%s", undo.sha))
    assertEquals("now\n", repo.git("show", "${undo.sha}:a.txt"))
    // The handler ran once, getting the restored snapshot first and then the undo snapshot.
    assertEquals(listOf(one to undo), calls)
    assertFalse("dialog:" in done)
    // The undo snapshot is now the newest row.
    assertContains(done, "row 1:\n      $name [...]\n")
  }

  @Test
  fun `undo opens the Undo Restore dialog, and Cancel closes it changing nothing`() {
    // one is the older snapshot, the one holding two.
    val (one) = snapshots("two\n", "three\n")
    val before = tip()
    // The undo command opens the Undo Restore dialog for one directly.
    val dialog = host.perform("undo ${one.sha}")
    assertContains(dialog, "dialog:\n  Undo Restore\n  Undo the last restore? The following files will be reverted")
    assertContains(dialog, "  1 FILE WILL BE AFFECTED\n")
    assertContains(dialog, "[Cancel] [Show Diff] [Undo Restore]\n")
    val closed = host.perform("click Cancel")
    assertFalse("dialog:" in closed)
    // Cancel leaves both the file and the branch tip as they were.
    assertEquals("now\n", repo.read("a.txt"))
    assertEquals(before, tip())
  }

  @Test
  fun `Show Diff selects the dialog's snapshot in the list and closes the dialog`() {
    val (one) = snapshots("two\n", "three\n")
    host.perform("select 1")
    // Row 1, the snapshot three, stays selected while the dialog is open.
    assertContains(host.perform("undo ${one.sha}"), "row 1 (selected):\n      three [...]")
    val shown = host.perform("click Show Diff")
    // Show Diff moves the selection to row 2, the dialog's snapshot, and closes the dialog without
    // touching the files.
    assertContains(shown, "row 2 (selected):\n      two [...]")
    assertFalse("row 1 (selected)" in shown)
    assertFalse("dialog:" in shown)
    assertEquals("now\n", repo.read("a.txt"))
  }

  @Test
  fun `with no repository restoreSnapshot opens no dialog`() {
    val (one) = snapshots("two\n")
    // Deleting the only repository entity leaves restoreSnapshot without a repository.
    DB.change { delete(RepositoryEntity.all().single()) }
    HostLoop.run { restoreSnapshot(host.scope, one, RestoreDialogType.REVERT) }
    val screen = host.perform()
    assertTrue("view Snapshots" in screen)
    assertFalse("dialog:" in screen)
  }
}
