/*
 * Holds a canonical generic Type together with its raw class and a cached hash code. A subclass
 * instance captures the type from its superclass's type argument, while of and from wrap a given
 * Type or Class. Both paths canonicalize through Gson's internal type helpers, so equals, hashCode
 * and toString all see the canonical form.
 */
package app.reflect.typeToken;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    final Type runtimeType;
    final Class<? super T> rawType;
    final int hashCodeValue;

    protected TypeToken() {
        // getClass() returns the runtime subclass, so this works only when called through a
        // subclass such as new TypeToken<List<String>>() {}. That subclass captures List<String>
        // as its type and List as its raw type.
        this.runtimeType = captureSuperType(getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.runtimeType);
        this.hashCodeValue = this.runtimeType.hashCode();
    }

    public static TypeToken<?> of(final Type type) { // NOSONAR
        return new TypeToken<>(type);
    }

    static Type captureSuperType(Class<?> klass) {
        Type superKlass = klass.getGenericSuperclass();
        // A plain Class superclass means the subclass gave no type argument, so there is nothing
        // to capture.
        if (superKlass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        Type typeParam = ((ParameterizedType) superKlass).getActualTypeArguments()[0];
        typeParam = $Gson$Types.canonicalize(typeParam);
        return typeParam;
    }

    public static <T> TypeToken<T> from(Class<T> c) {
        return new TypeToken<>(c);
    }

    public final Class<? super T> getRawType() {
        return rawType;
    }

    public final Type getType() {
        return runtimeType;
    }

    /**
     * Compares the runtime type that this type token represents to that of the
     * specified object.
     *
     * @return {@code true} if the runtime type is the same for both.
     */
    @Override
    public final boolean equals(Object o) {
        return o instanceof TypeToken
                && $Gson$Types.equals(runtimeType, ((TypeToken<?>) o).runtimeType);
    }

    @Override
    public final int hashCode() {
        return hashCodeValue;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(runtimeType);
    }

    TypeToken(Type runtimeType) {
        $Gson$Preconditions.checkNotNull(runtimeType);
        this.runtimeType = $Gson$Types.canonicalize(runtimeType);
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.runtimeType);
        this.hashCodeValue = this.runtimeType.hashCode();
    }
}
