// Stand-in for the support library's android.support.v4.app.Fragment: a thin shim over androidx Fragment,
// so that the code mixing support and androidx fragment types compiles and runs.
package android.support.v4.app;

public class Fragment extends androidx.fragment.app.Fragment {
}
