package com.daldatix.ssh

import org.apache.sshd.common.channel.{Channel, ChannelRequestHandler, RequestHandler}
import org.apache.sshd.common.util.buffer.Buffer

/**
 * Answers the server's keepalive requests so that a long command's channel stays open.
 */
object ChannelKeepAliveRequestHandler extends ChannelRequestHandler {
  override def process(channel: Channel, request: String, wantReply: Boolean, buffer: Buffer): RequestHandler.Result =
    if (request == "keepalive@openssh.com") RequestHandler.Result.ReplySuccess else RequestHandler.Result.Unsupported
}
