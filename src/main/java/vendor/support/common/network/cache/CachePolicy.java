package vendor.support.common.network.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * How long a client may keep the answer of an API method: the policy and its validity time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CachePolicy {

    int value() default 0;

    /**
     * The time is counted in timeUnit. For example, 30 with the default unit is 30 seconds, and 30
     * with MINUTES is half an hour.
     */
    int validityTime() default 0;

    TimeUnit timeUnit() default TimeUnit.SECONDS;
}
