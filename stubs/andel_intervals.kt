// Stand-in for the host IDE's text model helpers.
package andel.intervals

fun <T> Sequence<T>.toReversedList(): List<T> = toList().asReversed()
