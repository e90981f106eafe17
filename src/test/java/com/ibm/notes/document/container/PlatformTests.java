package com.ibm.notes.document.container;

import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.junit.runner.Runner;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;

import stubs.host.Launcher;

/**
 * Starts the platform as the example host does, with the test fragment, whose application runs
 * the tests in the workbench and reports them to this run.
 */
@RunWith(PlatformTests.class)
public class PlatformTests extends Runner {

	public PlatformTests(Class<?> c) {
	}

	public Description getDescription() {
		return Description.createSuiteDescription(PlatformTests.class);
	}

	public void run(RunNotifier notifier) {
		System.getProperties().put(RunNotifier.class.getName(), notifier);
		try {
			Launcher.launch("com.ibm.notes.document.container.tests");
			if (System.getProperties().get(PlatformTest.class.getName()) == null)
				throw new IllegalStateException("The platform ran no tests");
		} catch (Exception e) {
			notifier.fireTestFailure(new Failure(getDescription(), e));
		}
	}
}
