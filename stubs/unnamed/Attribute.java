package unnamed;

import io.netty.util.ReferenceCounted;

/**
 * Stand-in for netty's io.netty.handler.codec.http.multipart.InterfaceHttpData as AttributeList implements it:
 * getKind is getHttpDataType; compared raw (netty's is Comparable&lt;InterfaceHttpData&gt;).
 */
public interface Attribute extends ReferenceCounted, Comparable {
    String getName();

    AttributeData.Type getKind();
}
