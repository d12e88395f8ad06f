/*
 * Builds the queue screen through QueueTest.startQueue and prints its title and visible view tree.
 * It then selects each options-menu item in turn; when an item starts an activity, it builds that
 * activity from the started intent and prints its view tree indented under the item.
 */
package com.dralatro.formatfactort;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/**
 * Not a test: the README's start command. Launches the launcher activity in Robolectric with the
 * host's part done (storage mounted, the service bindable, the media-store stand-in registered)
 * and prints what the screen shows, then each screen its menu opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowStart {
    @Test
    public void show() throws Exception {
        // The same start-up as the queue tests, so the screen behaves as it does there.
        ActivityController<mainList> controller = QueueTest.startQueue();
        mainList activity = controller.get();
        System.out.println("== " + activity.getTitle() + " (" + activity.getLocalClassName() + ")");
        print(activity.getWindow().getDecorView(), "");
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The menu is filled by the activity itself, so the items printed are whatever
        // onCreateOptionsMenu adds.
        for (int i = 0; i < menu.size(); i++) {
            activity.onOptionsItemSelected(menu.getItem(i));
            // Takes the intent off the queue of started activities, so each item sees only what it
            // started itself; null if it started nothing.
            Intent next = shadowOf(activity).getNextStartedActivity();
            System.out.println("menu: " + menu.getItem(i).getTitle()
                    + (next != null ? " -> opens " + next.getComponent().getShortClassName() : ""));
            if (next != null) {
                // Loads the component class by name, narrows it to Activity, and builds it with
                // the intent so the screen gets its extras.
                Activity screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                print(screen.getWindow().getDecorView(), "    ");
            }
        }
    }

    static void print(View view, String indent) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only TextView and its subclasses, such as buttons and edit fields, get their text
        // printed in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of depth adds two spaces to the indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
