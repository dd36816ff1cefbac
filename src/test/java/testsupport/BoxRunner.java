package testsupport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Runs a test in the app's process as the box starts it: the manifest's content providers are
 * created and registered before the Application's onCreate (androidx.startup's InitializationProvider
 * among them), which Robolectric leaves out unless its test environment is told to install them.
 */
public class BoxRunner extends RobolectricTestRunner {

	public BoxRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
		environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}
}
