/*
 * Wraps the default instrumentation configuration and changes only which classes the sandbox loads
 * itself.
 */
package com.sun;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads classes under com.sun. into its sandbox, since the JDK has classes
 * there; this library's own classes must be, or they would see an Android without its shadows.
 */
public class SdkTestRunner extends RobolectricTestRunner {

    public SdkTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The builder copy exposes the default configuration's fields, which are passed unchanged
        // to an anonymous subclass that overrides shouldAcquire.
        InstrumentationConfiguration.Builder config = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        return new InstrumentationConfiguration(config.classNameTranslations, config.interceptedMethods,
                config.instrumentedPackages, config.instrumentedClasses, config.classesToNotAcquire,
                config.packagesToNotAcquire, config.classesToNotInstrument, config.packagesToNotInstrument,
                config.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                // The runner class itself falls through to the default rule.
                if (name.startsWith("com.sun.") && !name.equals(SdkTestRunner.class.getName())) {
                    // A name is acquired only if the platform loader has no class file for it:
                    // com.sun.util.Tool becomes com/sun/util/Tool.class, which that loader lacks,
                    // so it is loaded in the sandbox.
                    return ClassLoader.getPlatformClassLoader().getResource(name.replace('.', '/') + ".class") == null;
                }
                return super.shouldAcquire(name);
            }
        };
    }
}
