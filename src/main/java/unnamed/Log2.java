package unnamed;

/** Another name the engine uses for the {@link Logger} facade. */
public class Log2 extends Logger {
}
