/*
 * Groups named int keyword constants in one class that cannot be instantiated; callers read the
 * values statically.
 */
package unnamed;

public final class KeywordTokens {
  public static final int FLOAT_KEYWORD = 4348520;
  public static final int INT_KEYWORD = 3227993;
  public static final int ENUM_KEYWORD = 2511705;
  public static final int ELSE_KEYWORD = 1536581;
  public static final int SUPER_KEYWORD = 3690640;
  /**
   * The values are not distinct: FINAL_KEYWORD and CASE_KEYWORD are both 1, and THIS_KEYWORD and
   * LONG_KEYWORD are both 6, so a value alone cannot tell which constant it came from.
   */
  public static final int DO_KEYWORD = 100000;
  public static final int FINAL_KEYWORD = 1;
  public static final int CATCH_KEYWORD = 9;
  public static final int NEW_KEYWORD = 258;
  public static final int TRY_KEYWORD = 20;
  public static final int CONST_KEYWORD = 23;
  public static final int FALSE_KEYWORD = 0;
  public static final int CASE_KEYWORD = 1;
  public static final int BREAK_KEYWORD = 16;
  public static final int THIS_KEYWORD = 6;
  public static final int VOID_KEYWORD = 50;
  public static final int NULL_KEYWORD = 18002;
  public static final int IF_KEYWORD = 2;
  public static final int LONG_KEYWORD = 6;

  /**
   * A private constructor stops the class from being instantiated.
   */
  private KeywordTokens() {
  }
}
