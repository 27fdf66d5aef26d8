package lifecycle;

/**
 * The lifecycle steps that BaseActivity and BaseFragment publish.
 */
public enum ActivityEvent {
    CREATE,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY
}
