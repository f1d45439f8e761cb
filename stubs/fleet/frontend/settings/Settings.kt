// Stand-in for the host editor's API: registration of settings keys.
package fleet.frontend.settings

import fleet.common.settings.SettingsKey
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Extension

val SettingsKeys = Extension<SettingsKey<*>>("settings")

class SettingsScope(private val scope: ContributionScope) {
  fun setting(key: SettingsKey<*>) = scope.register(SettingsKeys, key)
}

fun ContributionScope.settings(block: SettingsScope.() -> Unit) = SettingsScope(this).block()
