package com.daldatix.server.utils.ssh

import java.io.{PipedInputStream, PipedOutputStream, ByteArrayInputStream}
import java.util.EnumSet

import com.daldatix.ssh._
import com.daldatix.ssh.io.AsciiFilterInputStream
import com.daldatix.ssh.shell.ExpectExpression
import org.apache.sshd.client.channel.ClientChannelEvent
import org.apache.sshd.common.channel.PtyMode

import scala.collection.JavaConversions
import scala.io.{Source, Codec}

/**
  * An SSH connector that runs each command on its own exec channel of the client session.
  *
  */
class SessionSshConnector(connectionConfig: SshConnectionConfig) extends SshdConnector(connectionConfig) {
	@throws(classOf[CommandExecutionTimeoutException])
	@throws(classOf[CommandExecutionIOException])
	@throws(classOf[CommandExecutionException])
	override def executeCommand(cmd: String, timeout: Long, lineHandler: SshCommandResponseGenerator, extraExpressions: java.util.List[_ <: ExpectExpression]): Integer = {

		// An exec channel has no interactive shell, so expect expressions cannot be honoured
		if (extraExpressions.isEmpty) {
			val channel = clientSession.createExecChannel(cmd)

			channel.setupSensibleDefaultPty()
			channel.setPtyColumns(2048)
			// With no configured value, the terminal height is Int.MaxValue.
			channel.setPtyLines(connectionConfig.ptyLines.getOrElse(Int.MaxValue))
			channel.setPtyModes(JavaConversions.mapAsJavaMap(Map[PtyMode, Integer](
				PtyMode.ISIG -> 1,
				PtyMode.ICANON -> 1,
				PtyMode.ECHO -> 0,
				PtyMode.ECHOK -> 1,
				PtyMode.ECHONL -> 0,
				PtyMode.NOFLSH -> 0
			)))
			channel.setPtyType(connectionConfig.pty)
			channel.setUsePty(true)
			channel.addRequestHandler(ChannelKeepAliveRequestHandler)

			try {
				// Create an empty input stream and use that as the command's input stream
				// An empty stdin means the command reads end-of-input at once instead of waiting
				// for input.
				channel.setIn(new ByteArrayInputStream(Array()))

				val startConnectTs = System.currentTimeMillis()
				val inputStream = new PipedInputStream()
				val outputStream = new PipedOutputStream(inputStream)
				channel.setOut(outputStream)
				// Stdout and stderr share one pipe, so the handler receives both streams
				// interleaved as lines.
				channel.setErr(outputStream)

				val lineThread = new Thread(new Runnable {
					override def run(): Unit = {
						// ISO-8859-1 maps every byte to a character, so decoding cannot fail on
						// arbitrary bytes; empty lines never reach the handler.
						Source.fromInputStream(new AsciiFilterInputStream(inputStream))(Codec.ISO8859).getLines().filter(!_.isEmpty).foreach { line =>
							lineHandler.getResponseForLine(line)
						}
					}
				},"daldatix-ssh-line-handler")

				val openFuture = channel.open()
				openFuture.await(connectionConfig.maxConnTime)
				if(!openFuture.isOpened()) {
					logger.error(s"SessionSshConnector ChannelExec failed to open after actually waiting (${System.currentTimeMillis() - startConnectTs}) ms. maxConnTime=${connectionConfig.maxConnTime}", openFuture.getException)
					throw new CommandExecutionChannelOpenException(openFuture.getException())
				}
				// Started only after the channel opens, so a failed open leaves no reader thread
				// waiting on the pipe.
				lineThread.start()
				val exit = channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED, ClientChannelEvent.TIMEOUT, ClientChannelEvent.EXIT_STATUS), timeout)
				if (exit.contains(ClientChannelEvent.TIMEOUT)) {
					if (exit.contains(ClientChannelEvent.EXIT_STATUS)) {
						// Timed out waiting for the session to close, although an exit status arrived
						throw new CommandExecutionTimeoutException("timeout while executing command", connectionConfig.host, timeout)
					} else {
						throw new CommandExecutionTimeoutException(s"timeout while executing command (no exit status from exec session), exit flags: $exit", connectionConfig.host, timeout)
					}
				} else {
					// Joined only when no timeout was reported, so a timed-out command does not
					// also block here waiting for output to end.
					lineThread.join()
				}
			} finally {
				channel.close(true)
			}

			channel.getExitStatus
		}
		else throw new IllegalArgumentException("execute command on a session should not have expected expressions")
	}

	override def close(): Unit = {
		super.closeSession()
	}
}
