// Stand-in for the support-v4-preferencefragment backport's android.support.v4.preference.PreferenceFragment:
// a support-library Fragment that shows a PreferenceScreen in a ListView. The framework's PreferenceManager
// does the work; its package-private members are reached by reflection.
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Method;

public class PreferenceFragment extends Fragment implements PreferenceManager.OnPreferenceTreeClickListener {

    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager mPreferenceManager;
    private ListView mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
        call("setOnPreferenceTreeClickListener", PreferenceManager.OnPreferenceTreeClickListener.class, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(getActivity());
        mList.setId(android.R.id.list);
        return mList;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindPreferences();
    }

    @Override
    public void onStop() {
        super.onStop();
        call("dispatchActivityStop", null, null);
    }

    @Override
    public void onDestroyView() {
        mList = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        call("dispatchActivityDestroy", null, null);
    }

    public PreferenceScreen getPreferenceScreen() {
        return (PreferenceScreen) call("getPreferenceScreen", null, null);
    }

    public void addPreferencesFromResource(int preferencesResId) {
        PreferenceScreen screen = mPreferenceManager.inflateFromResource(getActivity(), preferencesResId,
                getPreferenceScreen());
        if ((Boolean) call("setPreferences", PreferenceScreen.class, screen) && mList != null) {
            bindPreferences();
        }
    }

    public Preference findPreference(CharSequence key) {
        return mPreferenceManager.findPreference(key);
    }

    /** Called when a row of the screen is clicked; true means the click was handled. */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return false;
    }

    private void bindPreferences() {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            screen.bind(mList);
        }
    }

    /** Calls a package-private PreferenceManager method with no argument or one. */
    private Object call(String name, Class<?> argType, Object arg) {
        try {
            Method m = argType == null ? PreferenceManager.class.getDeclaredMethod(name)
                    : PreferenceManager.class.getDeclaredMethod(name, argType);
            m.setAccessible(true);
            return argType == null ? m.invoke(mPreferenceManager) : m.invoke(mPreferenceManager, arg);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
