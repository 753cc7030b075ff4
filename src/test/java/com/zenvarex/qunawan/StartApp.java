/*
 * Runs the app from its launcher entry point the way a home screen would, moves through each
 * intermediate screen until MainActivity appears, and prints a text summary of the home screen.
 * The launcher activity is resolved through the package manager rather than named, so it follows
 * whatever the manifest declares. On each loop pass it answers a showing dialog, pages through the
 * guide if that is the current screen, and then builds whichever activity the current screen
 * started. print and texts read the home screen's view tree only after its theme section has
 * children.
 */
package com.zenvarex.qunawan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

/**
 * The start command (README): starts the web-service stand-in, launches the app's launcher screen
 * under Robolectric as Android's launcher would, takes it through the first-run choice and the guide
 * to the home screen, and prints what the home screen shows.
 * Run with: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.ensureStarted();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// resolveActivity finds the activity that matches MAIN plus LAUNCHER in this package; if
		// nothing matched it would return null and the next line would throw.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity screen = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		// The loop has no step limit and ends only when a MainActivity has been built, so every
		// screen on the way must start a next one for nextStarted to follow.
		while (!(screen instanceof MainActivity)) {
			System.out.println("screen: " + screen.getClass().getSimpleName());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// getLatestAlertDialog can return a dialog left over from an earlier screen, so
			// isShowing limits the click to one still on screen.
			if (dialog != null && dialog.isShowing()) { // first run: the image mode, take the first choice
				shadowOf(dialog).clickOnItem(0);
			}
			if (screen instanceof GuideActivity) { // page through the guide
				ViewFlipper flipper = screen.findViewById(R.id.myFlipper);
				// Clicks the showing page once per child, so a three-page guide gets three clicks,
				// each on whichever page is current after the previous click.
				for (int i = 0; i < flipper.getChildCount(); i++) {
					flipper.getCurrentView().performClick();
				}
			}
			Intent next = Screens.nextStarted(screen);
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		final LinearLayout themes = screen.findViewById(R.id.themeContent);
		// The theme rows arrive in the background; printing earlier would show an empty theme
		// section.
		Screens.waitFor(() -> themes.getChildCount() > 0);
		print(screen);
	}

	private static void print(Activity main) {
		System.out.println("screen: " + main.getClass().getSimpleName() + " (" + main.getString(R.string.app_name) + ")");
		System.out.println("title: " + texts(main.findViewById(R.id.menu1).getParent()) + " | " + text(main, R.id.btnSearch));
		int images = 0;
		// Counts how many of the four point views are visible, e.g. two visible views print "hot
		// pictures: 2".
		for (int id : new int[] { R.id.point1, R.id.point2, R.id.point3, R.id.point4 }) {
			images += main.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		System.out.println("hot pictures: " + images);
		ViewGroup themes = main.findViewById(R.id.themeContent);
		for (int i = 0; i < themes.getChildCount(); i++) {
			View part = themes.getChildAt(i);
			ViewGroup rows = part.findViewById(R.id.contentHot);
			// A part holding a contentHot group prints its first child's text as a heading and
			// then one line per row; any other part is counted by its visible children as season
			// pictures.
			if (rows != null) {
				System.out.println(((TextView) ((ViewGroup) part).getChildAt(0)).getText() + ":");
				for (int r = 0; r < rows.getChildCount(); r++) {
					System.out.println("  row: " + texts(rows.getChildAt(r)));
				}
			} else {
				int seasons = 0;
				for (int s = 0; s < ((ViewGroup) part).getChildCount(); s++) {
					seasons += ((ViewGroup) part).getChildAt(s).getVisibility() == View.VISIBLE ? 1 : 0;
				}
				System.out.println("hot seasons: " + seasons + " pictures");
			}
		}
		System.out.println("footer: " + texts(main.findViewById(R.id.layoutFooter)));
	}

	private static String text(Activity a, int id) {
		// Throws ClassCastException if the view with this id is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The visible texts under view, in order. */
	private static String texts(Object view) {
		// A TextView ends the walk and its text is returned whole, even when empty.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		// Walks the children in order, skipping non-visible children and empty results and joining
		// the rest with " | "; e.g. children "A", "" and "B" give "A | B". A view that is neither
		// a TextView nor a ViewGroup yields an empty string.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
					String t = texts(group.getChildAt(i));
					if (t.length() > 0) {
						sb.append(sb.length() > 0 ? " | " : "").append(t);
					}
				}
			}
		}
		return sb.toString();
	}
}
