/*
 * Runs SessionSshConnector against a local DeviceSshServer, which executes each command in the
 * local shell, checking output lines and exit status, timeouts, refusal of expect expressions and
 * a wrong password. JUnit builds a fresh instance per test, and stop closes both.
 */
package com.daldatix.server.utils.ssh

import java.util.Collections.emptyList

import com.daldatix.ssh.{CommandExecutionTimeoutException, SshCommandResponseGenerator, SshConnectionConfig}
import com.daldatix.ssh.shell.ExpectExpression
import org.apache.sshd.common.SshException
import org.junit.Assert.{assertEquals, assertTrue, fail}
import org.junit.{After, Test}
import stubs.DeviceSshServer

class SessionSshConnectorTest {
  private val device = new DeviceSshServer("admin", "secret")
  private val lines = new java.util.concurrent.ConcurrentLinkedQueue[String]()
  private val handler = new SshCommandResponseGenerator {
    override def getResponseForLine(line: String): Unit = lines.add(line)
  }

  private def connect(password: String) =
    new SessionSshConnector(SshConnectionConfig("127.0.0.1", device.port, "admin", password, "vt100", Some(50), 10000))
  /**
   * Lazy, so it connects on first use; stop forces it even in the wrong-password test.
   */
  private lazy val connector = connect("secret")

  @After def stop(): Unit = {
    connector.close()
    device.close()
  }

  @Test def runsCommandsAndHandsOnEachOutputLine(): Unit = {
    val status = connector.executeCommand("""echo one; echo; printf 't\303\251st\n'; echo two >&2; exit 3""", 10000, handler, emptyList())
    assertEquals(3, status.intValue)
    // Both streams reach the handler; the blank line is not passed on, and the escapes, octal 303
    // and 251, both above 0x7f, are dropped. A set is compared because the streams' order varies,
    // and the size check catches repeats.
    assertEquals(Set("one", "tst", "two"), lines.toArray.toSet)
    assertEquals(3, lines.size)
    lines.clear()
    assertEquals(0, connector.executeCommand("echo again", 10000, handler, emptyList()).intValue)
    assertEquals("again", lines.peek)
  }

  @Test def endsACommandThatOutlastsItsTimeout(): Unit = {
    val start = System.currentTimeMillis()
    try {
      connector.executeCommand("sleep 10", 500, handler, emptyList())
      fail("no timeout")
    } catch {
      // A 500 ms timeout must end the 10 s sleep well within 5 s.
      case e: CommandExecutionTimeoutException => assertTrue(System.currentTimeMillis() - start < 5000)
    }
  }

  @Test(expected = classOf[IllegalArgumentException])
  def refusesExpectExpressions(): Unit =
    connector.executeCommand("echo", 1000, handler, java.util.Collections.singletonList(new ExpectExpression {}))

  @Test(expected = classOf[SshException])
  def failsToConnectWithAWrongPassword(): Unit = connect("wrong")
}
