package unnamed;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Stand-in for netty's io.netty.util.internal.InternalThreadLocalMap as TypeMatcher uses it: the per-thread
 * matcher caches (netty's own hold netty's matcher type, not TypeMatcher).
 */
public final class LocalCache {
    private static final ThreadLocal<LocalCache> CACHES = ThreadLocal.withInitial(LocalCache::new);

    private final Map<Class, TypeMatcher> matchers = new IdentityHashMap<>();
    private final Map<Class, Map<String, TypeMatcher>> typeParameters = new IdentityHashMap<>();

    public static LocalCache get() {
        return CACHES.get();
    }

    public Map<Class, TypeMatcher> matcherCache() {
        return matchers;
    }

    public Map<Class, Map<String, TypeMatcher>> typeParameterCache() {
        return typeParameters;
    }
}
