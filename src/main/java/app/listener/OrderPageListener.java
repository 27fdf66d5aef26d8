package app.listener;

/**
 * Taps on an order row: isLoadMore is true for the load-more row under a group, false for the
 * order row itself.
 */
public interface OrderPageListener {

    /**
     * groupPosition and childPosition are the expandable list's group and row indices.
     */
    void layoutOnClick(Boolean isLoadMore, int groupPosition, int childPosition);
}
