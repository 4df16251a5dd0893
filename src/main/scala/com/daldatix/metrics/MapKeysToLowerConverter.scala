/*
 * Lowercases the keys of String-keyed maps through an implicit value class; when two keys match
 * after lowercasing, the value iterated last is kept.
 */
package com.daldatix.metrics

private object MapKeysToLowerConverter {
  final implicit class ConvertToLowerCaseKeys[A](val tags: Map[String, A]) extends AnyVal {
    def convertKeysToLower: Map[String, A] = tags map { case (key, value) => (key.toLowerCase, value) }
  }
}
