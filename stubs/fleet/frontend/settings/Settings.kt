// Stand-in for the editor's settings (fleet.frontend.settings): no user settings file, so each setting has its default.
package fleet.frontend.settings

import fleet.frontend.FrontendSettingKey

fun <T> queryFrontendSettings(key: FrontendSettingKey<T>): T = key.default
