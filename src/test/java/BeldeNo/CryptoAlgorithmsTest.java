/*
 * Checks the name lookups of CryptoAlgorithms; sizes are in bytes, so aes256 gives a 32-byte key
 * and hmac-sha1 gives 20. Unknown names throw an EngineException whose message quotes the name.
 */
package BeldeNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CryptoAlgorithmsTest {

  @Test
  void sizesOfKnownAlgorithms() throws Exception {
    assertEquals(32, CryptoAlgorithms.getKeySize("aes256-ctr"));
    assertEquals(16, CryptoAlgorithms.getBlockSize("aes128-cbc"));
    // The "@openssh.com" suffixed GCM name is recognised as well.
    assertEquals(16, CryptoAlgorithms.getBlockSize("aes256-gcm@openssh.com"));
    // hmac-sha1-96 with true yields 16, while plain hmac-sha1 with false yields 20.
    assertEquals(16, CryptoAlgorithms.getMacLength("hmac-sha1-96", true));
    assertEquals(20, CryptoAlgorithms.getMacLength("hmac-sha1", false));
  }

  @Test
  void unknownNamesThrow() {
    assertEquals("Cipher algorithm \"rot13\" not supported.",
        assertThrows(EngineException.class, () -> CryptoAlgorithms.getKeySize("rot13")).getMessage());
    assertThrows(EngineException.class, () -> CryptoAlgorithms.getBlockSize("rot13"));
    assertEquals("HMAC algorithm \"crc32\" not supported.",
        assertThrows(EngineException.class, () -> CryptoAlgorithms.getMacLength("crc32", false)).getMessage());
  }
}
