/*
 * Declares a BaseProvider that also supplies an ExecutionContext through getContext.
 */
package unnamed;

public interface ContextProvider extends BaseProvider {

    ExecutionContext getContext();

}
