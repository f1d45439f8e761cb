// Stand-in for the host editor's API: binary data of remote calls.
package fleet.rpc.core

class Blob(val data: ByteArray)
