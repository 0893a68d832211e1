package unnamed;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.util.List;
import java.util.Map;

public final class SipMessageEncoder extends MessageEncoder
{
	@Override
	public void encode(ChannelHandlerContext ctx, SipMessage msg, List out) throws Exception
	{
		ByteBuf buf;
		// Checked first because a SipHeaderLine is also accepted as SipMapHeader and SipResponse;
		// it writes headers, then body.
		if (msg instanceof SipHeaderLine)
		{
			SipHeaderLine m = (SipHeaderLine) msg;
			buf = encodeHeaders(m, ctx);
			out.add(buf);
			buf = encodeBody(m, ctx);
			out.add(buf);
		}
		else if (msg instanceof SipMapHeader)
		{
			SipMapHeader mx = (SipMapHeader) msg;
			buf = encodeHeaders(mx, ctx);
			out.add(buf);
		}
		else if (msg instanceof SipResponse)
		{
			SipResponse mxx = (SipResponse) msg;
			buf = encodeBody(mxx, ctx);
			out.add(buf);
		}
	}

	private static ByteBuf encodeBody(SipResponse message, ChannelHandlerContext ctx)
	{
		if (message instanceof NullTerminatedContent)
		{
			// One extra byte for the terminating zero written below.
			ByteBuf buf = ctx.alloc().buffer(message.getContent().readableBytes() + 1);
			buf.writeBytes(message.getContent());
			buf.writeByte(0);
			return buf;
		}
		else
		{
			// Retained because the buffer is forwarded as is, so releasing the message does not
			// free it.
			return message.getContent().retain();
		}
	}

	private static ByteBuf encodeHeaders(SipMapHeader message, ChannelHandlerContext ctx)
	{
		ByteBuf buf = ctx.alloc().buffer();
		buf.writeCharSequence(message.getStartLine().toString(), Charsets.DEFAULT);
		// A line feed ends the start line; the one after the headers leaves a blank line that ends
		// the header block.
		buf.writeByte(10);
		HeaderWriter writer = new HeaderWriter(buf, HeaderWriter.Separator.COLON, HeaderWriter.LineBreak.LF);

		for (Map.Entry entry : (Iterable<Map.Entry>) message.getHeaders())
		{
			writer.write(entry);
		}

		buf.writeByte(10);
		return buf;
	}
}
