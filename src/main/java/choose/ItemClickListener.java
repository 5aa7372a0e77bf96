/*
 * Callback that receives the adapter position of a tapped list item.
 */
package choose;

public interface ItemClickListener {
    void onItemClick(int position);
}
