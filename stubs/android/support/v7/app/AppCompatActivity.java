// Stand-in for the support library's AppCompatActivity, served only as an AAR whose R classes
// Maven can't build: a plain Activity.
package android.support.v7.app;

public class AppCompatActivity extends android.app.Activity {
}
