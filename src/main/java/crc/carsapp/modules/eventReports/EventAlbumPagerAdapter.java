/*
 * Pages through the reports of an EventReportCollection, one EventAlbumItemFragment per report,
 * and records each instantiated fragment by its page position.
 */
package crc.carsapp.modules.eventReports;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import crc.carsapp.adapters.ModelCollectionAlbumPagerAdapter;
import crc.eventreportskit.collections.EventReportCollection;
import crc.eventreportskit.models.EventReport;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class EventAlbumPagerAdapter extends ModelCollectionAlbumPagerAdapter<EventReport>
{
    public EventAlbumPagerAdapter(@NotNull final FragmentManager fragmentManager, @NotNull final EventReportCollection collection)
    {
        super(fragmentManager, collection);
    }


    @NotNull
    @Override
    public Fragment getItem(int position)
    {
        // The position indexes into the collection's current getAllModels list, so it must be
        // within that list's size.
        final List<EventReport> reports = m_modelCollection.getAllModels();

        return EventAlbumItemFragment.newInstance(reports.get(position));
    }


    @Override
    public Object instantiateItem(@NotNull ViewGroup container, int position)
    {
        // The cast relies on getItem creating EventAlbumItemFragment pages. Recording the fragment
        // lets other code reach the live page for a position.
        final EventAlbumItemFragment fragment = (EventAlbumItemFragment) super.instantiateItem(container, position);

        m_registeredFragments.put(position, fragment);

        return fragment;
    }
}
