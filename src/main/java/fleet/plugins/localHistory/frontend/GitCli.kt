/*
 * Runs git in one working copy through ExecApi, putting the given arguments after "git" and
 * passing optional stdin; writeObject stores a file with hash-object -w, and the "--" before the
 * path keeps a path that starts with a dash from being read as an option.
 */
package fleet.plugins.localHistory.frontend

import fleet.api.ExecApi
import fleet.api.ProtocolPath
import fleet.api.exec.ProcessOutput

/**
 * Runs git in [workingCopy]. Results come back as they are: callers check them (ensureSuccessfull, toGitHash).
 */
class GitCli(private val exec: ExecApi, val workingCopy: ProtocolPath) {
  suspend fun run(vararg args: String, stdin: String? = null): ProcessOutput =
    exec.exec(listOf("git", *args), workingCopy, stdin)

  suspend fun runUnchecked(vararg args: String): ProcessOutput = run(*args)

  /**
   * Stores the content of the file at [path] as a blob.
   */
  suspend fun writeObject(path: ProtocolPath): GitHash = run("hash-object", "-w", "--", path.toString()).toGitHash()
}
