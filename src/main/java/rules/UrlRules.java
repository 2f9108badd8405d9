package rules;

import android.view.View;

/** Copy of a private library type: holds a container view. */
public class UrlRules {
    public View container;
}
