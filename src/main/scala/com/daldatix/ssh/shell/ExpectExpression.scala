package com.daldatix.ssh.shell

/**
 * An expect rule of an interactive shell session.
 */
trait ExpectExpression
