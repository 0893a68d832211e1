/*
 * Builds reusable instance tests for a class, or for the actual type argument a subclass binds to
 * a generic parameter. forClass returns a matcher that calls isInstance, or one that accepts
 * anything for Object, and stores it in a map obtained from LocalCache.get(). forTypeParameter
 * resolves the generic argument by reflection through resolveRawType and then reuses forClass. It
 * caches the result per runtime class and parameter name.
 */
package unnamed;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

public abstract class TypeMatcher {

    /**
     * Accepts every value, null included, whereas the class matchers built below reject null
     * because isInstance(null) is false.
     */
    private static final TypeMatcher ANY = new TypeMatcher() {
        @Override
        public boolean matches(Object object) {
            return true;
        }
    };

    public abstract boolean matches(Object object);

    public static TypeMatcher forClass(final Class<?> clazz) {
        final Map<Class, TypeMatcher> matchers = LocalCache.get().matcherCache();
        TypeMatcher typeMatcher = matchers.get(clazz);
        if (typeMatcher == null) {
            if (clazz == Object.class) {
                typeMatcher = ANY;
            } else {
                typeMatcher = new TypeMatcher() {
                    @Override
                    public boolean matches(Object object) {
                        return clazz.isInstance(object);
                    }
                };
            }

            matchers.put(clazz, typeMatcher);
        }
        return typeMatcher;
    }

    /**
     * The cache key is the object's runtime class plus the name s; T is not part of the key. A
     * failed resolution throws IllegalStateException, and nothing is cached for that name.
     */
    public static TypeMatcher forTypeParameter(final Object object, Class<?> T, String s) {
        final Map<Class, Map<String, TypeMatcher>> matchers = LocalCache.get().typeParameterCache();
        final Class<?> clazz = object.getClass();
        Map<String, TypeMatcher> typeMatchers = matchers.get(clazz);
        if (typeMatchers == null) {
            typeMatchers = new HashMap<>();
            matchers.put(clazz, typeMatchers);
        }
        TypeMatcher typeMatcher = typeMatchers.get(s);
        if (typeMatcher == null) {
            Class<?> clazz1 = resolveRawType(object, T, s);
            typeMatcher = forClass(clazz1);
            typeMatchers.put(s, typeMatcher);
        }
        return typeMatcher;
    }

    // Walks up to the direct subclass of T and reads the actual argument bound to the type parameter s.
    private static Class<?> resolveRawType(Object object, Class<?> T, String s) {
        Class<?> clazz = object.getClass();
        // Climbs from the runtime class until its superclass is T; if T is not an ancestor, the
        // climb reaches null and resolution fails.
        while (clazz.getSuperclass() != T) {
            clazz = clazz.getSuperclass();
            if (clazz == null) {
                return failResolve(object.getClass(), s);
            }
        }

        int tIndex = -1;
        // The parameter's position in T's declaration selects which actual type argument to read;
        // an unknown name throws.
        TypeVariable<?>[] params = clazz.getSuperclass().getTypeParameters();
        for (int i = 0; i < params.length; i++) {
            if (s.equals(params[i].getName())) {
                tIndex = i;
                break;
            }
        }
        if (tIndex < 0) {
            throw new IllegalStateException("unknown type parameter '" + s + "': " + T);
        }
        Type superClass = clazz.getGenericSuperclass();
        // A raw extends clause supplies no argument, so Object is used.
        if (!(superClass instanceof ParameterizedType)) {
            return Object.class;
        }
        Type argument = ((ParameterizedType) superClass).getActualTypeArguments()[tIndex];
        if (argument instanceof ParameterizedType) {
            argument = ((ParameterizedType) argument).getRawType();
        }
        if (argument instanceof Class<?>) {
            return (Class<?>) argument;
        }
        // For an array argument such as List<String>[], the component's raw type gives the array
        // class, here List[].class.
        if (argument instanceof GenericArrayType) {
            Type component = ((GenericArrayType) argument).getGenericComponentType();
            if (component instanceof ParameterizedType) {
                component = ((ParameterizedType) component).getRawType();
            }
            if (component instanceof Class<?>) {
                return Array.newInstance((Class<?>) component, 0).getClass();
            }
        }

        // Handles a type variable bound further down, for example Baz extends Bar<Integer> where
        // Bar<X> extends T<X>. The argument is X, declared by Bar, so resolution restarts against
        // Bar with the name X and yields Integer.
        if (argument instanceof TypeVariable<?>) {
            TypeVariable<?> t = (TypeVariable<?>) argument;
            if (!(t.getGenericDeclaration() instanceof Class<?>)) {
                return Object.class;
            }

            Class<?> declaration = (Class<?>) t.getGenericDeclaration();
            if (!declaration.isAssignableFrom(object.getClass())) {
                return Object.class;
            }
            return resolveRawType(object, declaration, t.getName());
        }
        return failResolve(object.getClass(), s);
    }

    /**
     * Always throws; the Class return type only lets callers write return failResolve(...).
     */
    private static Class<?> failResolve(Class<?> type, String typeParam) {
        throw new IllegalStateException("cannot determine the type of the type parameter '" + typeParam + "': " + type);
    }
}
