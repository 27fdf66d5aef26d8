package login;

/**
 * A login screen that another screen may close once the user is signed in (RegistActivity closes
 * LoginActivity after a successful registration).
 */
public interface LoginCloser {

    void close();
}
