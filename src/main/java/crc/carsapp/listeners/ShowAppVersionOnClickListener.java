/*
 * On a long press, shows a dialog with the installed package's versionName from PackageManager, or
 * "?" if the package lookup fails. Returning true consumes the long click.
 */
package crc.carsapp.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import crc.carsapp.R;

public class ShowAppVersionOnClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View view) {
        Context context = view.getContext();
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.app_version_title);
        // A null listener makes the button just dismiss the dialog.
        alert.setPositiveButton(R.string.app_version_dialog_button_text, null);

        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            String versionName = pm.getPackageInfo(packageName, 0).versionName;
            alert.setMessage(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            alert.setMessage("?");
        }

        alert.show();
        return true;
    }
}
