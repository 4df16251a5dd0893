package daldatix.collector.commands.remote

/**
 * An operation that a command step runs on a device.
 */
trait RemoteOperation

case class SshOperation(command: String) extends RemoteOperation

case class HttpOperation(url: String) extends RemoteOperation
