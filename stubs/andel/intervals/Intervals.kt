// Stand-in for the host editor's API: data attached to ranges of a document.
package andel.intervals

data class Interval<K, V>(val from: K, val to: K, val data: V)

class Intervals<K : Comparable<K>, V>(val intervals: List<Interval<K, V>>)
