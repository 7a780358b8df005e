/*
 * A FragmentPagerAdapter that forwards page count and creation to the callback given to
 * setInterface. The callback also hears of every page instantiateItem returns. getCount reports 0
 * until a callback is set. getItem and instantiateItem both call the callback, so it must be set
 * before the pager asks for pages.
 */
package object.p2pipcam.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pager adapter whose pages come from its owner.
 */
public class LuFragmentPagerAdapter extends FragmentPagerAdapter {

    public interface LuFragmentPagerAdapterCallback {
        Fragment willGetItem(int position);

        /**
         * Told of each page as it is instantiated, including a fragment FragmentPagerAdapter
         * reattaches instead of getting a new one from getItem.
         */
        void willInstantiateItem(Object item, int position);

        int willGetCount();
    }

    private LuFragmentPagerAdapterCallback mInterface;

    public LuFragmentPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    public void setInterface(LuFragmentPagerAdapterCallback callback) {
        mInterface = callback;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mInterface.willGetItem(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // FragmentPagerAdapter may return a fragment the FragmentManager already holds without
        // calling getItem.
        Object item = super.instantiateItem(container, position);
        mInterface.willInstantiateItem(item, position);
        return item;
    }

    @Override
    public int getCount() {
        // With no callback yet, the pager sees an empty adapter.
        return mInterface == null ? 0 : mInterface.willGetCount();
    }
}
