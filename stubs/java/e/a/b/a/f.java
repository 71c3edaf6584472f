// Stand-in for the consent SDK's entry point, under the name the app imports: a() gives the
// consent information, b() shows a consent form when one is required; none is, so it is
// dismissed at once with no error.
package e.a.b.a;

import android.app.Activity;
import android.content.Context;

public class f {
    public interface OnDismissed {
        void onDismissed(String formError);
    }

    public static c_2 a(Context context) {
        return new c_2();
    }

    public static void b(Activity activity, OnDismissed onDismissed) {
        onDismissed.onDismissed(null);
    }
}
