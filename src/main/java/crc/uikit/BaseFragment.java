/*
 * Gives fragments a shared modal progress dialog, soft-keyboard helpers and a layout listener that
 * tracks whether the keyboard is up. showProgressDialog closes any earlier dialog first, so at
 * most one is held in m_progressDialog, and onPause dismisses and drops it. m_view must be
 * assigned by the subclass before dismissKeyboard or addKeyboardListener run. The listener's
 * callbacks set m_keyboardShown, which showKeyboard reads so that it does not toggle the keyboard
 * away when it is already visible.
 */
package crc.uikit;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseFragment extends Fragment
{
    protected @Nullable ProgressDialog m_progressDialog;
    protected @NotNull View m_view;
    /**
     * Changed only by onKeyboardShown, onKeyboardHidden and dismissKeyboard; it stays false unless
     * addKeyboardListener was called, in which case showKeyboard toggles every time.
     */
    private boolean m_keyboardShown;

    // ------------------------------------------------------------
    // Protected methods
    // ------------------------------------------------------------

    protected void showProgressDialog()
    {
        showProgressDialog(getString(R.string.loading_dialog_message));
    }

    protected void showProgressDialog(@NotNull final String message)
    {
        // Dismiss the previous dialog first, otherwise it would stay on screen with no reference
        // left to close it.
        closeProgressDialog();

        m_progressDialog = new ProgressDialog(getActivity());
        m_progressDialog.setIndeterminate(true);
        // Not cancelable, so the back key cannot remove it; only closeProgressDialog or onPause
        // does.
        m_progressDialog.setCancelable(false);
        m_progressDialog.setMessage(message);
        m_progressDialog.show();
    }

    protected void closeProgressDialog()
    {
        if (m_progressDialog != null && m_progressDialog.isShowing()) {
            m_progressDialog.dismiss();
        }
        m_progressDialog = null;
    }

    // ------------------------------------------------------------
    // Fragment override
    // ------------------------------------------------------------

    @Override
    public void onPause()
    {
        super.onPause();

        // The dialog is dropped on pause, so a later closeProgressDialog call finds null and does
        // nothing.
        if (m_progressDialog != null && m_progressDialog.isShowing()) {
            m_progressDialog.dismiss();
        }
        m_progressDialog = null;
    }


    protected void showKeyboard(@NotNull final EditText editText) {
        if (!m_keyboardShown) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the current state, which is why the m_keyboardShown guard is
            // needed: toggling while the keyboard is shown would hide it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        editText.requestFocus();
    }

    protected void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses m_view's window token, so m_view must already be set.
        imm.hideSoftInputFromWindow(m_view.getWindowToken(), 0);
        m_keyboardShown = false;
    }

    protected void addKeyboardListener()
    {
        if (m_view != null) {
            m_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int heightDiff = m_view.getRootView().getHeight() - m_view.getHeight();
                    // Compares root view height with this view's height, e.g. root 1920 and view
                    // 1200 gives 720, which reports shown; a difference of 100 or less reports
                    // hidden.
                    if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                        onKeyboardShown();
                    } else {
                        onKeyboardHidden();
                    }
                }
            });
        }
    }

    /**
     * Overrides must call super, or m_keyboardShown stops following the layout checks.
     */
    protected void onKeyboardShown() {
        m_keyboardShown = true;
    }

    protected void onKeyboardHidden() {
        m_keyboardShown = false;
    }
}
