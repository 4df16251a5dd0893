package com.daldatix.server.utils.ssh

import com.daldatix.ssh.{SshCommandResponseGenerator, SshConnectionConfig}
import daldatix.collector.actors.CommandProcessing.CollectorCommandStepWithVariables
import daldatix.collector.commands.remote.SshOperation
import daldatix.collector.commands.{CollectorCommand, CollectorCommandStep, CommandMeta}
import daldatix.collector.recording.ActiveCommandRecordContext
import stubs.DeviceSshServer

/**
 * Runs each command given on the command line on the stand-in device over SSH, printing its output
 * lines, its exit status and its record.
 */
object SshCommandExample {
  def main(args: Array[String]): Unit = {
    val device = new DeviceSshServer("admin", "secret")
    val connector = new SessionSshConnector(SshConnectionConfig("127.0.0.1", device.port, "admin", "secret", "vt100", None, 10000))
    val recorder = new ActiveCommandRecordContext((ip, record) => println(s"record for $ip: $record"))
    // The try covers the whole loop, so a failing command still closes the connector and the
    // server.
    try args.foreach { cmd =>
      recorder.appendCommandInformation(CollectorCommand(CommandMeta(cmd, "ssh")), "127.0.0.1")
      val output = new StringBuilder
      val status = connector.executeCommand(cmd, 30000, new SshCommandResponseGenerator {
        override def getResponseForLine(line: String): Unit = {
          println(line)
          output.append(line).append('\n')
        }
      }, java.util.Collections.emptyList())
      println(s"exit status of '$cmd': $status")
      // The step has no variables and no device tags; output holds each line followed by a
      // newline.
      recorder.appendStepResult(CollectorCommandStepWithVariables(CollectorCommandStep(SshOperation(cmd)), Map()), Map(), output.toString)
      recorder.finishRecordData()
    } finally {
      connector.close()
      device.close()
    }
  }
}
