// Stand-in for MagicIndicator (net.lucode.hackware, not served on Maven Central): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

public interface IPagerIndicator {
    /** The title view of the selected page, to be marked. */
    void onPageSelected(View selectedTitle);
}
