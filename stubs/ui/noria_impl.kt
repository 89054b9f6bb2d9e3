// Stand-in for the host IDE's UI toolkit runtime helpers that compiled lambdas call.
package noria.impl

import noria.NoriaContext

object Runtime {
  fun enterScope(cx: NoriaContext, id: Int) {}
  fun exitScope(cx: NoriaContext) {}
  fun <F> closure(captures: Array<Any>, function: F): F = function
}
