package daldatix.collector.commands

case class CommandMeta(name: String, commandType: String)

/**
 * A command that the collector runs on a device.
 */
case class CollectorCommand(meta: CommandMeta)

/**
 * One step of a command: the remote operation it runs on the device.
 */
case class CollectorCommandStep[T](remote: T)
