/*
 * Two Git object kinds; toString prints each as Git's lowercase type name.
 */
package fleet.plugins.localHistory.frontend

enum class GitObjectType {
  BLOB,
  TREE;

  override fun toString(): String {
    return when (this) {
      BLOB -> "blob"
      TREE -> "tree"
    }
  }
}
