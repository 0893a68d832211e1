package unnamed;

import io.netty.handler.codec.http.HttpHeaderNames;

/**
 * Stand-in for netty's io.netty.handler.codec.http.HttpHeaderNames under the field names SipHeaderNames
 * reads; each field is netty's own header name.
 */
public final class CommonHeaderNames {
    public static final HeaderName WHILE_HEADER = new HeaderName(HttpHeaderNames.ACCEPT);
    public static final HeaderName TRANSIENT_HEADER = new HeaderName(HttpHeaderNames.ACCEPT_ENCODING);
    public static final HeaderName VOLATILE_HEADER = new HeaderName(HttpHeaderNames.ACCEPT_LANGUAGE);
    public static final HeaderName STATIC_HEADER = new HeaderName(HttpHeaderNames.AUTHORIZATION);
    public static final HeaderName BOOLEAN_HEADER = new HeaderName(HttpHeaderNames.CACHE_CONTROL);
    public static final HeaderName DEFAULT_HEADER = new HeaderName(HttpHeaderNames.CONNECTION);
    public static final HeaderName FINALLY_HEADER = new HeaderName(HttpHeaderNames.CONTENT_BASE);
    public static final HeaderName DOUBLE_HEADER = new HeaderName(HttpHeaderNames.CONTENT_ENCODING);
    public static final HeaderName IMPORT_HEADER = new HeaderName(HttpHeaderNames.CONTENT_LANGUAGE);
    public static final HeaderName THROW_HEADER = new HeaderName(HttpHeaderNames.CONTENT_LENGTH);
    public static final HeaderName PRIVATE_HEADER = new HeaderName(HttpHeaderNames.CONTENT_LOCATION);
    public static final HeaderName IMPLEMENTS_HEADER = new HeaderName(HttpHeaderNames.CONTENT_TYPE);
    public static final HeaderName PACKAGE_HEADER = new HeaderName(HttpHeaderNames.DATE);
    public static final HeaderName BYTE_HEADER = new HeaderName(HttpHeaderNames.EXPIRES);
    public static final HeaderName SHORT_HEADER = new HeaderName(HttpHeaderNames.FROM);
    public static final HeaderName TRUE_HEADER = new HeaderName(HttpHeaderNames.HOST);
    public static final HeaderName CLASS_HEADER = new HeaderName(HttpHeaderNames.IF_MATCH);
    public static final HeaderName CHAR_HEADER = new HeaderName(HttpHeaderNames.IF_MODIFIED_SINCE);
    public static final HeaderName FOR_HEADER = new HeaderName(HttpHeaderNames.LAST_MODIFIED);
    public static final HeaderName FLOAT_HEADER = new HeaderName(HttpHeaderNames.PROXY_AUTHENTICATE);
    public static final HeaderName ELSE_HEADER = new HeaderName(HttpHeaderNames.RANGE);
    public static final HeaderName SUPER_HEADER = new HeaderName(HttpHeaderNames.REFERER);
    public static final HeaderName FINAL_HEADER = new HeaderName(HttpHeaderNames.RETRY_AFTER);
    public static final HeaderName CONST_HEADER = new HeaderName(HttpHeaderNames.SERVER);
    public static final HeaderName VOID_HEADER = new HeaderName(HttpHeaderNames.USER_AGENT);
    public static final HeaderName NULL_HEADER = new HeaderName(HttpHeaderNames.VARY);
    public static final HeaderName IF_HEADER = new HeaderName(HttpHeaderNames.VIA);
    public static final HeaderName LONG_HEADER = new HeaderName(HttpHeaderNames.WWW_AUTHENTICATE);

    private CommonHeaderNames() {
    }
}
