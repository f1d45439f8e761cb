// Stand-in for the host editor's API: the local file system, read from disk.
package fleet.frontend.fsd

import fleet.api.FileSystemApi
import fleet.api.IOError
import fleet.api.ProtocolPath
import fleet.api.RpcResult
import fleet.rpc.core.Blob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path

val localFs: FileSystemApi = object : FileSystemApi {
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  /** Reads the file at once; its content is sent in the background once the caller reads the channel. */
  override suspend fun readFile(path: ProtocolPath, sender: SendChannel<RpcResult<Blob, IOError>>): RpcResult<Unit, IOError> {
    val bytes = try {
      withContext(Dispatchers.IO) { Files.readAllBytes(Path.of(path.path)) }
    }
    catch (e: NoSuchFileException) {
      sender.close()
      return RpcResult.Failure(IOError.FileNotFound(path.path))
    }
    catch (e: IOException) {
      sender.close()
      return RpcResult.Failure(IOError.Other(e.toString()))
    }
    scope.launch {
      sender.send(RpcResult.Success(Blob(bytes)))
      sender.close()
    }
    return RpcResult.Success(Unit)
  }
}
