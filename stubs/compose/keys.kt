// Stand-in for the host IDE's theme text styles.
package fleet.compose.theme.keys

object TextStyleKeys {
  const val defaultMultiline = "defaultMultiline"
}
