package net.syreno;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README "Start"): runs the backend stand-in, then the app under Robolectric as a phone would — installed
 * with its permissions granted, started from its launcher activity — lets the splash hand over to the login screen
 * and prints what that screen shows. Run with the test class path; not a test itself.
 */
public class Launch {
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result r = new JUnitCore().run(Phone.class);
		for (Failure f : r.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Phone {
		@Test
		public void start() {
			Harness.start();
			System.out.println("Backend stand-in on 127.0.0.1:18080; starting the app from its launcher...");
			Activity login = Harness.launch();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				System.out.println("Dialog on start:");
				print(d.getWindow().getDecorView(), "  ");
			}
			System.out.println("Screen " + login.getClass().getName() + " shows:");
			print(login.getWindow().getDecorView(), "  ");
		}

		/** Prints the visible texts (and empty fields' hints) of a view tree, in order. */
		static void print(View v, String indent) {
			if (v.getVisibility() != View.VISIBLE) {
				return;
			}
			if (v instanceof TextView) {
				TextView t = (TextView) v;
				String text = t.getText().toString();
				if (text.isEmpty() && t.getHint() != null) {
					text = "(" + t.getHint() + ")";
				}
				if (!text.isEmpty()) {
					System.out.println(indent + (v instanceof EditText ? "[" + text + "]" : text));
				}
			}
			if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;
				for (int i = 0; i < g.getChildCount(); i++) {
					print(g.getChildAt(i), indent);
				}
			}
		}
	}
}
