package unnamed;

/** Raised inside the usage engine when it is cancelled or a component cannot start. */
public class EngineException extends Exception {

    public EngineException(String message) {
        super(message);
    }
}
