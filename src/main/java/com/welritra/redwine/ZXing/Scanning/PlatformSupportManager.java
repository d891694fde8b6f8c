package com.welritra.redwine.ZXing.Scanning;

/**
 * Supplies the implementation of a platform-dependent interface. Only the default
 * implementation is known, so build() hands that one out.
 */
public abstract class PlatformSupportManager<T> {

    private final Class<T> managedInterface;
    private final T defaultImplementation;

    protected PlatformSupportManager(Class<T> managedInterface, T defaultImplementation) {
        this.managedInterface = managedInterface;
        this.defaultImplementation = defaultImplementation;
    }

    public final T build() {
        return managedInterface.cast(defaultImplementation);
    }

}
