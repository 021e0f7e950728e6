// Stand-in for the editor's view type ids (fleet.navigation.common.api).
package fleet.navigation.common.api

data class ViewTypeId<L : Any>(val id: String)
