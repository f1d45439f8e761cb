// Stand-in for the host editor's API: answers of the browser's JavaScript queries.
package fleet.plugins.jcef.frontend.javascript

sealed class JcefQueryResult {
  data class Success(val result: String?) : JcefQueryResult()
  data class Failure(val message: String?) : JcefQueryResult()
}
