// Stand-in for the editor's UI runtime (noria): a recording renderer. A render pass runs the composables and builds a tree of
// nodes that prints as indented text; state is kept between passes by position.
package noria

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.CompositionLocal
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputChange
import com.jetbrains.rhizomedb.DB
import fleet.compose.theme.components.ContextMenuClick
import fleet.compose.theme.components.toolbar.LargeToolbarScope

interface NoriaContext {
  fun <T> getCurrent(local: CompositionLocal<T>): T = local.current
}

interface ClosureContext

class Node(val kind: Kind, var label: String = "", modifier: Modifier = Modifier) {
  enum class Kind { TEXT, BUTTON, ICON, ROW, BOX, SECTION }

  val children = mutableListOf<Node>()
  var enabled = true
  var onClick: (() -> Unit)? = null
  var onSelect: (() -> Unit)? = null
  val onContextMenu = modifier.elements.filterIsInstance<ContextMenuClick>().firstOrNull()?.let { { it.onClick(PointerInputChange()) } }

  private val leaf get() = kind == Kind.TEXT || kind == Kind.BUTTON || kind == Kind.ICON
  private val line get() = when (kind) {
    Kind.BUTTON -> "[$label]" + if (enabled) "" else " (disabled)"
    Kind.ICON -> "<$label>"
    else -> label
  }

  fun print(out: StringBuilder, indent: String = "") {
    when {
      leaf -> line.lines().forEach { out.append(indent).append(it).append('\n') }
      kind == Kind.ROW && children.isNotEmpty() && children.all { it.leaf && '\n' !in it.label } ->
        out.append(indent).append(children.joinToString(" ") { it.line }).append('\n')
      kind == Kind.SECTION && label.isNotEmpty() -> {
        out.append(indent).append(label).append(":\n")
        children.forEach { it.print(out, "$indent  ") }
      }
      else -> children.forEach { it.print(out, indent) }
    }
  }

  /** This node and all below it, in drawing order. */
  fun all(): Sequence<Node> = sequenceOf(this) + children.asSequence().flatMap { it.all() }
}

class StateCell<T> internal constructor(private var value: T) {
  fun read(): T = value

  fun update(f: (T) -> T) {
    value = f(value)
    Screen.revision++
  }
}

fun <T> StateCell<T>.set(value: T) = update { value }

/** The renderer, and the one context object that every scope of a render pass is. */
object Screen : NoriaContext, RowScope, ColumnScope, BoxScope, LargeToolbarScope, ClosureContext {
  interface Disposable {
    fun dispose()
  }

  private class Group(val node: Node, val path: String) {
    var slots = 0
    val names = HashMap<String, Int>()
  }

  private class Memo(var revision: Long = -1, var value: Any? = null)

  private class Keyed(var key: Any? = null, var ran: Boolean = false)

  private val stack = ArrayDeque<Group>()
  private val slots = HashMap<String, Any?>()
  private val touched = HashSet<String>()
  private val kept = mutableListOf<String>()
  private val after = mutableListOf<() -> Unit>()
  private val closers = ArrayDeque<() -> Unit>()

  /** Bumped by every state update; with the database version it tells a memo to compute again. */
  var revision = 0L

  /** Runs one render pass of [body] and answers the tree it drew; effects queued by the pass run after it. */
  fun render(body: () -> Unit): Node {
    val root = Node(Node.Kind.BOX)
    touched.clear()
    kept.clear()
    stack.addLast(Group(root, ""))
    try {
      body()
    } finally {
      stack.clear()
    }
    slots.keys.filter { key -> key !in touched && kept.none { key.startsWith(it) } }.forEach { (slots.remove(it) as? Disposable)?.dispose() }
    val effects = after.toList()
    after.clear()
    effects.forEach { it() }
    return root
  }

  /** Forgets all that earlier passes kept. */
  fun clear() {
    slots.values.forEach { (it as? Disposable)?.dispose() }
    slots.clear()
  }

  fun afterPass(f: () -> Unit) {
    after += f
  }

  private fun open(node: Node, name: String) {
    val parent = stack.last()
    val n = parent.names.merge(name, 1, Int::plus)
    stack.addLast(Group(node, "${parent.path}/$name#$n"))
  }

  fun enter(name: String) = open(stack.last().node, name)

  fun exit() {
    stack.removeLast()
  }

  /** Adds [node] to the current node and draws [content] into it, in a group of its own named [name]. */
  fun <T> emit(node: Node, name: String = node.kind.name, content: () -> T): T {
    stack.last().node.children += node
    open(node, name)
    try {
      return content()
    } finally {
      exit()
    }
  }

  fun leaf(node: Node) {
    stack.last().node.children += node
  }

  /** The value kept at this position, made by [init] the first time. */
  @Suppress("UNCHECKED_CAST")
  fun <T> slot(init: () -> T): T {
    val group = stack.last()
    val key = "${group.path}|${group.slots++}|${init.javaClass.name}"
    touched += key
    return if (key in slots) slots[key] as T else init().also { slots[key] = it }
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> memo(f: NoriaContext.() -> T): T {
    val memo = slot { Memo() }
    val now = revision + DB.version.value
    enter("memo")
    try {
      if (memo.revision == now) kept += listOf(stack.last().path + "|", stack.last().path + "/") else memo.value = f()
      memo.revision = now
      return memo.value as T
    } finally {
      exit()
    }
  }

  fun sideEffect(key: Any?, f: () -> Unit) {
    val keyed = slot { Keyed() }
    if (!keyed.ran || keyed.key != key) {
      keyed.ran = true
      keyed.key = key
      after += f
    }
  }

  /** Draws [content] as a popup that [close] closes; a menu item chosen inside closes it too. */
  fun popup(close: () -> Unit, content: () -> Unit) = emit(Node(Node.Kind.SECTION, "popup")) {
    closers.addLast(close)
    try {
      content()
    } finally {
      closers.removeLast()
    }
  }

  val closeCurrentPopup: (() -> Unit)? get() = closers.lastOrNull()
}

fun <T> NoriaContext.memo(f: NoriaContext.() -> T): T = Screen.memo(f)

fun <T> NoriaContext.state(init: () -> T): StateCell<T> = Screen.slot { StateCell(init()) }

@JvmName("stateIn")
fun <T> state(context: NoriaContext, init: () -> T): StateCell<T> = context.state(init)

fun NoriaContext.sideEffect(key: Any?, f: () -> Unit) = Screen.sideEffect(key, f)
