// Stand-in for the appcompat-v7 library (AppCompatActivity): not the real library.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for appcompat-v7's AppCompatActivity; not the real library. The app uses only what a
 * support-v4 FragmentActivity offers (support fragments, title, options menu).
 */
public class AppCompatActivity extends FragmentActivity {
}
