/*
 * Gives the setting being built the default-profile UI, and sets nothing else on it.
 */
package fleet.frontend.run.impl.terminal

import fleet.frontend.settings.SettingBuilder

internal object DefaultProfileSettingBuilder : Function1<SettingBuilder, Unit> {

  override fun invoke(builder: SettingBuilder) {
    builder.ui(DefaultProfileUi)
  }
}
