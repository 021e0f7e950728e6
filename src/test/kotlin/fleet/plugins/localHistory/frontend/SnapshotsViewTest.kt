/*
 * Checks the Snapshots list as rendered text. The list appears once a snapshot exists. Only
 * snapshot commits are listed, newest first. Navigating to a hash selects it, a commit marked by
 * another plug-in's ChatPoint entity gets the chat icon, and long histories load to the end. The
 * last row asks for more only while history goes on.
 */
package fleet.plugins.localHistory.frontend

import androidx.compose.ui.graphics.Color
import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider
import fleet.frontend.Workbench
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.navigation.navigate
import fleet.git.frontend.CommitNodePresentation
import fleet.git.frontend.CommitViewOptions
import fleet.git.frontend.GitCommitEntity
import fleet.kernel.HostLoop
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import noria.Screen
import noria.ui.components.list.ListItemOpts
import org.junit.jupiter.api.Test

/** Another plug-in's entity that marks a commit, as LocalHistoryCommitMarker lets it. */
data class ChatPoint(override val eid: EID) : LocalHistoryCommitMarker {
  /**
   * The companion is ChatPoint's entity type, built from the constructor, and ChatPointTypes hands
   * it to DB.register.
   */
  companion object : EntityType<ChatPoint>(::ChatPoint)
}

object ChatPointTypes : EntityTypeProvider {
  override fun getEntityTypes(): List<EntityType<*>> = listOf(ChatPoint)
}

class SnapshotsViewTest {
  /**
   * Matches a whole line that holds only a date and a time to the minute, after any leading
   * spaces.
   */
  private val date = Regex("""\s*\d{4}-\d\d-\d\d \d\d:\d\d""")

  /** The screen without the commit times, which change with the clock. */
  private fun String.timeless() = lines().filterNot { date.matches(it) }.joinToString("\n")

  /** A repository with snapshots Older and Newer, a plain commit between them on the snapshot branch; and Older's hash. */
  private fun twoSnapshots() = TestRepo().run {
    write("a.txt", "two\n")
    val older = snapshot("Older")
    // commit-tree makes a commit named plain that has Older's tree and Older as parent; forcing
    // the branch onto it puts a commit not made as a snapshot between Older and Newer.
    val plain = git("commit-tree", "${older.sha}^{tree}", "-p", older.sha, "-m", "plain").trim()
    git("branch", "-f", "fleet-local-history", plain)
    write("a.txt", "three\n")
    snapshot("Newer")
    // Returns the repository and Older's hash as a pair.
    this to older
  }

  @Test
  fun `the worker sets the commit list once a snapshot has made the branch`() {
    val host = TestHost()
    // No snapshot has been taken yet, so the list is null and the view shows No commits found.
    assertContains(host.perform(), "No commits found")
    assertNull(LocalHistoryCommitList.singleOrNull()?.list)
    host.repo.write("a.txt", "two\n")
    // The snapshot name keeps its space, because perform splits only once.
    val screen = host.perform("snapshot First edit")
    assertNotNull(LocalHistoryCommitList.singleOrNull()?.list)
    assertContains(screen, "row 1:\n      First edit [...]")
  }

  @Test
  fun `the view lists only snapshots, newest first, and a row's menu offers restore`() {
    val host = TestHost(twoSnapshots().first)
    // Newer is listed above Older, and the plain commit is absent.
    val rows = "view Snapshots:\n  Snapshots\n  list:\n    row 1:\n      Newer [...]\n    row 2:\n      Older [...]\n"
    assertEquals("$rows  detail:\n", host.perform().timeless())
    // menu 2 opens row 2's popup, shown nested under the list with its single action.
    assertEquals("$rows      popup:\n        [Restore This Version...]\n  detail:\n", host.perform("menu 2").timeless())
  }

  @Test
  fun `navigating to a hash selects it each time, and a marked commit shows the chat icon`() {
    val (repo, older) = twoSnapshots()
    val host = TestHost(repo)
    // go navigates to Older's hash and settles without perform's repository refresh.
    fun go(): String {
      HostLoop.run { navigate(LocalHistoryTypeId, LocalHistoryLocation.TargetHash(older), ShowOpts(lastFocusedWindow())) }
      return Workbench.settle()
    }
    assertContains(host.perform(), "row 2:")
    assertContains(go(), "row 2 (selected):")
    assertContains(host.perform("select 1"), "row 1 (selected):")
    // Navigating again to the same hash selects it again after another row was picked.
    assertContains(go(), "row 2 (selected):")

    DB.register(ChatPointTypes)
    // A ChatPoint holding Older's hash marks that commit.
    DB.change { new(ChatPoint) { it[LocalHistoryCommitMarker.CommitHash] = older } }
    val screen = host.perform().timeless()
    assertContains(screen, "Newer [...]\n    row 2 (selected):\n      <chat>\n      Older [...]")
    // Only the marked row shows the icon.
    assertEquals(1, Regex("<chat>").findAll(screen).count())
  }

  @Test
  fun `more than one page of snapshots is loaded to the end`() {
    val repo = TestRepo()
    // Each snapshot gets new content, so none is skipped as unchanged.
    for (i in 1..32) {
      repo.write("a.txt", "$i\n")
      repo.snapshot("S%02d".format(i))
    }
    val screen = TestHost(repo).perform().timeless()
    val listed = Regex("""row \d+:\n\s+(\S+) """).findAll(screen).map { it.groupValues[1] }.toList()
    // All 32 are listed, with S32 first; the regex takes the name up to the space before "[...]".
    assertEquals((32 downTo 1).map { "S%02d".format(it) }, listed)
  }

  @Test
  fun `the last loaded row asks for more once, unless history has ended there`() {
    val host = TestHost()
    host.repo.write("a.txt", "two\n")
    host.perform("snapshot Only")
    val all = LocalHistoryCommitList.singleOrNull()!!.list!!.presentation.result // Only, then init where history ends
    // Renders the given rows twice on a cleared Screen and counts calls to the load-more callback.
    fun fetches(linear: List<Pair<GitCommitEntity, CommitNodePresentation>>): Int {
      var count = 0
      val item = LocalHistoryCommitListItem(linear, { count++ }, host.scope, CommitViewOptions(Color(0f, 0f, 0f), true))
      Screen.clear()
      repeat(2) {
        Screen.render { linear.indices.forEach { Screen.(item(Screen, it).content)(ListItemOpts(false, false, false)) } }
      }
      return count
    }
    // When only Only is passed, the last row's history goes on, so more is asked for exactly once
    // across the two passes.
    assertEquals(1, fetches(all.take(1)))
    // With init as the last row, history ends there and nothing is asked for.
    assertEquals(0, fetches(all))
  }
}
