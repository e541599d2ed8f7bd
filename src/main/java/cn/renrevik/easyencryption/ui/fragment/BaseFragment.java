package cn.renrevik.easyencryption.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments. args holds the arguments given to newInstance (an empty bundle
 * when there were none).
 */
public class BaseFragment extends Fragment {

    protected Bundle args;

    /**
     * Creates the fragment of the given class through its public no-argument constructor and
     * hands it the arguments.
     */
    public static Fragment newInstance(Class<? extends Fragment> cls, Bundle args) {
        try {
            Fragment fragment = cls.newInstance();
            fragment.setArguments(args != null ? args : new Bundle());
            return fragment;
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("cannot create " + cls.getName(), e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments() != null ? getArguments() : new Bundle();
    }
}
