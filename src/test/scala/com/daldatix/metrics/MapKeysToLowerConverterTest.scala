/*
 * Checks that convertKeysToLower, from the imported converter, lower-cases mixed-case keys and
 * keeps each value.
 */
package com.daldatix.metrics

import com.daldatix.metrics.MapKeysToLowerConverter._
import org.junit.Assert.assertEquals
import org.junit.Test

class MapKeysToLowerConverterTest {
  @Test def lowerCasesTheKeys(): Unit =
    assertEquals(Map("host" -> 1, "site-id" -> 2), Map("Host" -> 1, "SITE-Id" -> 2).convertKeysToLower)
}
