// Stand-in for the editor's process result (fleet.api.exec).
package fleet.api.exec

import fleet.api.ExitStatus

class ProcessOutput(val exitStatus: ExitStatus, val stdout: ByteArray, val stderr: ByteArray) {
  fun stdoutString() = stdout.decodeToString()

  fun stderrString() = stderr.decodeToString()
}
