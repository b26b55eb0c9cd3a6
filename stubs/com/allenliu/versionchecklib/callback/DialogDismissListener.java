// Stand-in for AllenVersionChecker (com.allenliu.versionchecklib, not served on Maven Central): only the members this app calls.
package com.allenliu.versionchecklib.callback;

import android.content.DialogInterface;

public interface DialogDismissListener {
    void dialogDismiss(DialogInterface dialog);
}
