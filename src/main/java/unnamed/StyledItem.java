package unnamed;

public interface StyledItem extends Builder, ResultHolder {

    StyledItem freeze();

    StyledItem apply(StyleResult style);

    StyledItem build();

    StyledItem withPriority(int priority);

    StyledItem withEnabled(boolean enabled);

    @Override
    StyleResult getResult();

    StyledItem reset();

    StyledItem copy();

    StyledItem withOffset(int offset);

    StyledItem invert();

    StyledItem withData(Object boolTrue);

}
