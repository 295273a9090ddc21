/*
 * Switches Robolectric's test environment so that it installs the manifest's content providers
 * before each test starts the application, and switches it back when the test ends. beforeTest
 * reaches the environment through the sandbox. It keeps the environment in a field because
 * finallyAfterTest gets no sandbox and still has to undo the setting.
 */
package com.dalvono.launcherin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric starting the app as a phone does: the content providers of the manifest are
 * created before the Application's onCreate (plain Robolectric makes them on first use, after
 * it), so LauncherProvider hands itself to LauncherApplication before the application builds its
 * model. The setting is undone after each test, for the tests of other runners in the sandbox.
 */
public class LauncherTestRunner extends RobolectricTestRunner {
    /**
     * Set by beforeTest and read by finallyAfterTest, so it holds the environment of the test that
     * is running.
     */
    private Object mEnvironment;

    public LauncherTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Looks up setInstallContentProviders(boolean) on the environment's own runtime class. Any
     * environment with that public method works, and a missing method throws
     * NoSuchMethodException.
     */
    private static void installContentProviders(Object environment, boolean install) throws Exception {
        environment.getClass().getMethod("setInstallContentProviders", boolean.class)
                .invoke(environment, install);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
            throws Throwable {
        mEnvironment = ((AndroidSandbox) sandbox).getTestEnvironment();
        // Set before super.beforeTest, which sets up the application; set after it, the providers
        // would be created too late.
        installContentProviders(mEnvironment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
        try {
            // The super teardown runs first and the reset runs in finally, so the setting is
            // undone even when teardown throws. A failing reset is rethrown unchecked because this
            // override declares no checked exception.
            super.finallyAfterTest(method);
        } finally {
            try {
                installContentProviders(mEnvironment, false);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
