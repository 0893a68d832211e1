/*
 * Defines RTSP header names as Netty AsciiString constants, reusing HttpHeaderNames for names RTSP
 * shares with HTTP and creating the RTSP-only names here.
 */
package unnamed;

import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.util.AsciiString;

/**
 * RTSP header name constants.
 */
public final class RtspHeaderNames {
   /**
    * Constants taken from HttpHeaderNames are the same instances, so both classes give identical
    * names.
    */
   public static final AsciiString ACCEPT = HttpHeaderNames.ACCEPT;
   /**
    * Like ACCEPT, shared names are plain references, so nothing new is allocated for them.
    */
   public static final AsciiString ACCEPT_ENCODING = HttpHeaderNames.ACCEPT_ENCODING;
   public static final AsciiString ACCEPT_LANGUAGE = HttpHeaderNames.ACCEPT_LANGUAGE;
   /**
    * Names created here are all lowercase.
    */
   public static final AsciiString ALLOW = AsciiString.cached("allow");
   public static final AsciiString AUTHORIZATION = HttpHeaderNames.AUTHORIZATION;
   /**
    * AsciiString.cached keeps the given String, so toString returns it without building a new one.
    */
   public static final AsciiString BANDWIDTH = AsciiString.cached("bandwidth");
   /**
    * RTSP-only names such as this one have no HttpHeaderNames counterpart.
    */
   public static final AsciiString BLOCKSIZE = AsciiString.cached("blocksize");
   public static final AsciiString CACHE_CONTROL = HttpHeaderNames.CACHE_CONTROL;
   public static final AsciiString CONFERENCE = AsciiString.cached("conference");
   public static final AsciiString CONNECTION = HttpHeaderNames.CONNECTION;
   public static final AsciiString CONTENT_BASE = HttpHeaderNames.CONTENT_BASE;
   public static final AsciiString CONTENT_ENCODING = HttpHeaderNames.CONTENT_ENCODING;
   public static final AsciiString CONTENT_LANGUAGE = HttpHeaderNames.CONTENT_LANGUAGE;
   public static final AsciiString CONTENT_LENGTH = HttpHeaderNames.CONTENT_LENGTH;
   public static final AsciiString CONTENT_LOCATION = HttpHeaderNames.CONTENT_LOCATION;
   public static final AsciiString CONTENT_TYPE = HttpHeaderNames.CONTENT_TYPE;
   /**
    * Spelled in lowercase like every name created here, matching the lowercase names in
    * HttpHeaderNames.
    */
   public static final AsciiString CSEQ = AsciiString.cached("cseq");
   public static final AsciiString DATE = HttpHeaderNames.DATE;
   public static final AsciiString EXPIRES = HttpHeaderNames.EXPIRES;
   public static final AsciiString FROM = HttpHeaderNames.FROM;
   public static final AsciiString HOST = HttpHeaderNames.HOST;
   public static final AsciiString IF_MATCH = HttpHeaderNames.IF_MATCH;
   public static final AsciiString IF_MODIFIED_SINCE = HttpHeaderNames.IF_MODIFIED_SINCE;
   /**
    * Another RTSP-only name, created with the same cached form as the others.
    */
   public static final AsciiString KEYMGMT = AsciiString.cached("keymgmt");
   public static final AsciiString LAST_MODIFIED = HttpHeaderNames.LAST_MODIFIED;
   public static final AsciiString PROXY_AUTHENTICATE = HttpHeaderNames.PROXY_AUTHENTICATE;
   /**
    * Multi-word names keep the hyphen, the same form the shared names use, such as if-match.
    */
   public static final AsciiString PROXY_REQUIRE = AsciiString.cached("proxy-require");
   public static final AsciiString PUBLIC = AsciiString.cached("public");
   public static final AsciiString RANGE = HttpHeaderNames.RANGE;
   public static final AsciiString REFERER = HttpHeaderNames.REFERER;
   public static final AsciiString REQUIRE = AsciiString.cached("require");
   public static final AsciiString RETRY_AFTER = HttpHeaderNames.RETRY_AFTER;
   /**
    * The RTSP-only names are created once, when the class is initialized, and reused from then on.
    */
   public static final AsciiString RTP_INFO = AsciiString.cached("rtp-info");
   public static final AsciiString SCALE = AsciiString.cached("scale");
   public static final AsciiString SESSION = AsciiString.cached("session");
   public static final AsciiString SERVER = HttpHeaderNames.SERVER;
   public static final AsciiString SPEED = AsciiString.cached("speed");
   public static final AsciiString TIMESTAMP = AsciiString.cached("timestamp");
   /**
    * Used by RTSP to carry stream transport parameters; it is created here because HttpHeaderNames
    * has no such constant.
    */
   public static final AsciiString TRANSPORT = AsciiString.cached("transport");
   public static final AsciiString UNSUPPORTED = AsciiString.cached("unsupported");
   public static final AsciiString USER_AGENT = HttpHeaderNames.USER_AGENT;
   public static final AsciiString VARY = HttpHeaderNames.VARY;
   public static final AsciiString VIA = HttpHeaderNames.VIA;
   /**
    * Authentication names, like the other shared ones, come straight from HttpHeaderNames.
    */
   public static final AsciiString WWW_AUTHENTICATE = HttpHeaderNames.WWW_AUTHENTICATE;

   /**
    * Constants only; not instantiable.
    */
   private RtspHeaderNames() {
   }
}
