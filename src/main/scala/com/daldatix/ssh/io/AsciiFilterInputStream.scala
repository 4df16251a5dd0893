package com.daldatix.ssh.io

import java.io.{FilterInputStream, InputStream}

/**
 * Drops every byte outside 7-bit ASCII from what it reads.
 */
class AsciiFilterInputStream(in: InputStream) extends FilterInputStream(in) {
  override def read(): Int = {
    var b = in.read()
    while (b > 0x7f) b = in.read()
    b
  }

  override def read(buf: Array[Byte], off: Int, len: Int): Int = {
    var kept = 0
    // A read whose bytes are all dropped reads again, as 0 would not mean the end of the stream
    while (kept == 0) {
      val n = in.read(buf, off, len)
      if (n <= 0) return n
      for (i <- off until off + n if buf(i) >= 0) {
        buf(off + kept) = buf(i)
        kept += 1
      }
    }
    kept
  }
}
