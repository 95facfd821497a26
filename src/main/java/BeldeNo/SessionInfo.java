package BeldeNo;

/** Identifies the sign-in session of a connection in the SessionStore. */
public class SessionInfo {
}
