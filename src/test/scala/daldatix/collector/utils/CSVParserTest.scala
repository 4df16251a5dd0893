/*
 * Checks CSVParser.input on key=value lines: backslash escapes, single and double quotes that keep
 * commas and spaces, dropped empty pairs, and the last value winning for a repeated key. It also
 * checks that an empty line gives an empty map and that a missing '=' or an unclosed quote fails.
 */
package daldatix.collector.utils

import org.junit.Assert.{assertEquals, assertFalse}
import org.junit.Test

class CSVParserTest {
  private def parse(line: String) = CSVParser.parse(CSVParser.input, line)

  @Test def parsesPlainEscapedAndQuotedValues(): Unit =
    assertEquals(Map("a" -> "1", "b" -> "x,y=z", "c" -> "it's, here", "d" -> "say \"hi\"", "e" -> "",
      "f" -> " x", "g" -> "  "), parse("""a=1,b=x\,y\=z,c='it\'s, here',d="say \"hi\"",e='',f=' x',g="  """").get)

  @Test def dropsEmptyPairsAndKeepsTheLastOfARepeatedKey(): Unit = {
    assertEquals(Map("a" -> "3", "b" -> "2"), parse("a=1,,b=2,a=3").get)
    assertEquals(Map(), parse("").get)
  }

  @Test def refusesAMalformedLine(): Unit = {
    assertFalse(parse("a=1,b").successful)
    assertFalse(parse("a='open").successful)
  }
}
