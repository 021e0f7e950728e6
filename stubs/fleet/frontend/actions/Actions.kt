// Stand-in for the editor's action context (fleet.frontend.actions).
package fleet.frontend.actions

import fleet.frontend.layout.WindowEntity

/** Where an action was started. */
class ActionContext(internal val window: WindowEntity)

val ActionContext.windowEntity: WindowEntity get() = window
