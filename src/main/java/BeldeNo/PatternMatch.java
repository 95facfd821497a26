package BeldeNo;

public class PatternMatch {

  /** True when the whole text matches the pattern, where '*' stands for any run and '?' for one character. */
  public static boolean matches(String text, String pattern) {
    int t = 0, p = 0, star = -1, mark = 0;
    while (t < text.length()) {
      if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == text.charAt(t))) {
        t++;
        p++;
      } else if (p < pattern.length() && pattern.charAt(p) == '*') {
        // Remembers the last star and where its run began. A later mismatch retries with that run
        // one character longer.
        star = p++;
        mark = t;
      } else if (star != -1) {
        p = star + 1;
        t = ++mark;
      } else {
        return false;
      }
    }
    // Trailing stars match the empty rest, so "ab" matches "ab**".
    while (p < pattern.length() && pattern.charAt(p) == '*')
      p++;
    return p == pattern.length();
  }
}
