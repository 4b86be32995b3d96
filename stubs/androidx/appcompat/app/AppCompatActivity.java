// Stand-in for androidx appcompat (no registry here serves it): AppCompatActivity is a plain
// Activity; the manifest's platform theme gives the action bar.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
