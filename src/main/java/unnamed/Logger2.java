package unnamed;

/** The engine's name for the {@link Logger} facade. */
public class Logger2 extends Logger {
}
