package com.daldatix.ssh

/**
 * Where and how to connect: `pty` is the terminal type, `maxConnTime` the milliseconds to wait to
 * connect, to authenticate and to open a channel.
 */
case class SshConnectionConfig(host: String, port: Int, username: String, password: String, pty: String,
                               ptyLines: Option[Int], maxConnTime: Long)
