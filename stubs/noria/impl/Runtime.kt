// Stand-in for the editor's UI runtime calls (noria.impl) that compiled composables make to enter and leave their groups.
package noria.impl

import noria.NoriaContext
import noria.Screen

fun RTenterScope(context: NoriaContext, id: Int) = Screen.enter("scope$id")

fun RTexitScope(context: NoriaContext) = Screen.exit()

/** The closure [f] over [captured]; the recording renderer calls it as it is. */
fun RTclosure(captured: Array<Any?>, f: Any): Any = f
