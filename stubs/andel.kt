// Stand-in for the host IDE's text model (andel): immutable texts, lines and ranges.
package andel.text

data class Text(val string: String) {
  fun view(): TextView = TextView(string)
}

class TextView(val string: String)

fun TextView.charSequence(): CharSequence = string

data class TextRange(val start: Long, val end: Long) {
  constructor(range: IntRange) : this(range.first.toLong(), range.last + 1L)
}

/** One line of a text; [prev] is the line above it, null on the first line. */
class TextLine(private val lines: List<String>, private val index: Int) {
  fun asCharSequence(): CharSequence = lines[index]
  fun prev(): TextLine? = if (index > 0) TextLine(lines, index - 1) else null
  override fun toString(): String = lines[index]
}
