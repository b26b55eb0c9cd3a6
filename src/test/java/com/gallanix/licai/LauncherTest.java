/*
 * Tests the launch path: the welcome pager's last page starts MainActivity, and that same Intent
 * is used to build MainActivity. The home fragment must be the only shown BaseFragment once bills
 * arrive. Native graphics mode lets report render real pixels when a screenshot file is named.
 */
package com.gallanix.licai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallanix.licai.activity.Activity_Welcome;
import com.gallanix.licai.activity.MainActivity;
import com.gallanix.licai.basemodule.BaseFragment;
import com.gallanix.licai.deposit.HomePageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start as Android does it: the launcher guide leads to MainActivity. Run alone it is the
 * app's start command (see README): it prints where the app went and, with -Dscreenshot=FILE,
 * saves a picture of the screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest extends AppTestCase {

    @Test
    public void launcherGuideLeadsToMainActivityWithHomeTab() throws Exception {
        Activity welcome = Robolectric.setupActivity(Activity_Welcome.class);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.view_pager_welcome);
        // Four guide pages; moving to index 3 shows the last one, and clicking the pager children
        // that have click listeners presses its entry control.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
        }
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The welcome screen finishes itself after starting MainActivity.
        assertTrue(welcome.isFinishing());

        // Building from the captured Intent gives MainActivity the same extras a real launch would
        // carry.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) main.findViewById(R.id.recyclerview_bill)).getChildCount() > 0;
            }
        });
        assertTrue(shownFragment(main) instanceof HomePageFragment);
        report(main);
    }

    /**
     * Asserts that at most one BaseFragment is not hidden and returns it, or null when all are
     * hidden.
     */
    private static Fragment shownFragment(FragmentActivity activity) {
        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment && !fragment.isHidden()) {
                assertEquals(null, shown);
                shown = fragment;
            }
        }
        return shown;
    }

    /** Prints the resumed activity with its visible texts; saves a screenshot when asked. */
    private static void report(Activity activity) throws Exception {
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Resumed: " + activity.getClass().getName() + "\nTexts:" + texts);
        // The property is null unless the run passes -Dscreenshot=FILE.
        String file = System.getProperty("screenshot");
        if (file != null) {
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; for PNG, the quality argument 100
            // has no effect.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screenshot: " + file);
        }
    }

    /**
     * A view that is not shown ends the walk for its whole subtree; empty texts are skipped, and
     * each kept text goes on its own indented line.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
