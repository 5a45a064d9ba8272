// Stand-in for XXPermissions with the old OnPermission API (not served by any registry): only the members this app calls.
package com.hjq.permissions;

import java.util.List;

/** Result of {@link XXPermissions#request}. */
public interface OnPermission {
    /** {@code isAll}: every asked permission is granted. */
    void hasPermission(List<String> granted, boolean isAll);

    /** {@code quick}: some permission is denied for good ("don't ask again"). */
    void noPermission(List<String> denied, boolean quick);
}
