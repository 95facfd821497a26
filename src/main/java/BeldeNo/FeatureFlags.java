/*
 * Answers whether a numbered connector feature is available, where two features depend on whether
 * the process runs under a desktop server, detected from the current server context's
 * SERVER_SOFTWARE variable.
 */
package BeldeNo;

/**
 *  Tells which connector features are available, some of them
 *  depending on whether the connector runs in a desktop server
 *
 */
public class FeatureFlags {
	static boolean isDesktopServer() {
        ServerContext ctx = ServerContextHolder.current();

        // With no current server context the answer is false; otherwise the SERVER_SOFTWARE value
        // must start with a fixed product prefix.
        if (ctx != null && ctx.getEnvironment().getVariable("SERVER_SOFTWARE").startsWith("Contoso Local Edition")) {
            return true;
        }
        return false;
    }

    /**
     * Feature 1 is available only off a desktop server and feature 9 only on one. Features 2 to 5,
     * 7, 8, 10 and 12 are always available, and every other number, including 6 and 11, returns
     * false.
     */
    static boolean isFeatureSupported(int feature) {
        switch(feature) {
          case 1:
            {
                return !isDesktopServer();
            }
          case 2:
            {
                return true;
            }
          case 3:
            {
                return true;
            }
          case 4:
            {
                return true;
            }
          case 5:
            {
                return true;
            }
          case 7:
            {
                return true;
            }
          case 8:
            {
                return true;
            }
          case 9:
            {
                return isDesktopServer();
            }
          case 10:
            {
                return true;
            }
          case 12:
            {
                return true;
            }
          default:
            {
                return false;
            }
        }
        
    }
}
