package com.meldelia.levelup.ui.callback;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.meldelia.levelup.core.util.CoreConfig;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

/**
 * A sane base implementation of {@link LevelUpWorkerCallback} that validates, in debug builds,
 * that the CREATOR field and the Parcel constructor are declared.
 *
 * @param <T> the result type this callback will receive, you are responsible for parsing the result
 *        into this type.
 */
public abstract class AbstractParcelableLevelUpWorkerCallback<T extends Parcelable> implements
        LevelUpWorkerCallback<T> {

    /**
     * Create a new {@link AbstractParcelableLevelUpWorkerCallback}.
     */
    protected AbstractParcelableLevelUpWorkerCallback() {
        // Checks the concrete class through getClass(), so a missing CREATOR or Parcel constructor
        // surfaces as soon as any subclass is constructed in a debug build.
        validateCreator();
    }

    /**
     * Create a new {@link AbstractParcelableLevelUpWorkerCallback} for subclasses restored from a
     * parcel.
     *
     * @param marker unused.
     */
    protected AbstractParcelableLevelUpWorkerCallback(final byte marker) {
        validateCreator();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, so a Parcel constructor that relies only on this base class has nothing to
     * read.
     */
    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
    }

    /**
     * Returns a CREATOR that uses reflection to instantiate the given class in
     * {@link Parcelable.Creator#createFromParcel(Parcel)}.
     *
     * @param targetClass the class to instantiate.
     * @param <T> the target class.
     * @return a CREATOR that uses reflection to instantiate this class from a parcel.
     * @throws RuntimeException if the {@link Parcel} constructor is missing, not public, or not
     *         readable.
     */
    @NonNull
    public static <T extends LevelUpWorkerCallback<?>> Creator<T> createCreator(
            @NonNull final Class<T> targetClass) {
        return new ReflectiveCreator<T>(targetClass);
    }

    /**
     * A {@link Parcelable.Creator} that uses reflection to instantiate the given {@link Parcelable}
     * class in {@link Parcelable.Creator#createFromParcel(Parcel)}.
     *
     * @param <T> the class to instantiate.
     */
    private static final class ReflectiveCreator<T extends LevelUpWorkerCallback<?>> implements
            Parcelable.Creator<T> {

        /**
         * The class (type) to instantiate.
         */
        @NonNull
        private final Class<T> targetClass;

        /**
         * The constructor that takes a single parameter of <code>Parcel</code>.
         */
        @NonNull
        private final Constructor<T> parcelConstructor;

        /**
         * Create a new reflective parcelable creator. The T class must declare a
         * <code>public</code> constructor with one parameter of type <code>Parcel</code>.
         *
         * @param clazz the class to instantiate. must match <code>T</code>.
         * @throws RuntimeException if the <code>Parcel</code> constructor is not declared or is
         *         not publicly accessible.
         */
        private ReflectiveCreator(@NonNull final Class<T> clazz) {
            targetClass = clazz;
            try {
                // getDeclaredConstructor only finds constructors declared on this exact class, so
                // an inherited Parcel constructor does not count.
                parcelConstructor = targetClass.getDeclaredConstructor(Parcel.class);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(targetClass.getName()
                        + " must declare a public Parcel constructor.", e);
            }
            // Made accessible before the checks below; non-public constructors are still rejected
            // by the public modifier test.
            parcelConstructor.setAccessible(true);
            if (!Modifier.isPublic(parcelConstructor.getModifiers())) {
                throw new RuntimeException(targetClass.getName()
                        + " must declare a public Parcel constructor.");
            }

            if (!parcelConstructor.isAccessible()) {
                throw new RuntimeException(targetClass.getName()
                        + " must declare an accessible Parcel constructor.");
            }
        }

        @NonNull
        @Override
        public T createFromParcel(@NonNull final Parcel source) {
            return readFromParcel(source);
        }

        @Override
        @NonNull
        @SuppressWarnings("unchecked")
        public T[] newArray(final int size) {
            // The array is created with the runtime class as its element type, which is what makes
            // the unchecked cast hold.
            return (T[]) Array.newInstance(targetClass, size);
        }

        /**
         * Read an instance of <code>T</code> from the given parcel.
         *
         * @param in the parcel to read from.
         * @return an instance of <code>T</code> read from the parcel.
         * @throws RuntimeException if the instance could not be created.
         */
        @NonNull
        private T readFromParcel(@NonNull final Parcel in) {
            try {
                return parcelConstructor.newInstance(in);
            } catch (IllegalAccessException

            | IllegalArgumentException

            | InstantiationException

            | InvocationTargetException e) {

                // Reflection failures, including exceptions thrown inside the constructor, are
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Validates that the class
     * <ul>
     * <li>has a <code>CREATOR</code> that is <code>public static final</code> and not null</li>
     * <li>has a <code>Parcel</code> constructor that is <code>public</code></li>
     * </ul>
     */
    private void validateCreator() {
        // In release builds none of these reflective checks run.
        if (CoreConfig.DEBUG) {
            final Field creatorField;
            try {
                // getDeclaredField on getClass() means each concrete class must declare CREATOR
                // itself; one declared on a superclass does not count.
                creatorField = getClass().getDeclaredField("CREATOR");
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(getClass().getName()
                        + " must declare a public static final CREATOR field.", e);
            }

            @SuppressWarnings("checkstyle:ExplicitInitialization")
            final int flags = creatorField.getModifiers();
            if (!Modifier.isPublic(flags) || !Modifier.isStatic(flags)
                    || !Modifier.isFinal(flags)) {
                throw new RuntimeException(getClass().getName()
                        + " must declare a public static final CREATOR field.");
            }

            try {
                // get(null) is valid here because the field was just confirmed static.
                if (null == creatorField.get(null)) {
                    throw new RuntimeException(getClass().getName()
                            + " CREATOR field must not be null.");
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }

            final Constructor parcelConstructor;
            try {
                // As with CREATOR, the Parcel constructor must be declared on the concrete class
                // itself.
                parcelConstructor = getClass().getDeclaredConstructor(Parcel.class);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(getClass().getName()
                        + " must declare a public Parcel constructor.", e);
            }
            if (!Modifier.isPublic(parcelConstructor.getModifiers())) {
                throw new RuntimeException(getClass().getName()
                        + " must declare a public Parcel constructor.");
            }
        }
    }
}
