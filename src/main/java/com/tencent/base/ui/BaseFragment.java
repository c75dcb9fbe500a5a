package com.tencent.base.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Base of the app's fragments, which a {@link BaseHostActivity} shows.
 */
public class BaseFragment extends Fragment {

    /**
     * Leaves this fragment: pops it off the back stack, or finishes the activity when it is the
     * one fragment shown.
     */
    public void closeFragment() {
        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Back from this fragment closes it. Subclasses handle back first and call this to leave;
     * the result says whether back was handled.
     */
    public boolean onBackPressed() {
        closeFragment();
        return true;
    }

    /**
     * Runs the action on the UI thread of the activity this fragment is attached to; a detached
     * fragment drops it.
     */
    public void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }
}
