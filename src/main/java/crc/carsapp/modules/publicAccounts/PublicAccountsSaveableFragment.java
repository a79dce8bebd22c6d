package crc.carsapp.modules.publicAccounts;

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
        // Dialog work is posted to the UI thread. The fragment must still be attached, because
        // getActivity() is used.
        getActivity().runOnUiThread(new Runnable()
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
