// Stand-in for the host IDE's UI toolkit fork: font raster options.
package androidx.compose.ui.text

@kotlinx.serialization.Serializable
enum class FontHinting { None, Slight, Normal, Full }

@kotlinx.serialization.Serializable
enum class FontSmoothing { None, AntiAlias, SubpixelAntiAlias }
