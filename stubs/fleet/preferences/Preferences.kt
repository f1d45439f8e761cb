// Stand-in for the host editor's API: the host's properties, read from JVM system properties.
package fleet.preferences

fun fleetProperty(name: String): String? = System.getProperty(name)
