/*
 * Checks that definitions are found by file name ignoring case, and that an unknown name or an
 * unregistered connection gives null rather than an error.
 */
package BeldeNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ServiceDefinitionsTest {

  @Test
  void findsScriptsIgnoringCase() throws Exception {
    assertTrue(ServiceDefinitions.forConnection("servicenow").getDefinition("items.rsd").contains("title=\"Items\""));
    assertTrue(ServiceDefinitions.getDefault().hasDefinition("Sys_Data.rsd"));
    assertNull(ServiceDefinitions.getDefault().getDefinition("nothing.rsd"));
    assertNull(ServiceDefinitions.forConnection("other").getDefinition("items.rsd"));
    assertFalse(ServiceDefinitions.isRegistered("other"));
  }
}
