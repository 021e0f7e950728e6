// Stand-in for the editor's icon keys (fleet.frontend.icons): an icon is drawn as its key's name.
package fleet.frontend.icons

data class IconKey(val name: String)

object IconKeys {
  val moreHorizontal = IconKey("...")
  val file = IconKey("file")

  object Air {
    val Chat = IconKey("chat")
  }
}
