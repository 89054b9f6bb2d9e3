// Stand-in for the host IDE's UI toolkit (noria): renders into a plain text tree that tests and people can read.
package noria

/** One node of the rendered tree; [onClick] is set on links and list items, [payload] on focus data, actions and text fields. */
class UiNode(val kind: String, val text: String = "", val payload: Any? = null, val onClick: (() -> Unit)? = null) {
  val children = mutableListOf<UiNode>()

  fun all(): Sequence<UiNode> = sequenceOf(this) + children.asSequence().flatMap { it.all() }

  fun find(text: String): UiNode? = all().firstOrNull { it.text == text }

  /** Types [text] into this text field. */
  @Suppress("UNCHECKED_CAST")
  fun type(text: String) = (payload as (String) -> Unit)(text)

  fun dump(indent: String = ""): String =
    "$indent$kind${if (text.isEmpty()) "" else " \"$text\""}\n" + children.joinToString("") { it.dump("$indent  ") }
}

/** Values a render keeps from one render to the next, by the call's place in the tree. */
class Memory {
  val values = mutableMapOf<String, Any?>()
}

open class NoriaContext(val node: UiNode, val memory: Memory, val path: String) {
  private var calls = 0

  fun nextKey(): String = "$path/${calls++}"

  fun <T> getCurrent(local: Local<T>): T = local.current

  fun <C : NoriaContext> add(child: UiNode, scope: (UiNode, Memory, String) -> C, content: C.() -> Unit = {}): UiNode {
    node.children += child
    scope(child, memory, nextKey()).content()
    return child
  }

  fun add(child: UiNode, content: NoriaContext.() -> Unit = {}): UiNode = add(child, ::NoriaContext, content)
}

/** Renders [content] into a new tree, keeping [memory] across renders. */
fun render(memory: Memory = Memory(), content: NoriaContext.() -> Unit): UiNode =
  UiNode("root").also { NoriaContext(it, memory, "").content() }

class Local<T>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  val current: T get() = Locals.values[this] as T
}

object Locals {
  val values = mutableMapOf<Local<*>, Any?>()
}

interface Cell<T> {
  fun read(): T
}

interface StateCell<T> : Cell<T> {
  fun write(value: T)
}

class ValueCell<T>(@Volatile private var value: T) : StateCell<T> {
  override fun read(): T = value
  override fun write(value: T) {
    this.value = value
  }
}

@Suppress("UNCHECKED_CAST")
fun <T> NoriaContext.memo(block: () -> T): T = memory.values.getOrPut(nextKey(), block) as T
