package unnamed;

/**
 * Header name constants.
 */
public final class SipHeaderNames {
   /**
    * Constants taken from CommonHeaderNames are the same instances, so both classes give identical
    * names.
    */
   public static final HeaderName WHILE_HEADER = CommonHeaderNames.WHILE_HEADER;
   public static final HeaderName TRANSIENT_HEADER = CommonHeaderNames.TRANSIENT_HEADER;
   public static final HeaderName VOLATILE_HEADER = CommonHeaderNames.VOLATILE_HEADER;
   /**
    * Names created here are all lowercase.
    */
   public static final HeaderName ALLOW = HeaderName.of("allow");
   public static final HeaderName STATIC_HEADER = CommonHeaderNames.STATIC_HEADER;
   public static final HeaderName BANDWIDTH = HeaderName.of("bandwidth");
   public static final HeaderName BLOCKSIZE = HeaderName.of("blocksize");
   public static final HeaderName BOOLEAN_HEADER = CommonHeaderNames.BOOLEAN_HEADER;
   public static final HeaderName CONFERENCE = HeaderName.of("conference");
   public static final HeaderName DEFAULT_HEADER = CommonHeaderNames.DEFAULT_HEADER;
   public static final HeaderName FINALLY_HEADER = CommonHeaderNames.FINALLY_HEADER;
   public static final HeaderName DOUBLE_HEADER = CommonHeaderNames.DOUBLE_HEADER;
   public static final HeaderName IMPORT_HEADER = CommonHeaderNames.IMPORT_HEADER;
   public static final HeaderName THROW_HEADER = CommonHeaderNames.THROW_HEADER;
   public static final HeaderName PRIVATE_HEADER = CommonHeaderNames.PRIVATE_HEADER;
   public static final HeaderName IMPLEMENTS_HEADER = CommonHeaderNames.IMPLEMENTS_HEADER;
   public static final HeaderName CSEQ = HeaderName.of("cseq");
   public static final HeaderName PACKAGE_HEADER = CommonHeaderNames.PACKAGE_HEADER;
   public static final HeaderName BYTE_HEADER = CommonHeaderNames.BYTE_HEADER;
   public static final HeaderName SHORT_HEADER = CommonHeaderNames.SHORT_HEADER;
   public static final HeaderName TRUE_HEADER = CommonHeaderNames.TRUE_HEADER;
   public static final HeaderName CLASS_HEADER = CommonHeaderNames.CLASS_HEADER;
   public static final HeaderName CHAR_HEADER = CommonHeaderNames.CHAR_HEADER;
   public static final HeaderName KEYMGMT = HeaderName.of("keymgmt");
   public static final HeaderName FOR_HEADER = CommonHeaderNames.FOR_HEADER;
   public static final HeaderName FLOAT_HEADER = CommonHeaderNames.FLOAT_HEADER;
   public static final HeaderName PROXY_REQUIRE = HeaderName.of("proxy-require");
   public static final HeaderName PUBLIC = HeaderName.of("public");
   public static final HeaderName ELSE_HEADER = CommonHeaderNames.ELSE_HEADER;
   public static final HeaderName SUPER_HEADER = CommonHeaderNames.SUPER_HEADER;
   public static final HeaderName REQUIRE = HeaderName.of("require");
   public static final HeaderName FINAL_HEADER = CommonHeaderNames.FINAL_HEADER;
   public static final HeaderName RTP_INFO = HeaderName.of("rtp-info");
   public static final HeaderName SCALE = HeaderName.of("scale");
   public static final HeaderName SESSION = HeaderName.of("session");
   public static final HeaderName CONST_HEADER = CommonHeaderNames.CONST_HEADER;
   public static final HeaderName SPEED = HeaderName.of("speed");
   public static final HeaderName TIMESTAMP = HeaderName.of("timestamp");
   public static final HeaderName TRANSPORT = HeaderName.of("transport");
   public static final HeaderName UNSUPPORTED = HeaderName.of("unsupported");
   public static final HeaderName VOID_HEADER = CommonHeaderNames.VOID_HEADER;
   public static final HeaderName NULL_HEADER = CommonHeaderNames.NULL_HEADER;
   public static final HeaderName IF_HEADER = CommonHeaderNames.IF_HEADER;
   public static final HeaderName LONG_HEADER = CommonHeaderNames.LONG_HEADER;

   /**
    * Constants only; not instantiable.
    */
   private SipHeaderNames() {
   }
}
