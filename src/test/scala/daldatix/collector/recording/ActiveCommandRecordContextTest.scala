/*
 * Drives ActiveCommandRecordContext through command information, step results and
 * finishRecordData, then checks the record handed to its sink. The constructor's function parses
 * that record from JSON into a string map and stores it under the device IP. The tests also check
 * that a record with no command information is keyed unknown and that finishing empties the
 * context.
 */
package daldatix.collector.recording

import daldatix.collector.actors.CommandProcessing.CollectorCommandStepWithVariables
import daldatix.collector.commands.remote.{HttpOperation, SshOperation}
import daldatix.collector.commands.{CollectorCommand, CollectorCommandStep, CommandMeta}
import org.junit.Assert.{assertEquals, assertTrue}
import org.junit.Test
import spray.json._
import DefaultJsonProtocol._

class ActiveCommandRecordContextTest {
  private val records = scala.collection.mutable.ArrayBuffer[(String, Map[String, String])]()
  private val context = new ActiveCommandRecordContext((key, data) => records += key -> data.parseJson.convertTo[Map[String, String]])

  private def step(remote: AnyRef, variables: Map[String, String] = Map()) =
    CollectorCommandStepWithVariables(CollectorCommandStep(remote), variables)

  private def steps(record: Map[String, String]) =
    // Steps are a JSON array string inside the record; each becomes a (protocol, remote, output)
    // triple.
    record("steps").parseJson.convertTo[Seq[Map[String, String]]].map(s => (s("step-remote-protocol"), s("step-remote"), s("output")))

  @Test def recordsACommandWithItsSteps(): Unit = {
    context.appendCommandInformation(CollectorCommand(CommandMeta("interfaces", "poll")), "127.0.0.1")
    // port comes from the step's variables and site from the device tags; the assertion expects
    // both filled in.
    context.appendStepResult(step(SshOperation("show interface ${port} on ${site}"), Map("port" -> "eth0")), Map("site" -> "lab"), "up")
    context.appendStepResult(step(HttpOperation("http://${ip}/status")), Map(), "ok")
    // A remote that is neither operation type is expected to be missing from steps; the HTTP URL
    // keeps ${ip}, as nothing supplies ip.
    context.appendStepResult(step("an unknown remote"), Map(), "left out")
    context.finishRecordData()

    val (key, record) = records.head
    assertEquals("127.0.0.1", key)
    assertEquals(("127.0.0.1", "interfaces", "poll"), (record("ip-address"), record("command-name"), record("command-type")))
    assertTrue(record("start-timestamp").toLong <= record("finish-timestamp").toLong)
    assertEquals(Seq(("ssh", "show interface eth0 on lab", "up"), ("http", "http://${ip}/status", "ok")), steps(record))
  }

  @Test def keysARecordWithoutCommandInformationUnknownAndEmptiesTheContext(): Unit = {
    context.appendStepResult(step(SshOperation("uptime")), Map(), "12 days")
    context.finishRecordData()
    assertEquals("unknown", records.head._1)
    assertEquals(Seq(("ssh", "uptime", "12 days")), steps(records.head._2))
    assertTrue(context.commandInfo.isEmpty && context.stepsOutput.isEmpty)
  }
}
