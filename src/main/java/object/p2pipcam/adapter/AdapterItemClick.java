package object.p2pipcam.adapter;

/**
 * Callback for a tapped item, given its position and its text.
 */
public interface AdapterItemClick {
    void itemClick(int position, String text);
}
