// Stand-in for the host IDE's UI toolkit fork: sizes.
package androidx.compose.ui.unit

data class Dp(val value: Float)

val Int.dp: Dp get() = Dp(toFloat())
