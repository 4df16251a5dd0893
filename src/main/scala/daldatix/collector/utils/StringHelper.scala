package daldatix.collector.utils

import scala.util.Try
import scala.util.matching.Regex
import scala.util.parsing.combinator.RegexParsers

/**
 * Parses a line of comma-separated key=value pairs into a map.
 *
 * Values may be plain (with backslash-escaped reserved characters),
 * single-quoted or double-quoted.
 */
object CSVParser extends RegexParsers {
  private val CommaToken: Parser[String] = ","
  private val EqToken: Parser[String] = "="
  private val SingleQuoteToken: Parser[String] = "'"
  private val DoubleQuoteToken: Parser[String] = "\""
  private val Alpha: Parser[String] = """[a-zA-Z]""".r
  private val AnyChar: Parser[String] = ".".r
  private val EscToken: Parser[String] = "\\"
  private val EmptyString: Parser[String] = ""
  private val UnreservedChars = """[^\\'"()<>=;,!~ ]""".r

  private[utils] def input: Parser[Map[String, String]] =
    // Empty pairs become empty maps that flatten away, so "a=1,,b=2" gives two entries. With
    // duplicate keys, toMap keeps the last value.
    phrase(repsep(keyValuePair, CommaToken) ^^ { lst =>
      lst.flatten.toMap
    } | empty)
  private def empty: Parser[Map[String, String]] =
    EmptyString ^^ { _ =>
      Map[String, String]()
    }
  private def keyValuePair: Parser[Map[String, String]] =
    (unreservedUnescaped ~ (EqToken ~> value) ^^
      { case a ~ b => Map(a -> b) }
      | empty)
  private def value: Parser[String] =
    // The unquoted form is tried first. Quote characters are not unreserved, so a value starting
    // with a quote falls through to the quoted parsers.
    unreservedEscaped | doubleQuoted | singleQuoted
  /**
   * The backslash is dropped, so \, yields a literal comma.
   */
  private def escaped: Parser[String] = EscToken ~> reserved
  def singleQuoted: Parser[String] =
    SingleQuoteToken ~> (verbatim("""([^'\\]|(\\[\\=,'"])\s*)+""".r) ^^ { l => StringHelper.unescape(l) } | EmptyString) <~ SingleQuoteToken
  def doubleQuoted: Parser[String] =
    DoubleQuoteToken ~> (verbatim("""([^\"\\]|(\\[\\=,'"])\s*)+""".r) ^^ { l => StringHelper.unescape(l) } | EmptyString) <~ DoubleQuoteToken
  /**
   * Matches r where the input stands, without skipping whitespace, so a quoted value keeps its leading spaces.
   */
  private def verbatim(r: Regex): Parser[String] = Parser { in =>
    r.findPrefixMatchOf(in.source.subSequence(in.offset, in.source.length)) match {
      case Some(m) => Success(m.matched, in.drop(m.end))
      case None => Failure(s"'$r' expected", in)
    }
  }
  private def reserved: Parser[String] =
    SingleQuoteToken | DoubleQuoteToken | CommaToken | EqToken | EscToken
  private def unreservedEscaped: Parser[String] = rep1(escaped | UnreservedChars) ^^ { _.mkString }
  private def unreservedUnescaped: Parser[String] = rep1(UnreservedChars) ^^ { _.mkString }
}

object StringHelper {
  private val EscapedChar = """\\([\\=,'"])""".r
  private val Variable = """\$\{([^}]*)\}""".r

  /**
   * Drops the backslash before each escaped reserved character, so a\'b gives a'b.
   */
  def unescape(s: String): String = EscapedChar.replaceAllIn(s, m => Regex.quoteReplacement(m.group(1)))

  /**
   * Replaces each ${name} with that variable's value; a name with no value is a failure.
   */
  def format(template: String, variables: Map[String, String]): Try[String] = Try {
    Variable.replaceAllIn(template, m => Regex.quoteReplacement(variables.getOrElse(m.group(1),
      throw new NoSuchElementException(s"No value for variable ${m.group(1)} in $template"))))
  }
}
