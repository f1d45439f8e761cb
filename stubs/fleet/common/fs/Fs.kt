// Stand-in for the host editor's API: ids of project configurators.
package fleet.common.fs

data class ConfiguratorId(val id: String)
