package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the app's exceptions. They are unchecked, and Parcelable so that a job's error can travel in a
 * Bundle to the dialog that shows it: a subclass writes its fields in {@link #writeFields} and reads them
 * back in its {@link ExceptionCreator}.
 */
public class AppException extends RuntimeException implements Parcelable {

    private boolean flag;

    public AppException() {
    }

    public AppException(String message) {
        super(message);
    }

    public AppException(Throwable cause) {
        super(cause);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        writeData(dest, flags);
    }

    /** Writes this exception's own fields; the default has none. */
    public void writeData(Parcel dest, int flags) {
        writeFields(dest, flags);
    }

    public void writeFields(Parcel dest, int flags) {
    }

    /**
     * Rebuilds an exception from a Parcel. Without an override it makes one through the no-arg
     * constructor; subclasses override {@link #readFromParcel} (or one of the other names it is read under).
     */
    public static class ExceptionCreator<T> implements Parcelable.Creator<T> {

        private final Class<T> type;

        public ExceptionCreator(Class<T> type) {
            this.type = type;
        }

        @Override
        public final T createFromParcel(Parcel source) {
            return createFromParcel(source, type.getClassLoader());
        }

        protected T createFromParcel(Parcel source, ClassLoader loader) {
            return create(source, loader);
        }

        protected T create(Parcel source, ClassLoader loader) {
            return readException(source, loader);
        }

        protected T readException(Parcel source, ClassLoader loader) {
            return readFromParcel(source, loader);
        }

        protected T readFromParcel(Parcel source, ClassLoader loader) {
            try {
                return type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No way to rebuild " + type.getName(), e);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public T[] newArray(int size) {
            return (T[]) java.lang.reflect.Array.newInstance(type, size);
        }
    }
}
