package fleet.plugins.markdown.frontend.preview

import fleet.api.ProtocolPath
import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers

internal val logger: KLogger = KLoggers.logger(PreviewBrowserRequestHandler::class)

/**
 * Everything after the first dot, so "a.tar.gz" gives "tar.gz"; null when the name has no dot.
 */
internal fun ProtocolPath.extension(): String? {
  val source = name
  return source.indexOf('.').takeIf { it != -1 }?.let { source.substring(it + 1) }
}
