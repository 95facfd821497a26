package BeldeNo;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/** Reads a part's content as UTF-8 text; content that is not valid UTF-8 cannot be parsed. */
public class ContentParser {
  private final byte[] data;

  public ContentParser(byte[] data) {
    this.data = data;
  }

  public String getText() throws EngineException {
    try {
      // With REPORT, bad bytes throw instead of becoming U+FFFD, so invalid input is rejected
      // rather than altered.
      return StandardCharsets.UTF_8.newDecoder()
          .onMalformedInput(CodingErrorAction.REPORT)
          .onUnmappableCharacter(CodingErrorAction.REPORT)
          .decode(ByteBuffer.wrap(data)).toString();
    } catch (CharacterCodingException e) {
      // Code 1006 marks content that is not valid UTF-8.
      throw new EngineException(1006, "The content is not valid UTF-8 text.");
    }
  }
}
