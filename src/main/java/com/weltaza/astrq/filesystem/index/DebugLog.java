package com.weltaza.astrq.filesystem.index;

/**
 * Calls made during indexing are kept but produce no output.
 */
public class DebugLog {

  /**
   * Debug output hook; does nothing.
   * @param message - The message
   */
  public static void debug(String message) {
  }
}
