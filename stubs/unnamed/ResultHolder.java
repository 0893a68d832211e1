package unnamed;

import io.netty.buffer.ByteBufHolder;

/** Stand-in for netty's io.netty.buffer.ByteBufHolder under the name StyledItem extends: getResult is its content. */
public interface ResultHolder extends ByteBufHolder {
    StyleResult getResult();
}
