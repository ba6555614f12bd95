package lib.support.app.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's screens.
 */
public class CompatActivity extends AppCompatActivity {
}
