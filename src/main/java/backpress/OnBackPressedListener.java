/*
 * Lets a host activity hand the back key on to the fragment it shows.
 */
package backpress;

/** A fragment that handles the back key; its host hands the key on to it. */
public interface OnBackPressedListener {
    void onBackPressed();
}
