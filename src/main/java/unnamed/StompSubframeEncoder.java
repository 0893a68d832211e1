/*
 * Netty outbound encoder that turns STOMP frames and subframes into byte buffers. The header part
 * holds the command line, colon-separated header lines and a blank line. The body part's last
 * piece ends with a NUL byte. A full StompFrame yields both parts as two separate buffers; a
 * headers-only or content-only subframe yields one.
 */
package unnamed;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.AsciiHeadersEncoder;
import io.netty.handler.codec.MessageToMessageEncoder;
import io.netty.handler.codec.stomp.LastStompContentSubframe;
import io.netty.handler.codec.stomp.StompContentSubframe;
import io.netty.handler.codec.stomp.StompFrame;
import io.netty.handler.codec.stomp.StompHeadersSubframe;
import io.netty.handler.codec.stomp.StompSubframe;
import io.netty.util.CharsetUtil;

import java.util.List;
import java.util.Map;

public final class StompSubframeEncoder extends MessageToMessageEncoder<StompSubframe>
{
	@Override
	public void encode(ChannelHandlerContext ctx, StompSubframe msg, List out) throws Exception
	{
		ByteBuf buf;
		// Checked first because a StompFrame is also accepted as StompHeadersSubframe and StompContentSubframe;
		// it writes headers, then body.
		if (msg instanceof StompFrame)
		{
			StompFrame m = (StompFrame) msg;
			buf = encodeHeaders(m, ctx);
			out.add(buf);
			buf = encodeBody(m, ctx);
			out.add(buf);
		}
		else if (msg instanceof StompHeadersSubframe)
		{
			StompHeadersSubframe mx = (StompHeadersSubframe) msg;
			buf = encodeHeaders(mx, ctx);
			out.add(buf);
		}
		else if (msg instanceof StompContentSubframe)
		{
			StompContentSubframe mxx = (StompContentSubframe) msg;
			buf = encodeBody(mxx, ctx);
			out.add(buf);
		}
	}

	private static ByteBuf encodeBody(StompContentSubframe message, ChannelHandlerContext ctx)
	{
		if (message instanceof LastStompContentSubframe)
		{
			// The last chunk is copied into a new buffer one byte larger so the NUL terminator can
			// follow it; writeBytes advances the source's reader index.
			ByteBuf buf = ctx.alloc().buffer(message.content().readableBytes() + 1);
			buf.writeBytes(message.content());
			buf.writeByte(0);
			return buf;
		}
		else
		{
			// Middle chunks pass through without copying; retain balances the release that the
			// encoder base applies to the original message after encode returns.
			return message.content().retain();
		}
	}

	private static ByteBuf encodeHeaders(StompHeadersSubframe message, ChannelHandlerContext ctx)
	{
		ByteBuf buf = ctx.alloc().buffer();
		buf.writeCharSequence(message.command().toString(), CharsetUtil.UTF_8);
		// 10 is LF, which ends the command line.
		buf.writeByte(10);
		AsciiHeadersEncoder writer = new AsciiHeadersEncoder(buf, AsciiHeadersEncoder.SeparatorType.COLON, AsciiHeadersEncoder.NewlineType.LF);

		for (Map.Entry entry : message.headers())
		{
			// Writes each header as name:value followed by LF.
			writer.encode(entry);
		}

		// This second LF leaves the empty line that separates the headers from the body.
		buf.writeByte(10);
		return buf;
	}
}
