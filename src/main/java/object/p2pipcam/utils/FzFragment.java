package object.p2pipcam.utils;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's tab pages.
 */
public class FzFragment extends Fragment {
}
