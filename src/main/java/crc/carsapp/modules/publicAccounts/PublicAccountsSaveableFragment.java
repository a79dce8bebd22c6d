package crc.carsapp.modules.publicAccounts;

import android.os.Handler;
import android.os.Looper;

import crc.publicaccountskit.PublicAccountsController;
import crc.uikit.DialogMessageData;
import crc.uikit.SaveableFragment;
import crc.uikit.UserMessageDialogFragment;

import org.jetbrains.annotations.Nullable;

/**
 * Base for the edit fragments that save through the controller. Every result closes the progress
 * dialog, and an error message is shown only on failure.
 */
public class PublicAccountsSaveableFragment extends SaveableFragment implements PublicAccountsController.OnPublicAccountActionListener
{
    @Override
    public void onPublicAccountActionComplete(PublicAccountsController.PublicAccountsAction action, final boolean successful, @Nullable final String errorMessage)
    {
        // Dialog work is posted to the UI thread through the main looper, not getActivity(), which
        // is null while the retained fragment is detached, for example during a rotation.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                closeProgressDialog();
                if (!successful)
                {
                    DialogMessageData config = new DialogMessageData();
                    // A fixed text is used when the controller supplies no message.
                    config.setDetailMessage(errorMessage != null ? errorMessage : "Unknown error");

                    UserMessageDialogFragment dialogFragment = UserMessageDialogFragment.newInstance(config);
                    dialogFragment.show(getFragmentManager(), "UserMessageDialogFragment");
                }
            }
        });
    }
}
