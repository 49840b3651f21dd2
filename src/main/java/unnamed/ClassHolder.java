package unnamed;

/**
 * Holds a class of the given base type.
 */
public class ClassHolder<T> {
    protected final Class<? extends T> heldClass;

    public ClassHolder(Class<? extends T> heldClass) {
        this.heldClass = heldClass;
    }
}
