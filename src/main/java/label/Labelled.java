package label;

/**
 * Can provide a label.
 */
public interface Labelled {

	/**
	 * @return a label
	 */
	String getLabel();
}
