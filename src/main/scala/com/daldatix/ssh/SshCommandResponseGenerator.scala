package com.daldatix.ssh

/**
 * The caller's handler of a command's output, called with each line.
 */
trait SshCommandResponseGenerator {
  def getResponseForLine(line: String): Unit
}
