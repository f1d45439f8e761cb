// Stand-in for the host editor's API: typed keys of open maps.
package fleet.util.openmap

interface Key<V : Any, Domain>
