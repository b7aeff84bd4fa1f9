package t3.common.c.license;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Flags are stored as one dot-joined string in the fixed order sub, nc, poc, proj.
 */
public class ModuleFlags {

  /**
   * Joins the given license flags.
   *
   * @return A dot-joined string of the set flags.
   */
  public static String joinFlags(boolean subscription, boolean nonCommercial,
      boolean proofOfConcept, boolean projectBased) {
    List<String> flags = new ArrayList<>();
    if (subscription) {
      flags.add("sub");
    }
    if (nonCommercial) {
      flags.add("nc");
    }
    if (proofOfConcept) {
      flags.add("poc");
    }
    if (projectBased) {
      flags.add("proj");
    }

    // No flags set gives an empty string, e.g. nc and proj give "nc.proj".
    return StringUtils.join(flags, ".");
  }

  /**
   * Checks if the joined flags start with the "sub" flag
   *
   * @return True if joinedFlags starts with "sub"
   */
  public static boolean isSubscription(String joinedFlags) {
    // Relies on joinFlags always putting "sub" first; a prefix match, so any value starting with
    // "sub" counts.
    return joinedFlags.startsWith("sub");
  }

  /**
   * Checks if joinedFlags has the "nc" flag
   *
   * @return True if "nc" flag is present, false otherwise
   */
  public static boolean isNonCommercial(String joinedFlags) {
    // Splits on a literal dot and matches whole tokens, so "nc" is not found inside a longer
    // token.
    return Arrays.asList(joinedFlags.split(Pattern.quote("."))).contains("nc");
  }

  /**
   * Checks if joinedFlags has the "poc" flag
   *
   * @return True if "poc" flag is present, false otherwise
   */
  public static boolean isProofOfConcept(String joinedFlags) {
    return Arrays.asList(joinedFlags.split(Pattern.quote("."))).contains("poc");
  }

  /**
   * Checks if joinedFlags has the "proj" flag
   *
   * @return True if "proj" flag is present, false otherwise
   */
  public static boolean isProject(String joinedFlags) {
    return Arrays.asList(joinedFlags.split(Pattern.quote("."))).contains("proj");
  }
}
