/*
 * Message pairing a device id and a consumer actor with the error, if any, behind a
 * re-interrogation.
 */
package daldatix.collector.actors

import akka.actor.ActorRef

case class ReInterrogateDeviceAfterError(deviceId: String, consumer: ActorRef, error: Option[Throwable])
