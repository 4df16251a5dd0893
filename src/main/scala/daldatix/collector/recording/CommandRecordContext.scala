package daldatix.collector.recording

import daldatix.collector.actors.CommandProcessing.CollectorCommandStepWithVariables
import daldatix.collector.commands.CollectorCommand

/**
 * Records a command run on a device: its information, each step's result, then the finished record.
 */
trait CommandRecordContext {
  def appendCommandInformation(cmd: CollectorCommand, deviceIp: String): Unit

  def appendStepResult(stepWithVars: CollectorCommandStepWithVariables[_], deviceTags: Map[String, String], result: String): Unit

  def finishRecordData(): Unit

  def disposeRecordData(): Unit
}
