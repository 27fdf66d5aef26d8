package mvp;

/**
 * What every presenter is to its screen; a screen receives its presenter through setPresenter.
 */
public interface BasePresenter {
}
