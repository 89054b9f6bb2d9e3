// Stand-in for the host IDE's logging: writes to stderr.
package fleet.util.logging

class KLogger(val name: String) {
  private fun log(level: String, t: Throwable?, message: () -> Any?) {
    if (level == "TRACE" || level == "DEBUG") return
    System.err.println("[$level] $name: ${message()}")
    t?.printStackTrace()
  }

  fun trace(message: () -> Any?) = log("TRACE", null, message)
  fun debug(message: () -> Any?) = log("DEBUG", null, message)
  fun info(message: () -> Any?) = log("INFO", null, message)
  fun warn(t: Throwable? = null, message: () -> Any?) = log("WARN", t, message)
  fun error(t: Throwable? = null, message: () -> Any?) = log("ERROR", t, message)
}

object KLoggers {
  fun logger(name: String): KLogger = KLogger(name)
}

fun loggerNameFromSource(block: () -> Unit): String = block.javaClass.name.substringBefore('$')

inline fun <reified T> logger(): KLogger = KLogger(T::class.java.name)
