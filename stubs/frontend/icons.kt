// Stand-in for the host IDE's icons: each a name.
package fleet.frontend.icons

data class IconKey(val name: String)

object IconKeys {
  val smartMode = IconKey("smartMode")

  object TestRunner {
    val testPassed = IconKey("testPassed")
    val testError = IconKey("testError")
    val testIgnored = IconKey("testIgnored")
    val testCancelled = IconKey("testCancelled")
    val testNotRun = IconKey("testNotRun")
  }
}
