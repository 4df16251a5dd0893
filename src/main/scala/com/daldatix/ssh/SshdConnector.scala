/*
 * Connects in the constructor: starts an Apache SSHD client, opens a session, adds the password
 * and authenticates, waiting up to maxConnTime at each of the two steps. Subclasses run commands
 * on clientSession and end it with closeSession, which stops the client after closing the session.
 */
package com.daldatix.ssh

import com.daldatix.ssh.shell.ExpectExpression
import com.typesafe.scalalogging.StrictLogging
import org.apache.sshd.client.SshClient
import org.apache.sshd.client.session.ClientSession

import scala.util.control.NonFatal

/**
 * Opens a password-authenticated session to the configured host through Apache SSHD's client;
 * subclasses run commands on it.
 */
abstract class SshdConnector(connectionConfig: SshConnectionConfig) extends StrictLogging {
  private val client = SshClient.setUpDefaultClient()
  client.start()

  protected val clientSession: ClientSession = try {
    val session = client.connect(connectionConfig.username, connectionConfig.host, connectionConfig.port)
      .verify(connectionConfig.maxConnTime).getSession
    session.addPasswordIdentity(connectionConfig.password)
    session.auth().verify(connectionConfig.maxConnTime)
    session
  } catch {
    case NonFatal(e) =>
      // A failed connect or login stops the client before rethrowing, so no started client is left
      // behind.
      client.stop()
      throw e
  }

  def executeCommand(cmd: String, timeout: Long, lineHandler: SshCommandResponseGenerator, extraExpressions: java.util.List[_ <: ExpectExpression]): Integer

  def close(): Unit

  protected def closeSession(): Unit = {
    clientSession.close(false)
    client.stop()
  }
}
