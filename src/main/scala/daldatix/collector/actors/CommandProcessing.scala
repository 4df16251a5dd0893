package daldatix.collector.actors

import daldatix.collector.commands.CollectorCommandStep

object CommandProcessing {
  /**
   * A step with the variables that fill the `${name}` placeholders of its remote operation.
   */
  case class CollectorCommandStepWithVariables[T](step: CollectorCommandStep[T], variables: Map[String, String])
}
