package com.daldatix

/**
 * A device that the collector interrogates.
 */
case class DeviceInfo(deviceId: String, ip: String, tags: Map[String, String])
