package com.talnoza.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnoza.app.bean.User;
import com.talnoza.app.util.AppContext;
import com.talnoza.stub.Backend;

import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the stand-in back-end and helps tests wait for Volley's answers on the main looper. */
public abstract class AppTestSupport {

	protected static Backend backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = Backend.launch();
	}

	/** Runs the main looper until the condition holds (the back-end answered), failing after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the back-end");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs the seeded user in, as LoginActivity leaves it. */
	public static User login(String id) {
		User u = Backend.GSON.fromJson(backend.find("users", id), User.class);
		AppContext.getInstance().setAppUser(u);
		AppContext.getInstance().setLogin();
		return u;
	}

	/** The texts of the visible TextViews under the view. */
	public static List<String> texts(View v) {
		List<String> res = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) {
			return res;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			res.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				res.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return res;
	}

	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}
}
