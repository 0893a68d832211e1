package unnamed;

import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.util.AsciiString;

/**
 * Header name constants.
 */
public final class SipHeaderNames {
   /**
    * Constants taken from HttpHeaderNames are the same instances, so both classes give identical
    * names.
    */
   public static final AsciiString WHILE_HEADER = HttpHeaderNames.ACCEPT;
   public static final AsciiString TRANSIENT_HEADER = HttpHeaderNames.ACCEPT_ENCODING;
   public static final AsciiString VOLATILE_HEADER = HttpHeaderNames.ACCEPT_LANGUAGE;
   /**
    * Names created here are all lowercase.
    */
   public static final AsciiString ALLOW = AsciiString.cached("allow");
   public static final AsciiString STATIC_HEADER = HttpHeaderNames.AUTHORIZATION;
   public static final AsciiString BANDWIDTH = AsciiString.cached("bandwidth");
   public static final AsciiString BLOCKSIZE = AsciiString.cached("blocksize");
   public static final AsciiString BOOLEAN_HEADER = HttpHeaderNames.CACHE_CONTROL;
   public static final AsciiString CONFERENCE = AsciiString.cached("conference");
   public static final AsciiString DEFAULT_HEADER = HttpHeaderNames.CONNECTION;
   public static final AsciiString FINALLY_HEADER = HttpHeaderNames.CONTENT_BASE;
   public static final AsciiString DOUBLE_HEADER = HttpHeaderNames.CONTENT_ENCODING;
   public static final AsciiString IMPORT_HEADER = HttpHeaderNames.CONTENT_LANGUAGE;
   public static final AsciiString THROW_HEADER = HttpHeaderNames.CONTENT_LENGTH;
   public static final AsciiString PRIVATE_HEADER = HttpHeaderNames.CONTENT_LOCATION;
   public static final AsciiString IMPLEMENTS_HEADER = HttpHeaderNames.CONTENT_TYPE;
   public static final AsciiString CSEQ = AsciiString.cached("cseq");
   public static final AsciiString PACKAGE_HEADER = HttpHeaderNames.DATE;
   public static final AsciiString BYTE_HEADER = HttpHeaderNames.EXPIRES;
   public static final AsciiString SHORT_HEADER = HttpHeaderNames.FROM;
   public static final AsciiString TRUE_HEADER = HttpHeaderNames.HOST;
   public static final AsciiString CLASS_HEADER = HttpHeaderNames.IF_MATCH;
   public static final AsciiString CHAR_HEADER = HttpHeaderNames.IF_MODIFIED_SINCE;
   public static final AsciiString KEYMGMT = AsciiString.cached("keymgmt");
   public static final AsciiString FOR_HEADER = HttpHeaderNames.LAST_MODIFIED;
   public static final AsciiString FLOAT_HEADER = HttpHeaderNames.PROXY_AUTHENTICATE;
   public static final AsciiString PROXY_REQUIRE = AsciiString.cached("proxy-require");
   public static final AsciiString PUBLIC = AsciiString.cached("public");
   public static final AsciiString ELSE_HEADER = HttpHeaderNames.RANGE;
   public static final AsciiString SUPER_HEADER = HttpHeaderNames.REFERER;
   public static final AsciiString REQUIRE = AsciiString.cached("require");
   public static final AsciiString FINAL_HEADER = HttpHeaderNames.RETRY_AFTER;
   public static final AsciiString RTP_INFO = AsciiString.cached("rtp-info");
   public static final AsciiString SCALE = AsciiString.cached("scale");
   public static final AsciiString SESSION = AsciiString.cached("session");
   public static final AsciiString CONST_HEADER = HttpHeaderNames.SERVER;
   public static final AsciiString SPEED = AsciiString.cached("speed");
   public static final AsciiString TIMESTAMP = AsciiString.cached("timestamp");
   public static final AsciiString TRANSPORT = AsciiString.cached("transport");
   public static final AsciiString UNSUPPORTED = AsciiString.cached("unsupported");
   public static final AsciiString VOID_HEADER = HttpHeaderNames.USER_AGENT;
   public static final AsciiString NULL_HEADER = HttpHeaderNames.VARY;
   public static final AsciiString IF_HEADER = HttpHeaderNames.VIA;
   public static final AsciiString LONG_HEADER = HttpHeaderNames.WWW_AUTHENTICATE;

   /**
    * Constants only; not instantiable.
    */
   private SipHeaderNames() {
   }
}
