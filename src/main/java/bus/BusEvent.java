package bus;

/**
 * One event on the {@link RxBus}: its tag and the data posted with it.
 */
public class BusEvent<T> {

    /**
     * Public so the bus filter can match on it; data may be null.
     */
    public final String tag;
    private final T data;

    public BusEvent(String tag, T data) {
        this.tag = tag;
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
