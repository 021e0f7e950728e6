// The start: the host's part and no more. Boots the host stand-in on a git repository, loads the plug-in, opens the
// Snapshots view and prints the screen after each line read from standard input, once the plug-in's work has settled.
package example

import com.jetbrains.rhizomedb.DB
import fleet.api.FileAddress
import fleet.api.LocalExec
import fleet.api.ProtocolPath
import fleet.api.isSuccess
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.frontend.Workbench
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.navigation.navigate
import fleet.git.frontend.GitWorktree
import fleet.git.frontend.RepositoryEntity
import fleet.git.frontend.refreshRepository
import fleet.kernel.HostLoop
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.loadPlugin
import fleet.plugins.localHistory.frontend.GitHash
import fleet.plugins.localHistory.frontend.LocalHistoryEntityTypeProvider
import fleet.plugins.localHistory.frontend.LocalHistoryLocation
import fleet.plugins.localHistory.frontend.LocalHistoryPlugin
import fleet.plugins.localHistory.frontend.LocalHistoryTypeId
import fleet.plugins.localHistory.frontend.RestoreDialogType
import fleet.plugins.localHistory.frontend.RevertDialogEntityTypeProvider
import fleet.plugins.localHistory.frontend.RevertHandlerEntityTypeProvider
import fleet.plugins.localHistory.frontend.gitLocalHistoryOrNull
import fleet.plugins.localHistory.frontend.localHistory
import fleet.plugins.localHistory.frontend.restoreSnapshot
import java.io.File

/** A plug-in that calls this one, as others would: it tells of each restore. */
object RevertPrinter : Plugin<Unit> {
  override val key = object : Plugin.Key<Unit> {}

  override fun ContributionScope.load(pluginScope: PluginScope) {
    // The handler gets the snapshot that was restored to and then the snapshot taken of the
    // working copy just before, which is the one that undoes the restore.
    localHistory {
      handleRevert { target, undo -> println("restored to ${target.sha}; undo with ${undo.sha}") }
    }
  }
}

/** Boots the host on the repository at [repository] and answers the plug-in's scope. */
fun boot(repository: File): PluginScope {
  // The canonical path gives the workspace root a single spelling, with links and "." or ".."
  // parts resolved.
  val root = ProtocolPath(repository.canonicalPath)
  // The order here is boot, then register the plug-in's entity types, and only then create
  // entities in the DB.change below.
  Workbench.boot()
  DB.register(LocalHistoryEntityTypeProvider, RevertDialogEntityTypeProvider, RevertHandlerEntityTypeProvider)
  // As the editor's git part does, a repository is made only for a folder inside a git working copy, and its worktree
  // is the working copy's top level.
  val topLevel = HostLoop.run { LocalExec.exec(listOf("git", "rev-parse", "--show-toplevel"), root) }
  // One change creates the workspace root and, only when git succeeded, a repository with stamp 0;
  // outside a working copy repo is null, and the refresh below then skips it.
  val repo = DB.change {
    new(SharedWorkspaceRootEntity) { it[SharedWorkspaceRootEntity.dirAddressAttr] = FileAddress(root) }
    if (topLevel.exitStatus.isSuccess) new(RepositoryEntity) {
      // trimEnd drops the newline that git prints after the path.
      it[RepositoryEntity.worktreeAttr] = GitWorktree(ProtocolPath(topLevel.stdoutString().trimEnd()))
      it[RepositoryEntity.stampAttr] = 0L
    } else null
  }
  // Only the local history plug-in's scope is kept and returned; the scope RevertPrinter gets is
  // dropped.
  val scope = loadPlugin(LocalHistoryPlugin())
  loadPlugin(RevertPrinter)
  // Inside one HostLoop.run the repository is refreshed first, if there is one, and then the
  // single Snapshots location opens in the last focused window.
  HostLoop.run {
    repo?.let { refreshRepository(it) }
    navigate(LocalHistoryTypeId, LocalHistoryLocation.TheOnly, ShowOpts(lastFocusedWindow()))
  }
  return scope
}

/** Does what [line] asks, then refreshes the repository as the editor's file watcher would. */
fun perform(scope: PluginScope, line: String) {
  // Appending "" makes sure there are always two items, and limit 2 keeps spaces in the argument;
  // "select 3" gives ("select", "3"), "show" gives ("show", ""), a blank line gives ("", ""), and
  // "click Show Diff" gives ("click", "Show Diff").
  val (command, argument) = (line.trim().split(' ', limit = 2) + "").let { it[0] to it[1] }
  // snapshot prints the result, or null when gitLocalHistoryOrNull finds no history; toInt throws
  // on a non-number and main prints the failure; a blank line just re-shows the screen.
  when (command) {
    "snapshot" -> println(HostLoop.run { gitLocalHistoryOrNull()?.snapshot(argument) })
    "select" -> Workbench.select(argument.toInt())
    "menu" -> Workbench.menu(argument.toInt())
    "click" -> Workbench.click(argument)
    "undo" -> HostLoop.run { restoreSnapshot(scope, GitHash(argument), RestoreDialogType.UNDO) }
    "show", "" -> Unit
    else -> println("commands: snapshot NAME, select N, menu N, click LABEL, undo HASH, show, quit")
  }
  // Runs after every command, show included, for each repository entity; a command that throws
  // skips this refresh, because the exception goes straight to main's catch.
  HostLoop.run { RepositoryEntity.all().forEach { refreshRepository(it) } }
}

fun main(args: Array<String>) {
  // The program needs exactly one argument; with none or with several, singleOrNull gives null and
  // error stops with the usage text.
  val scope = boot(File(args.singleOrNull() ?: error("usage: Example REPOSITORY")))
  // The first screen is printed before any input is read.
  print(Workbench.settle())
  // readLine gives null at end of input, which ends the sequence; a line that trims to quit ends
  // it too.
  for (line in generateSequence(::readLine).takeWhile { it.trim() != "quit" }) {
    // A failing command prints its message and the loop goes on, and the screen is still settled
    // and printed after it.
    try {
      perform(scope, line)
    } catch (e: Exception) {
      println("failed: ${e.message}")
    }
    print(Workbench.settle())
  }
}
