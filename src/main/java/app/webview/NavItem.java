/*
 * Immutable value describing one navigation entry: a title, a target URL, whether it opens outside
 * the app, and an optional icon. Equality, hashing and the text form are all built from those four
 * fields.
 */
package app.webview;

import kotlin.jvm.internal.Intrinsics;

public final class NavItem {
    public final boolean external;
    public final String icon;
    public final String title;
    public final String url;

    public NavItem(String title, String url, boolean external, String icon) {
        this.title = title;
        this.url = url;
        this.external = external;
        this.icon = icon;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NavItem)) {
            return false;
        }
        NavItem navItem = (NavItem) obj;
        // Compares all four fields; Intrinsics.areEqual treats two nulls as equal, so two null
        // icons match.
        return Intrinsics.areEqual(this.title, navItem.title) && Intrinsics.areEqual(this.url, navItem.url) && this.external == navItem.external && Intrinsics.areEqual(this.icon, navItem.icon);
    }

    @Override
    public final int hashCode() {
        // Unlike equals, this dereferences title and url, so both must be non-null here. 1231 and
        // 1237 are the values Boolean.hashCode uses, and a null icon hashes to 0.
        int result = (this.url.hashCode() + this.title.hashCode() * 31) * 31;
        boolean isExternal = this.external;
        int externalHash = isExternal ? 1231 : 1237;
        String iconValue = this.icon;
        int iconHash = iconValue == null ? 0 : iconValue.hashCode();
        return ((result + externalHash) * 31) + iconHash;
    }

    @Override
    public final String toString() {
        return "NavItem(title=" + this.title + ", url=" + this.url + ", external=" + this.external + ", icon=" + this.icon + ")";
    }
}
