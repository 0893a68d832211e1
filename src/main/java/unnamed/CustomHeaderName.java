/*
 * Final header name that hands its text to HeaderNameBase unchanged.
 */
package unnamed;

public final class CustomHeaderName extends HeaderNameBase {
   public CustomHeaderName(String name) {
      super(name);
   }
}
