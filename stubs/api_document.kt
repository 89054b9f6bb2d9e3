// Stand-in for the host IDE's document API types.
package fleet.api.workspace.document

data class LanguageId(val id: String)
