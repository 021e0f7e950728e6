// Stand-in for the editor's text utilities (fleet.util.text).
package fleet.util.text

fun pluralizeIf(word: String, plural: Boolean) = if (!plural) word else word + if (word.last().isUpperCase()) "S" else "s"
