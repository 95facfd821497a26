/*
 * In this environment isDesktopServer is false; feature id 1 reports supported, while ids 6 and 9
 * do not.
 */
package BeldeNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FeatureFlagsTest {

  @Test
  void withoutHostingServerDesktopOnlyFeaturesAreOff() {
    assertFalse(FeatureFlags.isDesktopServer());
    assertTrue(FeatureFlags.isFeatureSupported(1));
    assertFalse(FeatureFlags.isFeatureSupported(9));
    assertFalse(FeatureFlags.isFeatureSupported(6));
  }
}
