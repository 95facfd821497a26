package BeldeNo;

/** Reads the body of a web response as text. */
public class ResponseReader {
  public String readText(WebResponse response) {
    // Returns the body field as it is, with no decoding.
    return response.body;
  }
}
