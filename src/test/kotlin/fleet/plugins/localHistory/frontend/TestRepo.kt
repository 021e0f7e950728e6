/*
 * Test helpers. TestRepo runs the git command line in a temporary repository that has a committed
 * a.txt and its own user settings, reads and writes its files, and reaches GitLocalHistory for it.
 * TestHost boots the example's host on such a repository and returns the settled screen after each
 * command.
 */
package fleet.plugins.localHistory.frontend

import fleet.api.FileAddress
import fleet.api.ProtocolPath
import fleet.frontend.Workbench
import fleet.kernel.HostLoop
import java.io.File
import kotlin.io.path.createTempDirectory

/** A git repository in a temporary folder, with one commit of a.txt and a user of its own. */
class TestRepo(val dir: File = createTempDirectory("repo").toFile().canonicalFile) {
  init {
    git("init", "-q")
    git("config", "user.name", "Test")
    git("config", "user.email", "test@example.com")
    write("a.txt", "one\n")
    git("add", ".")
    git("commit", "-qm", "init")
  }

  fun git(vararg args: String): String {
    // stderr is merged into stdout, so a failure's message holds git's error text.
    val process = ProcessBuilder("git", *args).directory(dir).redirectErrorStream(true).start()
    // The output is read to the end before waitFor, so a full pipe cannot keep git from exiting.
    val out = process.inputStream.readBytes().decodeToString()
    check(process.waitFor() == 0) { "git ${args.joinToString(" ")}: $out" }
    return out
  }

  /**
   * Parent folders are made first, so nested paths such as new/deep/c2.txt can be written.
   */
  fun write(path: String, text: String) = File(dir, path).apply { parentFile.mkdirs(); writeText(text) }

  fun read(path: String) = File(dir, path).readText()

  fun history(): GitLocalHistory = HostLoop.run { GitLocalHistory.fromPath(FileAddress(ProtocolPath(dir.path)))!! }

  /** Takes a snapshot, as a plug-in calling this one would, and answers its hash. */
  fun snapshot(name: String): GitHash = HostLoop.run { history().snapshot(name).hashOrNull()!! }
}

/** The example's host booted on [repo], with the plug-in loaded and the Snapshots view open. */
class TestHost(val repo: TestRepo = TestRepo()) {
  val scope = example.boot(repo.dir)

  /** Does [line] as the example does, and answers the settled screen. */
  fun perform(line: String = "show"): String {
    example.perform(scope, line)
    return Workbench.settle()
  }
}
