// Stand-in for the support library's android.support.v4.app.FragmentActivity: a thin shim over androidx
// FragmentActivity (getSupportFragmentManager() returns the androidx FragmentManager).
package android.support.v4.app;

public class FragmentActivity extends androidx.fragment.app.FragmentActivity {
}
