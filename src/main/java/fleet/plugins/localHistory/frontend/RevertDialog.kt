/*
 * Shows a confirmation dialog for restoring a local-history snapshot or undoing the last restore,
 * and registers it as the renderer for RestoreDialogKey. RestoreDialog reads everything from a
 * RestoreDialogEntity: the dialog type, target hash, target time, confirmed flag and git revision
 * changes. Description and FilesToRevert pick wording by type, and FileItem draws one row per
 * changed file. The entity is the shared state. Cancel and Show Diff delete it. The restore button
 * first marks it confirmed, then runs the restore, calls the revert handlers when an undo hash
 * comes back, and finally deletes the entity, which closes the dialog.
 */
package fleet.plugins.localHistory.frontend

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import fleet.compose.theme.components.Button
import fleet.compose.theme.components.DangerousButton
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.layout.topDialog
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.compose.theme.theme
import fleet.diff.frontend.DeltaPlaqueTextColors
import fleet.diff.frontend.FileWithIcon
import fleet.frontend.LocalPluginScope
import fleet.frontend.actions.windowEntity
import fleet.frontend.dialogRenderer
import fleet.frontend.layout.DialogKey
import fleet.frontend.layout.ShowOpts
import fleet.frontend.navigation.navigate
import fleet.frontend.statusIcon
import fleet.git.frontend.GitCommitDelta
import fleet.git.frontend.RepositoryEntity
import fleet.git.frontend.worktree
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.saga
import fleet.util.formatTimestamp
import fleet.util.text.pluralizeIf
import fleet.util.utcSeconds

import kotlinx.coroutines.launch

import noria.ui.components.scroll
import noria.ui.core.FadeOptions
import noria.ui.core.ScrollDirection

/**
 * restoreDialog uses this key to route entities of this type to RestoreDialog.
 */
val RestoreDialogKey: DialogKey<RestoreDialogEntity> = DialogKey("local-history-restore-dialog")

private const val RestoreDialogTitle = "Restore Snapshot"
private const val UndoDialogTitle = "Undo Restore"

@Composable
private fun Description(dialogType: RestoreDialogType, targetTime: Long?) {
  // A null targetTime stays null, so the REVERT text shows "unknown" in bold. The UNDO text never
  // uses the time.
  val time = targetTime?.let { formatTimestamp(utcSeconds(it), false) }
  when (dialogType) {
    RestoreDialogType.REVERT -> {
      UiText(
        annotatedString = buildAnnotatedString {
          append("Restore snapshot taken at ")
          withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
            append(time ?: "unknown")
          }
          append("? All newer chat messages will be deleted forever, but you can still undo file changes.")
        },
        style = TextStyleKeys.default,
        paragraphStyle = NoriaParagraphStyle.multiline,
      )
    }

    RestoreDialogType.UNDO -> UiText(
      text = "Undo the last restore? The following files will be reverted to their previous state:",
      style = TextStyleKeys.default,
      paragraphStyle = NoriaParagraphStyle.multiline,
    )
  }
}

@Composable
fun RestoreDialog(dialog: RestoreDialogEntity) {
  val pluginScope = LocalPluginScope.current
  val targetHash = dialog.targetHash
  val changes = dialog.gitRevisionChanges.changes
  // Title and button label are picked by the same REVERT/UNDO split as Description, so all three
  // always match.
  val title = when (dialog.restoreDialogType) {
    RestoreDialogType.REVERT -> RestoreDialogTitle
    RestoreDialogType.UNDO -> UndoDialogTitle
  }
  val button = when (dialog.restoreDialogType) {
    RestoreDialogType.REVERT -> "Restore"
    RestoreDialogType.UNDO -> "Undo Restore"
  }
  // The flag lives on the entity and is written through change, so the "Restoring..." state
  // survives recomposition.
  val confirmed = dialog.confirmed
  Column(
    Modifier.topDialog(width = 420.dp).padding(20.dp),
  ) {
    UiText(
      text = title,
      color = theme[ThemeKeys.textPrimary],
      style = TextStyleKeys.header2,
    )
    Spacer(Modifier.height(12.dp))

    Description(dialog.restoreDialogType, dialog.targetTime)
    // With no changes the file box is left out entirely, and the restore button below is disabled
    // for the same condition.
    if (changes.isNotEmpty()) {
      FilesToRevert(dialog.gitRevisionChanges.changes, dialog.gitRevisionChanges.repository, dialog.restoreDialogType)
    }
    Spacer(Modifier.height(6.dp))
    Row(
      Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(8.dp, alignment = Alignment.End),
    ) {
      // Deleting the entity closes the dialog without touching any files.
      Button(text = "Cancel", onClick = { pluginScope.changeAsync { delete(dialog) } })
      Button(text = "Show Diff", onClick = {
        pluginScope.saga {
          // Navigation to the local-history view for the target hash runs in the current window
          // before the dialog entity is deleted in the same saga.
          navigate(
            LocalHistoryTypeId,
            LocalHistoryLocation.TargetHash(dialog.targetHash),
            ShowOpts(windowEntity = actionContext.windowEntity),
          )

          change {
            delete(dialog)
          }
        }
      })
      DangerousButton(
        text = button,
        enabled = changes.isNotEmpty(),
        confirmed = confirmed,
        confirmedText = "Restoring...",
        onClick = {
          pluginScope.launch {
            // Setting confirmed before the restore starts switches the button to its confirmed
            // "Restoring..." text while the restore is running.
            change {
              dialog[RestoreDialogEntity.ConfirmedAttr] = true
            }

            // The result is null either when gitLocalHistoryOrNull yields null, which the safe
            // call short-circuits, or when restore itself returns null.
            val undoHash = gitLocalHistoryOrNull()?.restore(targetHash)
            if (undoHash != null) {
              // Every handler from LocalHistoryRevertHandler.all() receives the restored target
              // hash and the hash that can undo it, only when an undo hash exists.
              LocalHistoryRevertHandler.all().forEach {
                it.lambda(targetHash, undoHash)
              }
            }

            // The dialog is removed whether or not an undo hash was produced.
            change {
              delete(dialog)
            }
          }
        },
      )
    }
  }
}

@Composable
private fun FilesToRevert(changes: List<GitCommitDelta>, repository: RepositoryEntity, restoreDialogType: RestoreDialogType) {
  val shape = RoundedCornerShape(4.dp)
  // heightIn caps the box at 120dp so long lists scroll instead of growing the dialog. clip keeps
  // the scrolled content inside the rounded corners.
  Column(
    Modifier.fillMaxWidth().padding(vertical = 12.dp).heightIn(max = 120.dp).clip(shape).background(theme[ThemeKeys.islandBackground], shape),
  ) {
    Column(Modifier.fillMaxWidth()) {
      val actionVerb = when (restoreDialogType) {
        RestoreDialogType.REVERT -> "REVERTED"
        RestoreDialogType.UNDO -> "AFFECTED"
      }
      // pluralizeIf gets changes.size != 1, so only a count of exactly one keeps "FILE"
      // unpluralized. An example is "1 FILE WILL BE REVERTED".
      UiText(
        text = "${changes.size} ${pluralizeIf("FILE", changes.size != 1)} WILL BE $actionVerb",
        color = theme[ThemeKeys.textSecondary],
        style = TextStyleKeys.header5SemiBold,
        modifier = Modifier.padding(start = 8.dp, end = 6.dp).padding(vertical = 7.dp),
      )
      // The file list scrolls and fades out towards the bottom edge
      scroll(
        ScrollDirection.VERTICAL,
        fadeOptions = FadeOptions(theme[ThemeKeys.islandBackground], PaddingValues(bottom = 16.dp)),
      ) {
        Column(
          Modifier.fillMaxWidth().padding(start = 8.dp, top = 0.dp, end = 6.dp, bottom = 6.dp),
          verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
          changes.forEach { change ->
            FileItem(
              change = change,
              repository = repository,
            )
          }
        }
      }
    }
  }
}

@Composable
private fun FileItem(change: GitCommitDelta, repository: RepositoryEntity) {
  Row(
    Modifier.fillMaxWidth().padding(vertical = 4.dp),
    horizontalArrangement = Arrangement.spacedBy(4.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // Both text colors are composited over the island background so they are opaque and match the
    // box they are drawn on.
    val textColors = DeltaPlaqueTextColors(
      main = theme[ThemeKeys.listItemTextHovered].compositeOver(theme[ThemeKeys.islandBackground]),
      parent = theme[ThemeKeys.listItemTextSecondary].compositeOver(theme[ThemeKeys.islandBackground]),
    )
    Row(
      horizontalArrangement = Arrangement.spacedBy(4.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      FileWithIcon(
        delta = change,
        worktree = repository.worktree,
        colors = textColors,
      )
    }
    // The weighted spacer takes all leftover width, pushing the status icon to the right edge.
    // When statusIcon returns null, nothing is drawn there.
    Spacer(Modifier.weight(1f))
    // Status icon (right)
    change.vcsStatus.statusIcon()?.let { statusIcon ->
      Icon(statusIcon, modifier = Modifier)
    }
  }
}

/**
 * The renderer unwraps entity.userEntity and ignores its second argument.
 */
fun ContributionScope.restoreDialog() {
  dialogRenderer(key = RestoreDialogKey) { entity, _ ->
    RestoreDialog(entity.userEntity)
  }
}
