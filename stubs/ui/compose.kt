// Stand-in for the host IDE's UI toolkit fork (compose): modifiers, units, font raster options.
package androidx.compose.ui

open class Modifier {
  fun then(other: Modifier): Modifier = this

  companion object : Modifier()
}
