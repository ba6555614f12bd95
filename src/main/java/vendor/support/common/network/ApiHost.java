package vendor.support.common.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The hosts of a Retrofit API interface, one per environment; ApiClient reads it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApiHost {

    /**
     * Each URL defaults to empty. Runtime retention is what lets ApiClient read these through
     * reflection.
     */
    String releaseUrl() default "";

    String testUrl() default "";

    String preUrl() default "";

    int signMethod() default 0;

    String dynamicHostKey() default "";
}
