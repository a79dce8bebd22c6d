/*
 * Common base for screens that keep the display on according to an app-wide setting, and that show
 * one blocking, indeterminate progress dialog. The dialog is held in a single field: showing a new
 * one first closes the old, and closing clears the field.
 */
package crc.carsapp.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import crc.apikit.CrcLogger;
import crc.carsapp.R;
import crc.carsapp.util.AppModuleConfigurator;

import org.jetbrains.annotations.NotNull;

public class BaseActivity extends FragmentActivity {
    private ProgressDialog m_progressDialog;

    @Override
    protected void onResume() {
        super.onResume();

        // Read on every resume, so the keep-screen-on flag always follows the configurator's
        // current answer.
        if (AppModuleConfigurator.getSharedInstance().stayAwake(this))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CrcLogger.LOG_INFO("BaseActivity", "Acting as a pass through for onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showProgressDialog() {
        showProgressDialog(getString(R.string.loading_dialog_message));
    }

    public void showProgressDialog(@NotNull String message) {
        // Closing first means at most one dialog is ever held, even with repeated calls.
        closeProgressDialog();

        m_progressDialog = new ProgressDialog(this);
        m_progressDialog.setIndeterminate(true);
        // The user cannot dismiss it with Back; it stays until closeProgressDialog is called.
        m_progressDialog.setCancelable(false);
        m_progressDialog.setMessage(message);
        m_progressDialog.show();
    }

    public void closeProgressDialog() {
        if (m_progressDialog != null && m_progressDialog.isShowing())
            m_progressDialog.dismiss();

        // Cleared even when the dialog was not showing, so the next show starts fresh.
        m_progressDialog = null;
    }
}
