// Stand-in for the host editor's API: logging through java.util.logging.
package fleet.util.logging

import java.util.logging.Logger
import kotlin.reflect.KClass

class KLogger(private val logger: Logger) {
  fun warn(message: () -> Any?) = logger.warning { message().toString() }
}

object KLoggers {
  fun logger(type: KClass<*>): KLogger = KLogger(Logger.getLogger(type.java.name))
}
