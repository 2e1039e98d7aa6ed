// Stand-in for appcompat's AppCompatActivity (com.android.support:appcompat-v7), which no registry serves.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
