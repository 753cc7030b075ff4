package com.zenvarex.qunawan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.vo.UserVO;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Waits for a screen's worker thread to post its reply, then runs the main looper. */
final class CityWait {
	static void until(BooleanSupplier done) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("the stand-in's reply never showed");
	}

	/** A guest token, as the start screen fetches one before any screen talks to the service. */
	static void guest() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("model", android.os.Build.MODEL);
		String token = new HttpImpl().getUnLonginToken(null, "http://mobileapp.example/api/mobile/base/notlogin", params);
		((QNWApplication) RuntimeEnvironment.getApplication()).setToken(token);
	}

	/** Logs traveler in, as LoginActivity does. */
	static void login() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", "traveler");
		params.put("password", "secret123");
		UserVO user = new HttpImpl().loginVerify(null, "http://mobileapp.travelapp.example/api/mobile/base/login", params);
		QNWApplication app = (QNWApplication) RuntimeEnvironment.getApplication();
		app.setToken(user.getTokenKey());
		app.setUserVo(user);
	}

	/** The list inside a screen's pull-to-refresh view. */
	static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** Waits until the list has rows. */
	static ListView rows(Activity activity, int id) {
		ListView list = list(activity, id);
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** The class name of the next activity the screen started. */
	static String next(Activity activity) {
		Intent it = shadowOf(activity).getNextStartedActivity();
		return it == null ? null : it.getComponent().getClassName();
	}
}
