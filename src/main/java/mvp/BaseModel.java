package mvp;

/**
 * What every model is to its presenter: the part that talks to the server.
 */
public interface BaseModel {
}
