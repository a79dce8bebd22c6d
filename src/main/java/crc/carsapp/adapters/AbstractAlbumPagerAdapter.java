package crc.carsapp.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import crc.carsapp.fragments.AlbumItemFragment;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A base class for all album pager adapters. It does the core work of keeping up with all
 * of the registered fragments.
 */
public abstract class AbstractAlbumPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Keyed by pager position. Entries are dropped in destroyItem when the pager releases a page,
     * so only pages still alive can be found here.
     */
    @NotNull
    protected SparseArray<AlbumItemFragment> m_registeredFragments = new SparseArray<AlbumItemFragment>();
    
    /**
     * Class constructor.
     * 
     * @param fm The fragment manager.
     */
    public AbstractAlbumPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    
    /**
     * Indicate that a fragment is being destroyed.
     * 
     * @see android.support.v4.app.FragmentStatePagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
     * 
     * @param container The parent container.
     * @param position The position.
     * @param object The fragment object being destroyed.
     */
    @Override
    public void destroyItem(@NotNull ViewGroup container, int position, Object object) {
        // After this, getRegisteredFragment returns null for this position until a fragment is
        // stored under it again.
        m_registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Gets the fragment at a particular place in the album.
     * 
     * @param position The position within the album.
     * @return The fragment.
     */
    @Nullable
    public AlbumItemFragment getRegisteredFragment(int position) {
        // Returns null for any position whose page is not currently held.
        return m_registeredFragments.get(position);
    }
    
    /**
     * Gets the fragment iterator.
     * 
     * @return The fragment iterator.
     */
    public FragmentIterator getFragmentIterator() {
        return new FragmentIterator();
    }
    
    /**
     * A fragment iterator that makes it easy to iterate over the fragments in a pager.
     */
    public class FragmentIterator implements Iterator<AlbumItemFragment> {
        private int m_idx;
        /**
         * The size is read once when the iterator is created, so the array must not change while
         * iterating.
         */
        private int m_count = m_registeredFragments.size();
        
        private FragmentIterator() {}
        
        @Override
        public boolean hasNext() {
            return m_idx < m_count;
        }

        @Override
        public AlbumItemFragment next() {
            if (m_idx >= m_count) {
                throw new NoSuchElementException();
            }
            // SparseArray keeps its keys sorted, so fragments come back in ascending position
            // order.
            return m_registeredFragments.valueAt(m_idx++);
        }

        @Override
        public void remove() {
            // Do nothing.
        }
    }
    
}
