// Stand-in for the editor's host lookup (fleet.common.topology): this machine is the only host.
package fleet.common.topology

import fleet.api.ExecApi
import fleet.api.FsApi
import fleet.api.LOCAL_HOST_ID
import fleet.api.LocalExec
import fleet.api.LocalFs

class Host(val exec: ExecApi, val fs: FsApi) {
  companion object {
    private val local = Host(LocalExec, LocalFs)

    suspend fun lookup(hostId: String): Host? = if (hostId == LOCAL_HOST_ID) local else null
  }
}
