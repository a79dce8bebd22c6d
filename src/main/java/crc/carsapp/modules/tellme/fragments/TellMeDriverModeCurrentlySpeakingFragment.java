/*
 * Shows TellMe text in large type during driver mode, with a close button and an optional map
 * button that each finish the hosting activity with a distinct result code. Text passed to setText
 * is stored and pushed to the label whenever a view exists, and again on each resume, so text set
 * before the view is created still appears.
 */
package crc.carsapp.modules.tellme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import crc.carsapp.R;
import crc.carsapp.util.AppModuleConfigurator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Displays a large amount of text for one or more TellMe events.
 */
public class TellMeDriverModeCurrentlySpeakingFragment extends Fragment {

    /**
     * Last text given to setText, kept so onResume can reapply it after the view is rebuilt.
     */
    @Nullable private String m_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps m_text across configuration changes even though the view
        // itself is inflated again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(@NotNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tellme_drivermode_speaking_layout, container, false);
        Button mapButton = (Button) v.findViewById(R.id.tellme_drivermode_map_btn);
        // The map button is made visible only when the configurator allows it; otherwise it keeps
        // whatever visibility the layout gives it.
        if (AppModuleConfigurator.showMapInTellMeDriverMode(getActivity())) {
            mapButton.setVisibility(View.VISIBLE);
            mapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NotNull View v) {
                    // result code: view on map
                    getActivity().setResult(102);
                    getActivity().finish();
                }
            });
        }
        Button closeButton = (Button) v.findViewById(R.id.tellme_drivermode_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NotNull View v) {
                // result code: dismiss driver mode
                getActivity().setResult(101);
                getActivity().finish();
            }
        });

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        setLabelText(m_text);
    }


    /**
     * Sets the text so that it can be displayed in a large format.
     *
     * @param text The text.
     */
    public void setText(@Nullable final String text) {
        m_text = text;
        setLabelText(text);
    }


    /**
     * Sets the label text.
     *
     * @param text The text.
     */
    private void setLabelText(@Nullable final String text) {
        View v = getView();
        // The view is null before onCreateView and after the view is destroyed; the text then
        // waits in m_text until the next onResume.
        if (v != null) {
            TextView textView = (TextView) v.findViewById(R.id.large_text_label);
            if (textView != null) {
                textView.setText(text);
            }
        }
    }
}
