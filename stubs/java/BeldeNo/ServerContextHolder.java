// Stand-in: gives the hosting server's context. No hosting server runs here, so current() is null.
package BeldeNo;

public class ServerContextHolder {
  public static ServerContext current() {
    return null;
  }
}
