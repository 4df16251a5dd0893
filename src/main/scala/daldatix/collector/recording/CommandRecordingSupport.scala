/*
 * Records what a collector command did on one device, through two implementations of
 * CommandRecordContext. NullCommandRecordContext ignores every call. ActiveCommandRecordContext
 * builds a flat string map: appendCommandInformation stores the device IP, command name, type and
 * start time, and each appendStepResult adds one map for an SSH or HTTP step. finishRecordData
 * stamps the finish time, embeds the steps as JSON, passes the device IP and the record JSON to
 * the callback, and then clears all state for the next command.
 */
package daldatix.collector.recording

import daldatix.collector.utils.StringHelper
import com.typesafe.scalalogging.StrictLogging
import daldatix.collector.actors.CommandProcessing.CollectorCommandStepWithVariables
import daldatix.collector.commands.CollectorCommand
import daldatix.collector.commands.remote.{HttpOperation, SshOperation}
import spray.json._
import DefaultJsonProtocol._
import scala.util.control.NonFatal
import scala.util.{Failure, Success}

/**
 * Used when recording is off; every method returns without doing anything.
 */
object NullCommandRecordContext extends CommandRecordContext {
  override def appendCommandInformation(cmd: CollectorCommand, deviceIp: String): Unit = ()

  override def appendStepResult(stepWithVars: CollectorCommandStepWithVariables[_], deviceTags: Map[String, String], result: String): Unit = ()

  override def finishRecordData(): Unit = ()

  override def disposeRecordData(): Unit = ()
}

class ActiveCommandRecordContext(recordCallback: (String, String) => Unit) extends CommandRecordContext with StrictLogging {

  /**
   * Holds top-level record fields as strings; finishRecordData adds the steps here as one JSON
   * string.
   */
  val commandInfo = scala.collection.mutable.Map[String, String]()
  /**
   * One map per recorded step, in the order appendStepResult was called.
   */
  val stepsOutput = scala.collection.mutable.ArrayBuffer[Map[String, String]]()

  override def appendCommandInformation(cmd: CollectorCommand, deviceIp: String): Unit = {
    commandInfo.put(ActiveCommandRecordContext.IP_ADDRESS_KEY, deviceIp)
    commandInfo.put(ActiveCommandRecordContext.COMMAND_NAME_KEY, cmd.meta.name)
    commandInfo.put(ActiveCommandRecordContext.COMMAND_TYPE_KEY, cmd.meta.commandType.toString)
    commandInfo.put(ActiveCommandRecordContext.TIMESTAMP_START_KEY, System.currentTimeMillis().toString)
  }

  override def appendStepResult(stepWithVars: CollectorCommandStepWithVariables[_], deviceTags: Map[String, String], result: String): Unit = {
    // Only SSH and HTTP steps yield a (protocol, text) pair; any other remote type records
    // nothing.
    extractRemote(stepWithVars) foreach {
      case (protocol, command) =>
        // Falls back to the raw command when variable substitution fails
        val formattedCommand = StringHelper.format(command, stepWithVars.variables ++ deviceTags) recover {
          case NonFatal(e) =>
            logger.debug(s"Failed to format step / remote operation $stepWithVars", e)
            command
        }

        formattedCommand match {
          case Success(formatted) =>
            // The timestamp marks when the step result was recorded, not when the step started.
            stepsOutput +=
              Map(ActiveCommandRecordContext.COMMAND_STEP_REMOTE_KEY -> formatted,
                ActiveCommandRecordContext.COMMAND_STEP_PROTOCOL_KEY -> protocol,
                ActiveCommandRecordContext.COMMAND_STEP_OUTPUT_KEY -> result,
                ActiveCommandRecordContext.TIMESTAMP_KEY -> System.currentTimeMillis().toString)
          case Failure(error) =>
            logger.error(s"Failed to record step / remote operation $stepWithVars", error)
        }
    }
  }

  override def finishRecordData(): Unit = {
    commandInfo.put(ActiveCommandRecordContext.TIMESTAMP_FINISH_KEY, System.currentTimeMillis().toString)
    // The steps are nested as an escaped JSON string, so the outer record stays a Map[String,
    // String], e.g. "steps" -> "[{\"output\":\"ok\",...}]".
    commandInfo.put(ActiveCommandRecordContext.COMMAND_STEPS_KEY, stepsOutput.toSeq.toJson.compactPrint)

    recordCallback(recordKey, recordData)

    // Clearing after the callback lets the same context record the next command from empty state.
    disposeRecordData()
  }

  override def disposeRecordData(): Unit = {
    commandInfo.clear()
    stepsOutput.clear()
  }

  /**
   * Falls back to "unknown" when appendCommandInformation was never called before finishing.
   */
  private def recordKey = commandInfo.getOrElse(ActiveCommandRecordContext.IP_ADDRESS_KEY, ActiveCommandRecordContext.UNKNOWN_KEY)
  private def recordData = commandInfo.toMap.toJson.compactPrint

  private def extractRemote(stepWithVars: CollectorCommandStepWithVariables[_]) = {
    stepWithVars.step.remote match {
      case s: SshOperation => Some((ActiveCommandRecordContext.SSH_PROTOCOL, s.command))
      case h: HttpOperation => Some((ActiveCommandRecordContext.HTTP_PROTOCOL, h.url))
      case _ => None
    }
  }
}

object ActiveCommandRecordContext {
  val IP_ADDRESS_KEY = "ip-address"
  val COMMAND_NAME_KEY = "command-name"
  val COMMAND_TYPE_KEY = "command-type"
  val TIMESTAMP_START_KEY = "start-timestamp"
  val TIMESTAMP_FINISH_KEY = "finish-timestamp"
  val COMMAND_STEPS_KEY = "steps"
  val COMMAND_STEP_REMOTE_KEY = "step-remote"
  val COMMAND_STEP_PROTOCOL_KEY = "step-remote-protocol"
  val COMMAND_STEP_OUTPUT_KEY = "output"
  val TIMESTAMP_KEY = "timestamp"
  val UNKNOWN_KEY = "unknown"
  val SSH_PROTOCOL = "ssh"
  val HTTP_PROTOCOL = "http"
}
