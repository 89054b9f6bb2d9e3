// Stand-in for the host IDE's RPC client: a service that cannot answer yet.
package fleet.rpc.client

class RpcServiceNotReady(message: String) : Exception(message)
