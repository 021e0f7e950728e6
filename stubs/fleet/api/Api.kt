// Stand-in for the editor's file and process APIs (fleet.api), over this machine.
package fleet.api

import fleet.api.exec.ProcessOutput
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path
import java.nio.file.attribute.PosixFileAttributes
import java.nio.file.attribute.PosixFilePermission
import java.util.concurrent.CompletableFuture

/** An absolute path on a host. */
data class ProtocolPath(val value: String) {
  init {
    require(value.startsWith("/")) { "not an absolute path: $value" }
  }

  fun child(relative: String) = ProtocolPath(Path.of(value, relative).toString())

  /** The segments that lead from [base] to this path, or null when it is not under [base]. */
  fun relativeSegmentsTo(base: ProtocolPath): List<String>? {
    val rel = Path.of(base.value).relativize(Path.of(value))
    return if (rel.startsWith("..")) null else rel.map { it.toString() }.filter { it.isNotEmpty() }
  }

  override fun toString() = value
}

data class FileAddress(val path: ProtocolPath, val hostId: String = LOCAL_HOST_ID)

const val LOCAL_HOST_ID = "local"

sealed interface ExitStatus {
  data class ExitCode(val code: Int) : ExitStatus
}

val ExitStatus.exitCode: Int?
  get() = (this as? ExitStatus.ExitCode)?.code

val ExitStatus.isSuccess: Boolean
  get() = exitCode == 0

interface ExecApi {
  /** Runs [command] in [workDir], feeding it [stdin] when given. */
  suspend fun exec(command: List<String>, workDir: ProtocolPath, stdin: String? = null): ProcessOutput
}

class NativeAttributes(val posixFilePermissions: Int?)

class FileAttributes(val nativeAttributes: NativeAttributes)

interface FsApi {
  /** The attributes of [path] itself (links are not followed), or null when nothing is there. */
  suspend fun attributes(path: ProtocolPath): FileAttributes?
}

suspend fun FsApi.exists(path: ProtocolPath): Boolean = attributes(path) != null

suspend fun FsApi.fileAttributes(path: ProtocolPath): Result<FileAttributes> =
  attributes(path)?.let { Result.success(it) } ?: Result.failure(NoSuchFileException(java.io.File(path.value)))

fun <T> Result<T>.unwrap(): T = getOrThrow()

object LocalExec : ExecApi {
  override suspend fun exec(command: List<String>, workDir: ProtocolPath, stdin: String?): ProcessOutput {
    val process = ProcessBuilder(command).directory(java.io.File(workDir.value)).start()
    val stderr = CompletableFuture.supplyAsync { process.errorStream.readBytes() }
    process.outputStream.use { out -> stdin?.let { out.write(it.toByteArray()) } }
    val stdout = process.inputStream.readBytes()
    return ProcessOutput(ExitStatus.ExitCode(process.waitFor()), stdout, stderr.get())
  }
}

object LocalFs : FsApi {
  override suspend fun attributes(path: ProtocolPath): FileAttributes? {
    val file = Path.of(path.value)
    if (!Files.exists(file, LinkOption.NOFOLLOW_LINKS)) return null
    val perms = Files.readAttributes(file, PosixFileAttributes::class.java, LinkOption.NOFOLLOW_LINKS).permissions()
    // PosixFilePermission lists owner read first and others execute last: bit 8 down to bit 0.
    val bits = PosixFilePermission.entries.filter { it in perms }.sumOf { 1 shl (8 - it.ordinal) }
    return FileAttributes(NativeAttributes(bits))
  }
}
