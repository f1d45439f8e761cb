// Stand-in for the host editor's API: files, operating systems and results of remote calls.
package fleet.api

import fleet.rpc.core.Blob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.toList
import java.io.File

enum class Os {
  Linux, Windows, Macos;

  companion object {
    fun local(): Os = Linux
  }
}

/** A file of the workspace. */
data class FileAddress(val path: String) {
  val file: File get() = File(path)
}

/** A path of a file system, as the host's file protocol names it. */
data class ProtocolPath(val path: String) {
  val name: String get() = File(path).name

  companion object {
    fun of(path: String, os: Os): ProtocolPath = ProtocolPath(path)
  }
}

sealed class IOError {
  data class FileNotFound(val path: String) : IOError()
  data class Other(val message: String) : IOError()
}

fun message(error: IOError): String = when (error) {
  is IOError.FileNotFound -> "File not found: ${error.path}"
  is IOError.Other -> error.message
}

/** The result of a remote call. */
sealed class RpcResult<out T, out E> {
  data class Success<out T>(val value: T) : RpcResult<T, Nothing>()
  data class Failure<out E>(val error: E) : RpcResult<Nothing, E>()
}

fun <T, E> RpcResult<T, E>.unwrap(): T = when (this) {
  is RpcResult.Success -> value
  is RpcResult.Failure -> throw IllegalStateException(error.toString())
}

/** A file system of the host: [readFile] answers the file's status, then streams its content into [sender]. */
interface FileSystemApi {
  suspend fun readFile(path: ProtocolPath, sender: SendChannel<RpcResult<Blob, IOError>>): RpcResult<Unit, IOError>
}

/** Reads the whole file. */
suspend fun FileSystemApi.readFile(path: ProtocolPath): RpcResult<ByteArray, IOError> {
  val chunks = Channel<RpcResult<Blob, IOError>>(Channel.UNLIMITED)
  return when (val status = readFile(path, chunks)) {
    is RpcResult.Success -> RpcResult.Success(chunks.toList().fold(ByteArray(0)) { bytes, chunk -> bytes + chunk.unwrap().data })
    is RpcResult.Failure -> status
  }
}
