// Stand-in for the editor's paragraph styles (fleet.compose.theme.text).
package fleet.compose.theme.text

enum class NoriaParagraphStyle { multiline }
