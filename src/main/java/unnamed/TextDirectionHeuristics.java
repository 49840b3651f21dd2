/*
 * Decides whether a span of text should be laid out right-to-left. Each public heuristic pairs an
 * optional scan with a fallback. The scan classifies characters through
 * Character.getDirectionality as RTL, LTR or NEUTRAL, and the fallback is used when there is no
 * scan or the scan finds nothing decisive. isRtl validates the range, then either runs the scan or
 * goes straight to the fallback. The fallback is a fixed boolean for the static heuristics and the
 * default locale's layout direction for LOCALE.
 */
package unnamed;

import java.util.Locale;

public final class TextDirectionHeuristics {
  /**
   * LTR and RTL never look at the characters, and the FIRST_STRONG pair follow the first strong
   * character. ANY_STRONG_LTR answers RTL if any RTL character is present, otherwise LTR if any
   * LTR character is, and falls back to false.
   */
  public static final TextDirectionHeuristic
      LTR = new StaticHeuristic(null, false),
      RTL = new StaticHeuristic(null, true),
      FIRST_STRONG_LTR = new StaticHeuristic(FirstStrongScan.INSTANCE, false),
      FIRST_STRONG_RTL = new StaticHeuristic(FirstStrongScan.INSTANCE, true),
      ANY_STRONG_LTR = new StaticHeuristic(DirectionalityScan.STRONG_RTL, false),
      LOCALE = LocaleHeuristic.INSTANCE;

  private interface TextDirectionAlgorithm {
    // Scan results
    int RTL = 0;
    int LTR = 1;
    int NEUTRAL = 2;

    /**
     * Must return one of the three constants above; runAlgorithm treats any other value like
     * NEUTRAL and uses the fallback.
     */
    int scan(CharSequence chars, int offset, int length);
  }
  
  /**
   * Embedding and override directionalities count as strong here, unlike mapFirstStrongCode, which
   * accepts only the plain left-to-right, right-to-left and Arabic classes.
   */
  static int mapScanCode(int direction) {
    switch (direction) {
      case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
      case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
        return TextDirectionAlgorithm.LTR;
      case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
        return TextDirectionAlgorithm.LTR;
      case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
      case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
        return TextDirectionAlgorithm.RTL;
      case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
        return TextDirectionAlgorithm.RTL;
      case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
        return TextDirectionAlgorithm.RTL;
      default:
        return TextDirectionAlgorithm.NEUTRAL;
    }
  }
  
  static int mapFirstStrongCode(int direction) {
    switch (direction) {
      case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
        return TextDirectionAlgorithm.LTR;
      case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
      case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
        return TextDirectionAlgorithm.RTL;
      default:
        return TextDirectionAlgorithm.NEUTRAL;
    }
  }
  
  private static class LocaleHeuristic extends BaseHeuristic {
    static final LocaleHeuristic INSTANCE = new LocaleHeuristic();
    
    LocaleHeuristic() {
      super(null);
    }
    
    @Override
    protected boolean defaultIsRtl() {
      // 1 is the right-to-left layout direction
      if (LayoutDirections.getLayoutDirectionFromLocale(Locale.getDefault()) == 1) {
        return true;
      }
      return false;
    }
  }
  
  private abstract static class BaseHeuristic implements TextDirectionHeuristic {
    private final TextDirectionAlgorithm algorithm;
    
    BaseHeuristic(TextDirectionAlgorithm algorithm) {
      this.algorithm = algorithm;
    }
    
    public boolean isRtl(CharSequence text, int start, int length) {
      // The check is written as text.length() - length < start so that start + length cannot
      // overflow. For example, text length 5 with start 3 and length 3 gives 2 < 3 and throws,
      // while start 2 passes.
      if (text == null ||
          start < 0 ||
          length < 0 ||
          text.length() - length < start) {
        throw new IllegalArgumentException();
      }
      
      if (algorithm == null) {
        return defaultIsRtl();
      }
      return runAlgorithm(text, start, length);
    }
    
    private boolean runAlgorithm(CharSequence text, int start, int length) {
      switch (algorithm.scan(text, start, length)) {
        case TextDirectionAlgorithm.LTR:
          return false;
        case TextDirectionAlgorithm.RTL:
          return true;
        default:
          return defaultIsRtl();
      }
    }
    
    protected abstract boolean defaultIsRtl();
  }
  
  private static class FirstStrongScan implements TextDirectionAlgorithm {
    static final FirstStrongScan INSTANCE = new FirstStrongScan();
    
    public int scan(CharSequence text, int start, int length) {
      // Example: "12 ab" scans the digits and the space as NEUTRAL and stops at 'a', returning
      // LTR. An empty or all-neutral range returns NEUTRAL.
      int sie = start + length;
      int result = TextDirectionAlgorithm.NEUTRAL;
      for (int i = start; i < sie && result == TextDirectionAlgorithm.NEUTRAL; i++) {
        result = mapScanCode(Character.getDirectionality(text.charAt(i)));
      }
      return result;
    }
  }
  
  private static class StaticHeuristic extends BaseHeuristic {
    private final boolean forceRtl;
    
    StaticHeuristic(TextDirectionAlgorithm algorithm, boolean forceRtl) {
      super(algorithm);
      this.forceRtl = forceRtl;
    }
    
    @Override
    protected boolean defaultIsRtl() {
      return forceRtl;
    }
  }
  
  private static class DirectionalityScan implements TextDirectionAlgorithm {
    static final DirectionalityScan STRONG_RTL = new DirectionalityScan(true);
    static final DirectionalityScan STRONG_LTR = new DirectionalityScan(false);
    private final boolean rtlFirst;
    
    private DirectionalityScan(boolean rtlFirst) {
      this.rtlFirst = rtlFirst;
    }
    
    /**
     * Returns the preferred direction at its first occurrence; characters of the other direction
     * only set found. So STRONG_RTL returns LTR after the loop for text with only Latin letters,
     * and NEUTRAL when no strong character appears at all.
     */
    public int scan(CharSequence text, int start, int length) {
      boolean found = false;
      for (int i = start, end = start + length; i < end; i++) {
        switch (mapFirstStrongCode(Character.getDirectionality(text.charAt(i)))) {
          case TextDirectionAlgorithm.LTR:
            if (!rtlFirst) {
              return TextDirectionAlgorithm.LTR;
            }
            found = true;
            break;
          case TextDirectionAlgorithm.RTL:
            if (rtlFirst) {
              return TextDirectionAlgorithm.RTL;
            }
            found = true;
            break;
          default:
            break;
        }
      }
      if (!found) {
        return TextDirectionAlgorithm.NEUTRAL;
      }
      return rtlFirst
          ? TextDirectionAlgorithm.LTR
          : TextDirectionAlgorithm.RTL;
    }
  }
}
