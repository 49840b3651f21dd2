package com.weltaza.astrq.util;

import android.os.Parcel;
import android.os.Parcelable;

/** Parcel helpers shared by the jobs, their arguments and the app's exceptions. */
public final class ParcelUtils {

    private ParcelUtils() {
    }

    /** The loader that finds the app's own Parcelables (job classes, commands, exceptions). */
    public static ClassLoader getClassLoader() {
        return ParcelUtils.class.getClassLoader();
    }

    public static void writeBoolean(Parcel dest, boolean value) {
        dest.writeByte((byte) (value ? 1 : 0));
    }

    public static boolean readBoolean(Parcel source) {
        return source.readByte() != 0;
    }

    /** A Creator that reads with the app's class loader; subclasses read their fields. */
    public abstract static class TypedParcelCreator<T> implements Parcelable.Creator<T> {

        private final Class<T> type;

        protected TypedParcelCreator(Class<T> type) {
            this.type = type;
        }

        @Override
        public T createFromParcel(Parcel source) {
            return createFromParcel(source, getClassLoader());
        }

        protected abstract T createFromParcel(Parcel source, ClassLoader loader);

        @Override
        @SuppressWarnings("unchecked")
        public T[] newArray(int size) {
            return (T[]) java.lang.reflect.Array.newInstance(type, size);
        }
    }

    /** A Parcelable with no fields of its own: its creator makes a new instance. */
    public static class SimpleParcelable implements Parcelable {

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static class SimpleCreator<T> extends TypedParcelCreator<T> {

            private final Class<T> type;

            public SimpleCreator(Class<T> type) {
                super(type);
                this.type = type;
            }

            @Override
            protected T createFromParcel(Parcel source, ClassLoader loader) {
                try {
                    return type.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("No way to make " + type.getName(), e);
                }
            }
        }
    }
}
