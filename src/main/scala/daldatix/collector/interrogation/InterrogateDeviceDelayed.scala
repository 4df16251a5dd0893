/*
 * Message pairing a device's info and a consumer actor with a finite delay to wait before
 * interrogating.
 */
package daldatix.collector.interrogation

import akka.actor.ActorRef
import com.daldatix.DeviceInfo

import scala.concurrent.duration.FiniteDuration

case class InterrogateDeviceDelayed(deviceInfo: DeviceInfo, consumer: ActorRef, delay: FiniteDuration)
