/*
 * Shows one road-weather station as a page in an album: a header with icon, title and temperature,
 * an optional nearby-camera panel whose images are cycled by a timer, a list of data fields ending
 * in a more/less row, a last-updated time and a disclaimer link. onCreate builds the field lists
 * and subscribes to the nearby camera model. onFetchableUpdate then starts one download per
 * current view and records non-current views at once through addImage, which fills
 * m_imageDownloads. cycleImage steps through that list on each timer tick, posted back through a
 * Handler. Tapping the camera image fades the header and surrounding panels in or out together.
 */
package crc.carsapp.modules.rwis;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import crc.apikit.CrcLogger;
import crc.apikit.Fetchable;
import crc.carsapp.R;
import crc.carsapp.fragments.AlbumItemFragmentWithAsyncImage;
import crc.carsapp.fragments.AlbumItemFragmentWithCyclingContent;
import crc.carsapp.modules.cameras.models.CameraView;
import crc.carsapp.modules.cameras.models.CameraViewImageDownloadResult;
import crc.carsapp.modules.rwis.models.EssField;
import crc.carsapp.modules.rwis.models.RwisValueConverter;
import crc.carsapp.modules.rwis.models.StationReport;
import crc.carsapp.util.EventReportHTMLHelper;
import crc.carsapp.util.tasks.GetCameraImageAsyncTask;
import crc.uikit.ChangeVisibilityOnCompleteAnimationListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One album page per StationReport; also acts as the listener for the nearby camera model's fetch
 * and as the cycling-content page the album drives.
 */
public class RwisAlbumItemFragment extends AlbumItemFragmentWithAsyncImage
		implements AlbumItemFragmentWithCyclingContent, Fetchable.FetchableListener {
	/**
	 * Tag passed to CrcLogger for every message from this class.
	 */
	private static final String LOG_TAG = "RwisAlbumItemFragment";
	/**
	 * Bundle key written by newInstance and read back in onCreate; the two must match.
	 */
	private static final String RWIS_ALBUM_ITEM_STATION_KEY = "station";

	/**
	 * Assigned in onCreate from the arguments bundle; nearly every method reads it, so none of
	 * them may run before onCreate.
	 */
	@NotNull
	private StationReport m_stationReport;
	/**
	 * Once created, entries are appended by addImage, so list order is arrival order rather than
	 * the order of the camera's views.
	 */
	@Nullable
	private ArrayList<CameraViewImageDownloadResult> m_imageDownloads; // Use null to indicate that we're still awaiting a response from the
																	   // camera model.
	@Nullable
	private Timer m_cycleImageTimer;
	/**
	 * No field appears twice, because fields already in the top list are skipped when the rest are
	 * appended.
	 */
	@Nullable
	private ArrayList<EssField> m_allDataFields; // Top fields first, followed by the remaining data fields.
	/**
	 * Only names that the station can resolve to an EssField end up here; unmatched names are
	 * dropped.
	 */
	@Nullable
	private ArrayList<EssField> m_topFields;
	/**
	 * Chooses which list the adapter shows; it is flipped by tapping the last row and is reapplied
	 * whenever the view is rebuilt.
	 */
	private boolean m_showTopFieldsOnly;
	@Nullable
	private RwisDataFieldAdapter m_dataFieldAdapter;

	/**
	 * Kept below the number of downloads by the wrap-around in cycleImage and the reset in
	 * onCreateView, so it can be used directly as a list index.
	 */
	private int m_currentImageIndex; // Index of current image
	/**
	 * Updated by setCompleteViewVisible and reapplied in onCreateView, so a rebuilt view keeps the
	 * hidden or shown state.
	 */
	private boolean m_isHeaderVisible = true;

	/**
	 * Passes the station through the arguments bundle as a Parcelable and retains the instance, so
	 * the downloads, timer and toggle state survive a configuration change with the fragment.
	 */
	public static RwisAlbumItemFragment newInstance(@NotNull StationReport stationReport) {
		RwisAlbumItemFragment itemFragment = new RwisAlbumItemFragment();
		itemFragment.setRetainInstance(true);

		Bundle bundle = new Bundle(1);
		bundle.putParcelable(RWIS_ALBUM_ITEM_STATION_KEY, stationReport);
		itemFragment.setArguments(bundle);
		return itemFragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() is null for a fragment not made by newInstance, and this line would then
		// throw.
		m_stationReport = getArguments().getParcelable(RWIS_ALBUM_ITEM_STATION_KEY);
		
		// Set the flag on whether to show top views or all views
		m_showTopFieldsOnly = true;
		
		// Must run before onCreateView, which builds the list adapter from m_topFields and
		// m_allDataFields.
		buildStationDataFields();

		if (m_stationReport.getNearbyCamera() != null) {
			// Start the image download by subscribing to the station's nearby camera model.
			if (m_imageDownloads == null) {
				// Only subscribes while no download results exist; the answer arrives in
				// onFetchableUpdate or onFetchableFailure on this fragment.
				m_stationReport.getNearbyCamera().updateNonCurrentViews(getActivity(), this);
			}

			// Throws ClassCastException if the host is not an RwisAlbumActivity; only the page the
			// album currently shows starts cycling on its own.
			RwisAlbumActivity parentActivity = (RwisAlbumActivity) getActivity();
			if (this == parentActivity.getCurrentItemFragment()) {
				startCycleTimer();
			}
		}
	}

	@Override
	public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.rwis_album_item, container, false);
		View header = rootView.findViewById(R.id.album_header);
		// Reapplies the header state saved by setCompleteViewVisible.
		header.setVisibility(m_isHeaderVisible ? View.VISIBLE : View.GONE);

		ImageView iconImageView = (ImageView) rootView.findViewById(R.id.header_icon);
		RwisValueConverter valueConverter = new RwisValueConverter();
		
		// Assign correct icon to image view
		int resourceId = valueConverter.iconResourceIdForStation(m_stationReport);
		iconImageView.setImageResource(resourceId);

		// Set background color according to priority
		if (m_stationReport.stationHasAlerts()) {
			// Stations with alerts get the high-impact colors for both the page background and the
			// header.
			rootView.setBackgroundResource(R.color.album_background_high_impact);
			header.setBackgroundResource(R.color.album_header_high_impact_priority);
		}

		TextView titleTextView = (TextView) rootView.findViewById(R.id.album_view_title);
		titleTextView.setText(getTitleText());

		TextView temperatureTextView = (TextView) rootView.findViewById(R.id.temperature_view_title);
		String temperature = m_stationReport.stationTemperature();
		temperatureTextView.setText(temperature);

		// Hide the camera panel if the station has no nearby camera.
		if (m_stationReport.getNearbyCamera() == null) {
			View cameraView = rootView.findViewById(R.id.rwis_album_camera_panel);
			if (cameraView != null) {
				setViewVisible(cameraView, false, false);
			}
		}
		else {
			ImageView cameraImageView = (ImageView) rootView.findViewById(R.id.camera_image_view);

			ImageButton cycleImageButton = (ImageButton) rootView.findViewById(R.id.cycle_image_button);

			int imageDownloadCount = getImageDownloadCount();
			// Clamps the index if downloads shrank or are still null; for example, with no
			// downloads the count is 0 and the index is reset to 0.
			if (m_currentImageIndex >= imageDownloadCount) {
				m_currentImageIndex = 0;
			}

			// The cycle button only makes sense with two or more images; addImage updates this as
			// results arrive.
			cycleImageButton.setVisibility(imageDownloadCount > 1 ? View.VISIBLE : View.GONE);

			cameraImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the image toggles the header and panels with a fade, leaving the
					// camera image itself on screen.
					setCompleteViewVisible(!m_isHeaderVisible, true);
				}
			});

			cycleImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					toggleCycleTimer();
				}
			});
		}

		// Set data field list adapter and events.
		ListView dataFieldsListView = (ListView) rootView.findViewById(R.id.data_fields_list_view);
		// The list passed here only seeds ArrayAdapter; getCount and getItem are overridden to
		// read the list set by setDataFields.
		m_dataFieldAdapter = new RwisDataFieldAdapter(m_topFields);
		
		// Show top fields list or all fields.
		ArrayList<EssField> dataFields;
		
		if (m_showTopFieldsOnly) {
			dataFields = m_topFields;
		}
		else {
			dataFields = m_allDataFields;
		}
		
		// The second argument picks the trailing row's label: "show more" while only top fields
		// are listed.
		m_dataFieldAdapter.setDataFields(dataFields, m_showTopFieldsOnly);
		dataFieldsListView.setAdapter(m_dataFieldAdapter);
		
		// Only toggle more/less data if there is data.
		if(m_stationReport.stationHasData()) {
			dataFieldsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The last position is the extra row added by getCount, so with 3 fields shown
					// the count is 4 and only position 3 toggles the list.
					int lastField = m_dataFieldAdapter.getCount() - 1;
					if (position == lastField) {
						m_showTopFieldsOnly = !m_showTopFieldsOnly;
						ArrayList<EssField> dataFields;
						if (m_showTopFieldsOnly) {
							dataFields = m_topFields;
						} else {
							dataFields = m_allDataFields;
						}
						m_dataFieldAdapter.setDataFields(dataFields, m_showTopFieldsOnly);
						// setDataFields does not notify the list, so the refresh must be requested
						// here.
						m_dataFieldAdapter.notifyDataSetChanged();
					}
				}
			});
		}

		// Last updated timestamp
   		TextView lastUpdatedTextView = (TextView) rootView.findViewById(R.id.last_updated_timestamp_view);
   		
   		if(m_stationReport.stationHasData()) {
			// The timestamp is formatted for the origin time zone named in resources, not the
			// device's zone.
			String originTimezoneAsString = getActivity().getString(R.string.events_origintimezone);
			String lastUpdated = getString(R.string.rwis_last_updated) + " " +
					EventReportHTMLHelper.getStringForDate(m_stationReport.getDataLastUpdatedTimestamp(), originTimezoneAsString);
			lastUpdatedTextView.setText(lastUpdated);
   		}
   		else {
   			lastUpdatedTextView.setText("");
   		}

		// Disclaimer
		TextView disclaimerWebView = (TextView) rootView.findViewById(R.id.disclaimer_webview);
		String url = getActivity().getApplicationContext().getString(R.string.rwis_disclaimerurl);
		// Html.fromHtml turns this into a link span, and LinkMovementMethod makes that span
		// clickable in a TextView.
		String disclaimer = "<a href = \"" + url + "\">Disclaimer</a> ";
		disclaimerWebView.setText(Html.fromHtml(disclaimer));
		disclaimerWebView.setMovementMethod(LinkMovementMethod.getInstance());

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		if (m_stationReport.getNearbyCamera() != null) {
			// cycleImage advances before showing, so each start moves one image forward; with no
			// downloads yet it shows the loading text.
			cycleImage();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (m_cycleImageTimer != null) {
			// Stops the timer thread so no further ticks are posted after the fragment is
			// destroyed.
			m_cycleImageTimer.cancel();
		}
	}

	@Override
	public void onHideInAlbum() {
		super.onHideInAlbum();

		// Shows everything again at once, without animation, so a page scrolled away does not stay
		// in its hidden state.
		setCompleteViewVisible(true, false);
	}

	/**
	 * Builds m_topFields in the order of the station's top field names, then m_allDataFields as
	 * those top fields followed by every other reported field.
	 */
	private void buildStationDataFields() {
		// Build the list of top fields from the station's top field names
		ArrayList<String> topFieldsList = m_stationReport.getTopFields();
		
		m_topFields = new ArrayList<EssField>();
		for (String topFieldName : topFieldsList) {
			// Fields are looked up by name; a name with no matching field is silently skipped.
			EssField topField = m_stationReport.findFieldWithName(topFieldName);
			
			if (topField != null) {
				m_topFields.add(topField);
			}
		}

		// May be null, in which case the full list holds only the top fields.
		ArrayList<EssField> allDataFields = m_stationReport.getStationReportDataList();

		m_allDataFields = new ArrayList<EssField>();
		m_allDataFields.addAll(m_topFields); // Add top fields first
		// Add rest of data fields
		if (allDataFields != null) {
			for (EssField currentField : allDataFields) {
				// contains compares with equals, so a field counts as a top field whenever it
				// equals one already listed.
				if (!m_topFields.contains(currentField)) {
					m_allDataFields.add(currentField);
				}
			}
		}
	}

	@Override
	public void addImage(@Nullable Bitmap bitmap, @NotNull String viewName) {
		// m_imageDownloads is created in onFetchableUpdate before any addImage call; the assert
		// only fires when assertions are enabled.
		assert m_imageDownloads != null;
		m_imageDownloads.add(new CameraViewImageDownloadResult(bitmap, viewName));

		int count = m_imageDownloads.size();
		// The first result is shown without waiting for a tick; cycleImage moves the index from 0
		// to 1, wraps it back to 0 since the count is 1, and so shows entry 0.
		if (count == 1) {
			// Start playing the camera images.
			cycleImage();
		}

		ImageButton cycleImageButton = getCycleImagesButton();
		if (cycleImageButton != null) {
			cycleImageButton.setVisibility(count < 2 ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Uses the timer's nullness as the on/off state, which is why stopCycleTimer resets the field
	 * to null.
	 */
	public void toggleCycleTimer() {
		if (m_cycleImageTimer == null) {
			startCycleTimer();
		}
		else {
			stopCycleTimer();
		}
	}

	@Override
	public void startCycleTimer() {
		if (m_cycleImageTimer == null) {
			Resources resources = getResources();
			// The first tick comes after one full period and then every period, scheduled with
			// fixed delay.
			int durationInMills = resources.getInteger(R.integer.camera_cycle_duration);

			// A Handler made with no arguments is bound to the calling thread's Looper, and ticks
			// run on the Timer's own thread, so each tick is posted back through it to touch
			// views.
			Handler handler = new Handler();

			m_cycleImageTimer = new Timer();
			m_cycleImageTimer.schedule(new CycleImageTimerTask(handler), durationInMills, durationInMills);

			// Change button image
			Drawable startCyclingDrawable = resources.getDrawable(R.drawable.cycle_phase_stop);
			ImageButton cycleImageButton = getCycleImagesButton();
			if (cycleImageButton != null) {
				cycleImageButton.setImageDrawable(startCyclingDrawable);
			}
		}
	}

	@Override
	public void stopCycleTimer() {
		if (m_cycleImageTimer != null) {
			m_cycleImageTimer.cancel();
			// Cleared so that toggleCycleTimer sees cycling as off and can start a new timer
			// later.
			m_cycleImageTimer = null;
		}

		// Change button back to start cycling
		Drawable startCyclingDrawable = getResources().getDrawable(R.drawable.cycle_phase_start);
		ImageButton imageButton = getCycleImagesButton();
		if (imageButton != null) {
			imageButton.setImageDrawable(startCyclingDrawable);
		}
	}

	// Timer task for camera.
	private class CycleImageTimerTask extends TimerTask {
		/**
		 * Handler of the thread that started the timer; run() only posts to it and never calls
		 * cycleImage itself.
		 */
		private final Handler m_handler;

		private CycleImageTimerTask(Handler handler) {
			super();
			m_handler = handler;
		}

		@Override
		public void run() {
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					cycleImage();
				}
			});
		}
	}

	/**
	 * Advances to the next download with wrap-around, for example index 2 with count 3 becomes 3
	 * and then 0, then shows that image or clears the view and updates the placeholder text.
	 */
	public void cycleImage() {
		int count = getImageDownloadCount();
		++m_currentImageIndex;
		if (m_currentImageIndex >= count) {
			m_currentImageIndex = 0;
		}

		// With no downloads the bitmap stays null, which clears whatever image was shown.
		Bitmap bitmap = null;
		TextView titleTextView = getTitleTextView();
		if (m_imageDownloads != null && count > 0) {
			CameraViewImageDownloadResult cameraViewImage = m_imageDownloads.get(m_currentImageIndex);
			bitmap = cameraViewImage.getBitmap();
		}

		ImageView cameraImageView = getCameraImageView();
		if (cameraImageView != null) {
			cameraImageView.setImageBitmap(bitmap);
		}

		if (titleTextView != null) {
			titleTextView.setText(getTitleText());
		}

		// Refreshed after every step, since the current entry's bitmap decides whether the "image
		// unavailable" text shows.
		configureNoImageTextView();
	}

	@Override
	public void onFetchableUpdate(@NotNull Fetchable fetchable, @Nullable Object data) {
		// Only the station's nearby camera is handled; updates from any other Fetchable are
		// ignored.
		if (fetchable == m_stationReport.getNearbyCamera()) {
			// The model has been fetched. Start fetching the images.
			List<CameraView> cameraViews = m_stationReport.getNearbyCamera().getViews();
			m_imageDownloads = new ArrayList<CameraViewImageDownloadResult>(cameraViews.size());

			for (CameraView cameraView : cameraViews) {
				// Current views are downloaded in the background; other views get a null bitmap
				// right away so they still take a slot and show the "image unavailable" text.
				if (cameraView.isCurrent()) {
					String imageURL = cameraView.getUrl();

					// The task gets this fragment and the view name so its result can be paired
					// with the right view.
					new GetCameraImageAsyncTask(this, cameraView.getName()).execute(imageURL);
				}
				else {
					// Add null to indicate that we're not downloading the image.
					addImage(null, cameraView.getName());
				}
			}

			// Done with the model.
			m_stationReport.getNearbyCamera().removeListener(this);
		}
	}

	@Override
	public void onFetchableFailure(@NotNull Fetchable fetchable, int errorCode) {
		// Failure is only logged; m_imageDownloads stays null, so the loading message remains and
		// no images appear.
		CrcLogger.LOG_ERROR(LOG_TAG, "Fetch of camera for station failed. Error code is " + errorCode);
	}

	/* Title Text */
	private String getTitleText() {
		// Title has the form "routeId: name", and cycleImage rebuilds it the same way.
		return m_stationReport.getLocation().getRouteId() + ": " + m_stationReport.getName();
	}

	private TextView getTitleTextView() {
		View v = getView();
		// getView() is null before onCreateView and after the view is destroyed, so callers of
		// these lookups check for null.
		return v != null ? (TextView) v.findViewById(R.id.album_view_title) : null;
	}

	@Nullable
	private ImageView getCameraImageView() {
		View v = getView();
		return v != null ? (ImageView) v.findViewById(R.id.camera_image_view) : null;
	}

	@Nullable
	private ImageButton getCycleImagesButton() {
		View v = getView();
		return v != null ? (ImageButton) v.findViewById(R.id.cycle_image_button) : null;
	}

	/**
	 * With downloads present, shows "image unavailable" only when the current entry has no bitmap;
	 * with none, shows the loading message.
	 */
	private void configureNoImageTextView() {
		View v = getView();
		if (v != null) {
			TextView noImageTextView = (TextView) v.findViewById(R.id.no_image_textview);

			if (getImageDownloadCount() > 0) {
				noImageTextView.setText(R.string.image_unavailable);
				assert m_imageDownloads != null;

				// The index is valid here because cycleImage has just wrapped it against the same
				// count.
				CameraViewImageDownloadResult cameraViewImage = m_imageDownloads.get(m_currentImageIndex);
				Bitmap bitmap = cameraViewImage.getBitmap();

				noImageTextView.setVisibility(bitmap != null ? View.GONE : View.VISIBLE);
			}
			else {
				noImageTextView.setText(R.string.loading_dialog_message);
				noImageTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	private int getImageDownloadCount() {
		// A null list, meaning the camera model has not answered yet, counts as zero images.
		return m_imageDownloads != null ? m_imageDownloads.size() : 0;
	}
	
	/**
	 * Shows one row per field in the current list plus a trailing row, which is either the
	 * more/less toggle or the no-data message.
	 */
	private class RwisDataFieldAdapter extends ArrayAdapter<EssField> {
		@Nullable
		private ArrayList<EssField> m_dataFields;
		private boolean m_showMoreButton; // Replace trailing button with "show more" or "show less"

		public RwisDataFieldAdapter(@Nullable ArrayList<EssField> dataFields) {
			// ArrayAdapter keeps this list, but the overrides below read m_dataFields instead, so
			// later swaps go through setDataFields.
			super(getActivity(), 0, dataFields);
			m_dataFields = dataFields;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.rwis_list_item, null);
			}
			
			// Get data field to display
			EssField dataField = getItem(position);
			
			TextView fieldNameTextView = (TextView) convertView.findViewById(R.id.rwis_station_field_name);
			TextView convertedValueTextView = (TextView) convertView.findViewById(R.id.rwis_station_value);
			ImageView alertIconImageView = (ImageView) convertView.findViewById(R.id.rwis_alert_label);

			// Set proper padding for items if displaying data or noMoreData
			if(m_stationReport.getNearbyCamera() != null) {
				alertIconImageView.setPadding(convertDPtoPX(4), convertDPtoPX(4), convertDPtoPX(4), convertDPtoPX(4));
				fieldNameTextView.setPadding(convertDPtoPX(4), convertDPtoPX(8), convertDPtoPX(4), convertDPtoPX(8));
				convertedValueTextView.setPadding(convertDPtoPX(0), convertDPtoPX(8), convertDPtoPX(4), convertDPtoPX(8));
			}
			else {
				alertIconImageView.setPadding(convertDPtoPX(44), convertDPtoPX(4), convertDPtoPX(4), convertDPtoPX(4));
				fieldNameTextView.setPadding(convertDPtoPX(dataField != null
						&& m_stationReport.isFieldPartOfAlert(dataField) ? 4 : 44), convertDPtoPX(8), convertDPtoPX(4), convertDPtoPX(8));
				convertedValueTextView.setPadding(convertDPtoPX(0), convertDPtoPX(8), convertDPtoPX(44), convertDPtoPX(8));
			}

			if (dataField != null) {
				fieldNameTextView.setText(dataField.getDisplayName());
				// Rows are recycled, so the color is reset in case this view last showed the blue
				// more/less row.
				fieldNameTextView.setTextColor(getResources().getColor(R.color.black)); // Reset color
				convertedValueTextView.setText(dataField.getConvertedDisplayValue());

				// Alert fields get the icon and bold text; the else branch undoes both, since a
				// recycled row may still carry them.
				if (m_stationReport.isFieldPartOfAlert(dataField)) {
					// Add icon and make strings bold.
					alertIconImageView.setImageResource(R.drawable.rwis_alert);
					alertIconImageView.setVisibility(View.VISIBLE);
					fieldNameTextView.setTypeface(Typeface.DEFAULT_BOLD);
					convertedValueTextView.setTypeface(Typeface.DEFAULT_BOLD);

					CrcLogger.LOG_INFO(LOG_TAG, "Setting alert icon for field " + dataField.getName());
				} else {
					// Remove icon and set to normal strings
					alertIconImageView.setVisibility(View.GONE);
					fieldNameTextView.setTypeface(Typeface.DEFAULT);
					convertedValueTextView.setTypeface(Typeface.DEFAULT);
				}
			}
			else if(m_stationReport.stationHasData()) { // No data field to display - show more/less data button
				// The label follows m_showMoreButton, which is set from the top-only flag in
				// setDataFields.
				fieldNameTextView.setText(
						m_showMoreButton ? getString(R.string.rwis_show_more_data) : getString(R.string.rwis_show_less_data));
				fieldNameTextView.setTextColor(getResources().getColor(R.color.blue));
				convertedValueTextView.setText("");
				fieldNameTextView.setTypeface(Typeface.DEFAULT);
				convertedValueTextView.setTypeface(Typeface.DEFAULT);
				alertIconImageView.setVisibility(View.GONE);
			}
			/* station does NOT have data */
			else if (!m_stationReport.stationHasData()) {
				// When the station has no data the trailing row shows the no-data message, and no
				// click listener was installed to toggle it.
				fieldNameTextView.setText(getString(R.string.rwis_no_data_available));
				fieldNameTextView.setTextColor(getResources().getColor(R.color.black));
				convertedValueTextView.setText("");
				fieldNameTextView.setTypeface(Typeface.DEFAULT);
			}
			
			return convertView;
		}
		
		@Override
		public int getCount() {
			int count = 0;
			if (m_dataFields != null) {
				count = m_dataFields.size();
			}
			// Use last position to show 'more' or other stuff
			++count;

			return count;
		}

		@Override
		public EssField getItem(int position) {
			EssField dataField = null;
			// Positions at or beyond the list size, in practice the trailing row, return null.
			if (m_dataFields != null && position < m_dataFields.size()) {
				dataField = m_dataFields.get(position);
			}
			return dataField;
		}

		/**
		 * Does not notify the list view; callers must call notifyDataSetChanged or set the adapter
		 * afterwards.
		 */
		public void setDataFields(@Nullable ArrayList<EssField> dataFields, boolean topFieldsOnly) {
			m_dataFields = dataFields;
			m_showMoreButton = topFieldsOnly;
		}
		
		/* Convert from dp to px */
		private int convertDPtoPX(int dp_padding) {
			final float scale = getResources().getDisplayMetrics().density;
			// Adds 0.5 before truncating to round to the nearest pixel; at density 2.0, 4dp gives
			// 8.5 and becomes 8.
			return (int) (dp_padding * scale + 0.5f);
		}
	}

	private void setCompleteViewVisible(boolean visible, boolean animated) {
		// The state is stored first, so onCreateView can reapply it even when no view exists yet.
		m_isHeaderVisible = visible;

		View v = getView();
		if (v != null) {
			View header = v.findViewById(R.id.album_header);
			if (header != null) {
				setViewVisible(header, visible, animated);
			}

			View temperatureView = v.findViewById(R.id.temperature_view_title);
			if (temperatureView != null) {
				setViewVisible(temperatureView, visible, animated);
			}

			View leftPanelView = v.findViewById(R.id.rwis_album_left_panel);
			if (leftPanelView != null) {
				setViewVisible(leftPanelView, visible, animated);
			}

			View listView = v.findViewById(R.id.data_fields_list_view);
			if (listView != null) {
				setViewVisible(listView, visible, animated);
			}

			View disclaimerView = v.findViewById(R.id.disclaimer_webview);
			if (disclaimerView != null) {
				setViewVisible(disclaimerView, visible, animated);
			}

			View lastUpdatedView = v.findViewById(R.id.last_updated_timestamp_view);
			if (lastUpdatedView != null) {
				setViewVisible(lastUpdatedView, visible, animated);
			}

			View albumFooterView = v.findViewById(R.id.album_footer);
			if (albumFooterView != null) {
				setViewVisible(albumFooterView, visible, animated);
			}
		}
	}

	/**
	 * When showing, the view is made visible before the fade-in so the animation can be seen; when
	 * hiding, ChangeVisibilityOnCompleteAnimationListener applies GONE only after the fade-out
	 * runs.
	 */
	private void setViewVisible(View view, boolean visible, boolean animated) {
		int visibility = visible ? View.VISIBLE : View.GONE;

		if (animated) {
			int animationResource = visible ? R.anim.fade_in : R.anim.fade_out;
			Animation animation = AnimationUtils.loadAnimation(getActivity(), animationResource);

			if (visible) {
				view.setVisibility(visibility);
			}
			else {
				animation.setAnimationListener(new ChangeVisibilityOnCompleteAnimationListener(view, visibility));
			}

			view.startAnimation(animation);
		}
		else {
			view.setVisibility(visibility);
		}
	}
}
