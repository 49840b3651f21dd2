/*
 * Handles one command of type T; Job keeps one handler per command class.
 */
package com.weltaza.astrq.jobs;

public interface CommandHandler<T extends Command> {
    void handle(T command);
}
