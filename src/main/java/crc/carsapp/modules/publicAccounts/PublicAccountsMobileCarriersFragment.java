package crc.carsapp.modules.publicAccounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.util.AppModuleConfigurator;
import crc.publicaccountskit.PublicAccountsController;
import crc.publicaccountskit.models.AlertSettings;
import crc.publicaccountskit.models.MobileCarrier;
import crc.uikit.CustomBackButtonFragment;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The fragment that allows the end-user to select a Mobile Carrier for the user's alert settings
 */
public class PublicAccountsMobileCarriersFragment extends CustomBackButtonFragment {
    /**
     * The log tag to disambiguate logged content in Android Studio's logcat.
     */
    private static String LOG_TAG = "PublicAccountMobileCarriersFragment";

    /**
     * A reference to our mobile carriers list view.
     */
    @NotNull
    private ListView m_listView;

    /**
     * A working local copy of the current alert settings.
     */
    @NotNull
    private AlertSettings m_localAlertSettings;

    /**
     * A list of all available Mobile Carriers.
     */
    @NotNull
    private List<MobileCarrier> m_mobileCarriers = new ArrayList<>();

    /**
     * Create a new instance of this fragment with a bundle containing an alert settings.
     *
     * @param alertSettings The AlertSettings object whose mobile carrier is edited in this work flow.
     * @return A new instance of this fragment that is ready to use.
     */
    public static PublicAccountsMobileCarriersFragment newInstance(@NotNull AlertSettings alertSettings) {
        PublicAccountsMobileCarriersFragment fragment = new PublicAccountsMobileCarriersFragment();
        // Retaining the instance keeps the loaded carrier list and the local settings across
        // configuration changes.
        fragment.setRetainInstance(true);

        Bundle bundle = new Bundle(1);
        bundle.putParcelable("alertSettings", alertSettings);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Sets the title and loads the Mobile Carriers from the accounts controller.
     *
     * @param savedInstanceState The Bundle object passed into onCreate by the parent Activity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setTitle(R.string.publicaccounts_my_alerts_title);

        AppModuleConfigurator configurator = AppModuleConfigurator.getSharedInstance();
        PublicAccountsController publicAccountsController = configurator.getPublicAccountsController(getActivity());
        // The adapter below wraps this same list, so a list position is also an index into
        // m_mobileCarriers.
        m_mobileCarriers = publicAccountsController.getMobileCarriers();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        m_view = inflater.inflate(R.layout.public_accounts_mobile_carriers, container, false);

        String headerText = getResources().getString(R.string.publicaccounts_mobile_carriers_header);

        setupFragment(headerText);

        ArrayAdapter<MobileCarrier> arrayAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_checked, m_mobileCarriers);

        m_listView = (ListView) m_view.findViewById(R.id.public_account_mobile_carriers_list_view);
        m_listView.setAdapter(arrayAdapter);

        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CrcLogger.LOG_INFO(LOG_TAG, "User clicked on position " + position);
                // simple_list_item_checked rows are CheckedTextViews, which makes this cast valid
                // for every row.
                CheckedTextView checkedTextView = (CheckedTextView) view;
                checkedTextView.setChecked(!checkedTextView.isChecked());

                MobileCarrier mobileCarrier = m_mobileCarriers.get(position);
                // One tap both records the carrier and immediately returns RESULT_OK to the
                // activity; there is no separate confirm step.
                m_localAlertSettings.setMobileCarrierId(mobileCarrier.getId());

                Intent data = new Intent();
                data.putExtra("alertSettings", m_localAlertSettings);

                PublicAccountsMyAlertsActivity publicAccountsMyAlertsActivity = (PublicAccountsMyAlertsActivity) getActivity();
                publicAccountsMyAlertsActivity.onActivityResult(PublicAccountsMyAlertsActivity.PublicAccountsMyAlertsActivityRequestCode.SELECT_MOBILE_CARRIER.getValue(), Activity.RESULT_OK, data);
            }
        });

        return m_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Single-choice mode makes setItemChecked clear any other checked row.
        m_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // -999 marks "no matching carrier"; the loop condition stops at the first id match.
        int indexOfCarrier = -999;
        // The settings are read here, after the click listener was attached; the listener only
        // reads them at click time.
        m_localAlertSettings = getArguments().getParcelable("alertSettings");
        if (m_localAlertSettings != null) {
            int mobileCarrierId = m_localAlertSettings.getMobileCarrierId();
            for (int i = 0; i < m_mobileCarriers.size() && indexOfCarrier == -999; i++) {
                MobileCarrier mobileCarrier = m_mobileCarriers.get(i);
                if (mobileCarrier.getId() == mobileCarrierId) {
                    indexOfCarrier = i;
                }
            }
        }

        m_listView.setItemChecked(indexOfCarrier, true);
    }

    @Override
    public void goBack() {
        // Back hands over the current local settings, including any carrier already picked, but
        // marks the result RESULT_CANCELED.
        Intent data = new Intent();
        data.putExtra("alertSettings", m_localAlertSettings);

        PublicAccountsMyAlertsActivity publicAccountsMyAlertsActivity = (PublicAccountsMyAlertsActivity) getActivity();
        publicAccountsMyAlertsActivity.onActivityResult(PublicAccountsMyAlertsActivity.PublicAccountsMyAlertsActivityRequestCode.SELECT_MOBILE_CARRIER.getValue(), Activity.RESULT_CANCELED, data);
    }
}
