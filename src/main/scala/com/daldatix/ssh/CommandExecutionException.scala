/*
 * Exceptions for command runs, all extending CommandExecutionException so that one catch covers
 * every kind; the timeout kind keeps the host and the timeout in fields and in its message.
 */
package com.daldatix.ssh

class CommandExecutionException(message: String, cause: Throwable = null) extends Exception(message, cause)

class CommandExecutionIOException(message: String, cause: Throwable) extends CommandExecutionException(message, cause)

class CommandExecutionTimeoutException(message: String, val host: String, val timeout: Long)
  extends CommandExecutionException(s"$message on $host after $timeout ms")

class CommandExecutionChannelOpenException(cause: Throwable) extends CommandExecutionException("Failed to open the channel", cause)
