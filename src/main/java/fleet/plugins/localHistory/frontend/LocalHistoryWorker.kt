/*
 * Runs a background worker that keeps a local-history holder entity pointed at the commit list of
 * one branch in the only open repository. It creates the holder once, then reacts to each change
 * in that repository's local branches. Each time, it finds the branch entity, reusing an existing
 * one or upserting one from git data, and stores a commit list, or null, on the holder.
 */
package fleet.plugins.localHistory.frontend

import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.entity
import fleet.git.frontend.GitBranchEntity
import fleet.git.frontend.GitBranchesState
import fleet.git.frontend.GitRemoteBranch
import fleet.git.frontend.createCommitList
import fleet.git.frontend.findBranch
import fleet.git.frontend.local
import fleet.git.frontend.repositories
import fleet.git.frontend.upsertBranch
import fleet.git.protocol.GitRef
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.worker
import fleet.kernel.rete.asValuesFlow
import fleet.kernel.rete.map
import fleet.kernel.rete.query
import kotlinx.coroutines.flow.collectLatest

fun ContributionScope.localHistoryWorker() {
  worker("local-history") {
    // Created once, before the query starts, so every later update writes to this same entity.
    val localHistory = change {
      new(LocalHistoryCommitList) {}
    }
    query {
      // singleOrNull gives null when there are zero or several repositories, and that path clears
      // the commit list.
      repositories().singleOrNull()
    }.map { repository ->
      repository?.let {
        repository to entity(GitBranchesState.repositoryAttr, repository)?.localBranches
      }
    }.asValuesFlow().collectLatest { repoAndBranches ->
      val branchEntity = repoAndBranches?.let { (repository, localBranches) ->
        val localHistoryRef = localBranches?.lookup?.get("refs/heads/$LOCAL_HISTORY_BRANCH_NAME")
        if (localHistoryRef != null) {
          // An existing entity with this refname is reused only if it belongs to this repository.
          // Otherwise the branch is looked up and upserted.
          entities(GitBranchEntity.refnameAttr, localHistoryRef.refname).find {
            it.repository == repository
          } ?: findBranch(repository, localHistoryRef.refname)?.let { branch ->
            val remoteBranch = branch.remote?.let {
              GitRemoteBranch(it)
            }
            val gitCommit = GitRef.Commit(branch.oid, branch.shortOid)
            change {
              upsertBranch(
                repository,
                branch.refname,
                gitCommit,
                branch.local,
                remote = remoteBranch
              )
            }
          }
        }
        else {
          null
        }
      }

      if (branchEntity != null) {
        LocalHistoryPlugin.logger.info("Found existing local history branch")
      }
      else {
        LocalHistoryPlugin.logger.warn("No local history branch found")
      }
      change {
        val commitList = if (branchEntity != null) {
          createCommitList(branchEntity.repository, branchEntity)
        } else null
        // Assigning null removes any earlier list when the branch is gone.
        localHistory[LocalHistoryCommitList.CommitList] = commitList
      }
    }
  }
}
