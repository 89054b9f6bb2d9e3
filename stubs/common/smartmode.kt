// Stand-in for the host IDE's smart mode state: turning it on passes through STARTING.
package fleet.common.smartMode

enum class SmartModeState { OFF, STARTING, ON }

object SmartMode {
  @Volatile
  var state: SmartModeState = SmartModeState.OFF

  /** Starts smart mode; [onChange] hears each state it passes through. */
  fun turnOn(onChange: (SmartModeState) -> Unit) {
    state = SmartModeState.STARTING
    onChange(state)
    state = SmartModeState.ON
    onChange(state)
  }
}

fun smartModeState(): SmartModeState = SmartMode.state

fun SmartModeState.canSmartModeBeTurnedOn(): Boolean = this != SmartModeState.ON
