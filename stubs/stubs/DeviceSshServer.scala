package stubs

import org.apache.sshd.server.SshServer
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.apache.sshd.server.session.ServerSession
import org.apache.sshd.server.shell.ProcessShellCommandFactory

/**
 * Stand-in for a network device's SSH server, for the tests and the README's example: Apache SSHD's
 * SshServer on 127.0.0.1 and a free port, accepting one user name and password, with a host key
 * generated on start, running each exec request's command in the local shell.
 */
class DeviceSshServer(username: String, password: String) extends AutoCloseable {
  private val server = SshServer.setUpDefaultServer()
  server.setHost("127.0.0.1")
  server.setPort(0)
  server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider())
  server.setPasswordAuthenticator((user: String, pass: String, _: ServerSession) => user == username && pass == password)
  server.setCommandFactory(ProcessShellCommandFactory.INSTANCE)
  server.start()

  def port: Int = server.getPort

  override def close(): Unit = server.stop()
}
