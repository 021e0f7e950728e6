package fleet.plugins.localHistory.frontend

import noria.NoriaContext
import noria.ui.components.HeaderLayout

internal object MainDetailContent : Function2<NoriaContext, Function1<NoriaContext, Unit>, Unit> {
  override operator fun invoke(
    context: NoriaContext,
    content: Function1<NoriaContext, Unit>,
  ) {
    // The content is called with the layout's inner context, below the header.
    context.HeaderLayout(HeaderTitleContent) {
      content(this)
    }
  }
}
