/*
 * Plain JUnit tests of the interceptor pipeline. InterceptorChains.create builds a chain from
 * InterceptorDefinitions, and each step changes its input and calls chain.proceed to hand it on.
 * The tests cover branch dispatch, retrying a step until the steps after it succeed, and running
 * the steps after a parallel step once per list element. The helper interceptors change or record
 * strings, so each path shows in the result or in the shared seen list.
 */
package sdk.core.lib.common.util.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import sdk.core.lib.common.util.pipeline.exception.CompositeException;
import sdk.core.lib.common.util.pipeline.listener.TaskListener;

public class InterceptorChainsTest {

    /**
     * Synchronized since ParallelInterceptor may run Check on several threads at once; shared by
     * all tests, so the tests that read it clear it first.
     */
    private static final List<String> seen = Collections.synchronizedList(new ArrayList<>());

    static class Upper extends Interceptor<String, String> {
        @Override
        public Object intercept(InterceptorChain<String> chain, String input) throws Throwable {
            return chain.proceed(input.toUpperCase());
        }
    }

    static class Mark extends Interceptor<String, String> {
        @Override
        public Object intercept(InterceptorChain<String> chain, String input) throws Throwable {
            return chain.proceed(input + "!");
        }
    }

    /** Fails on inputs holding "bad". */
    static class Check extends Interceptor<String, String> {
        @Override
        public Object intercept(InterceptorChain<String> chain, String input) throws Throwable {
            seen.add(input);
            if (input.contains("bad")) {
                throw new IllegalStateException(input);
            }
            return chain.proceed(input);
        }
    }

    /**
     * Picks the branch named by the input's first letter; an empty input would throw from
     * substring.
     */
    static class ByFirstLetter extends BranchDispatcher<String, String> {
        @Override
        protected String selectBranch(InterceptorChain<String> outputChain, String input) {
            return input.substring(0, 1);
        }
    }

    /** Tries "bad1", "bad2", then the input itself. */
    static class Retry extends RetryInterceptor<String, String> {
        private int attempt;

        @Override
        protected String getInput() {
            // The counter rises before the comparison: attempts 1 and 2 give bad1 and bad2, and
            // attempt 3 gives getCurrentInput, which is the input the chain passed to this step.
            return ++attempt < 3 ? "bad" + attempt : getCurrentInput();
        }

        @Override
        protected boolean shouldRetry(Throwable e) {
            // Retries while attempt is below 3: after bad1 fails attempt is 1 and after bad2 it is
            // 2, while a failure of the third attempt would not be retried.
            return attempt < 3;
        }
    }

    /**
     * Builds a definition for one interceptor class, setting args only when some are given.
     */
    private static InterceptorDefinition step(Class<? extends Interceptor> clazz, Object... args) {
        InterceptorDefinition.Builder builder = InterceptorDefinition.Builder.newBuilder().interceptorClass(clazz);
        if (args.length > 0) {
            builder.args(args);
        }
        return builder.build();
    }

    @Test
    public void branchPassesThroughOnlyWhenItEndsSo() throws Exception {
        BranchInterceptor.Builder branches = new BranchInterceptor.Builder();
        // Branch a ends with PassThroughInterceptor, so its result goes on to Mark after the
        // branch, while branch b's result is returned without Mark.
        branches.branch("a").addInterceptor(step(Upper.class)).addInterceptor(step(PassThroughInterceptor.class));
        branches.branch("b").addInterceptor(step(Upper.class));
        InterceptorChain<String> chain = InterceptorChains.create(
                Arrays.asList(branches.interceptor(ByFirstLetter.class), step(Mark.class)), null);

        assertEquals("ABC!", chain.proceed("abc"));
        assertEquals("BCD", chain.proceed("bcd"));
        // There is no branch c; the chain wraps the IllegalArgumentException, which becomes the
        // cause of what proceed throws.
        try {
            chain.proceed("cde");
            fail("no branch c");
        } catch (Exception expected) {
            assertTrue(expected.getCause() instanceof IllegalArgumentException);
        }
    }

    @Test
    public void retryProceedsAgainUntilTheStepsAfterItSucceed() throws Exception {
        seen.clear();
        final List<String> events = new ArrayList<>();
        InterceptorDefinition retry = InterceptorDefinition.Builder.newBuilder().interceptorClass(Retry.class)
                .listener(new TaskListener() {
                    @Override
                    public <T> void onSuccess(InterceptorChain<T> chain, Interceptor interceptor) {
                        events.add("success " + chain.getInterceptor(Retry.class));
                    }

                    @Override
                    public <T> void onFinish(InterceptorChain<T> chain, Interceptor interceptor) {
                        events.add("finish");
                    }
                }).build();

        // Check throws on bad1 and bad2, so Retry proceeds again each time; the third attempt
        // passes ok through, and that becomes the result.
        Object result = InterceptorChains.create(Arrays.asList(retry, step(Check.class)), null).proceed("ok");

        assertEquals("ok", result);
        assertEquals(Arrays.asList("bad1", "bad2", "ok"), seen);
        // Each of the three attempts counts as a success of the Retry step itself, even when Check
        // fails after it, and finish comes once at the end.
        assertEquals(Arrays.asList("success bad1", "success bad2", "success ok", "finish"), events);
    }

    @Test
    public void parallelRunsEveryElementAndGathersTheErrors() throws Exception {
        seen.clear();
        final List<Throwable> notified = Collections.synchronizedList(new ArrayList<>());
        InterceptorDefinition parallel = InterceptorDefinition.Builder.newBuilder()
                .interceptorClass(ParallelInterceptor.class)
                .listener(new TaskListener() {
                    @Override
                    public <T> void onErrorNotified(InterceptorChain<T> chain, Interceptor interceptor, Throwable e) {
                        notified.add(e);
                    }
                }).build();
        // The parallel step feeds each list element separately to Check.
        InterceptorChain<List<String>> chain = InterceptorChains.create(Arrays.asList(parallel, step(Check.class)), null);

        try {
            // Two of the four elements contain bad, so Check fails twice, while the other two
            // still run.
            chain.proceed(Arrays.asList("one", "bad", "two", "bad too"));
            fail("two elements fail");
        } catch (Exception e) {
            // Both failures are gathered into one CompositeException as suppressed throwables, and
            // it becomes the cause of what proceed throws.
            assertTrue(e.getCause() instanceof CompositeException);
            assertEquals(2, e.getCause().getSuppressed().length);
        }
        // All four elements reached Check, and the listener was told about each of the two errors.
        assertEquals(4, seen.size());
        assertEquals(2, notified.size());
        // With no failing elements the outputs come back as a list, compared as sets so their
        // order does not matter.
        Object outputs = InterceptorChains.create(Arrays.asList(parallel, step(Check.class)), null)
                .proceed(Arrays.asList("one", "two"));
        assertEquals(new HashSet<>(Arrays.asList("one", "two")), new HashSet<>((List<?>) outputs));
    }
}
