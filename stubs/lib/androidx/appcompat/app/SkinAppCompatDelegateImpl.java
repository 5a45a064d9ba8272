// Stand-in for skin-support's SkinAppCompatDelegateImpl (not served by any registry): only the members this app calls.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import skin.support.SkinCompatManager;
import skin.support.widget.SkinCompatSupportable;

/**
 * AppCompat's delegate that first asks the skin inflaters for each view and registers skinnable
 * views with {@link SkinCompatManager}. One delegate per activity.
 */
public class SkinAppCompatDelegateImpl extends AppCompatDelegateImpl {
    private static final Map<Activity, WeakReference<AppCompatDelegate>> DELEGATES = new WeakHashMap<>();

    private SkinAppCompatDelegateImpl(Activity activity, AppCompatCallback callback) {
        super(activity, callback);
    }

    public static AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        WeakReference<AppCompatDelegate> ref = DELEGATES.get(activity);
        AppCompatDelegate delegate = ref == null ? null : ref.get();
        if (delegate == null) {
            delegate = new SkinAppCompatDelegateImpl(activity, callback);
            DELEGATES.put(activity, new WeakReference<>(delegate));
        }
        return delegate;
    }

    @Override
    public View createView(View parent, String name, Context context, AttributeSet attrs) {
        View view = SkinCompatManager.getInstance().createView(context, name, attrs);
        if (view == null) view = super.createView(parent, name, context, attrs);
        if (view instanceof SkinCompatSupportable) {
            SkinCompatManager.getInstance().addSkinView((SkinCompatSupportable) view);
        }
        return view;
    }
}
