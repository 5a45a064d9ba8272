// Stand-in for Matisse (the one served fork is support-library based): only the members this app calls.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

/** Refuses picked items: {@link #filter} returns the cause, or null to keep the item. */
public abstract class Filter {
    /** The MIME types this filter looks at; others are kept without asking it. */
    protected abstract Set<MimeType> constraintTypes();

    public abstract IncapableCause filter(Context context, Item item);

    public final boolean needFiltering(Item item) {
        for (MimeType type : constraintTypes()) {
            if (type.getMimeTypeName().equals(item.getMimeType())) return true;
        }
        return false;
    }
}
