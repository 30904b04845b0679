/*
 * Two callbacks report short and long taps, each with its adapter position.
 */
package itemclick;

/** Taps on the items of a list; T is what was tapped. */
public interface OnItemClickListener<T> {

    void onItemClick(T view, int position);

    void onItemLongClick(T view, int position);
}
