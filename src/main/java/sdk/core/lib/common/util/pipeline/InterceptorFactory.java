package sdk.core.lib.common.util.pipeline;

import java.lang.reflect.Constructor;

/**
 * Creates the interceptor of each step when a chain reaches it.
 */
public interface InterceptorFactory {

    <T> T create(Class<T> clazz);

    /**
     * Creates interceptors with their no-argument constructor, also when it is not public.
     */
    class DefaultFactory implements InterceptorFactory {

        @Override
        public <T> T create(Class<T> clazz) {
            try {
                Constructor<T> constructor = clazz.getDeclaredConstructor();
                // Needed for private or package-private constructors; without it newInstance
                // throws IllegalAccessException.
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                // A missing or throwing no-argument constructor becomes an unchecked error when
                // the chain reaches the step.
                throw new IllegalStateException("can not create interceptor " + clazz, e);
            }
        }
    }
}
