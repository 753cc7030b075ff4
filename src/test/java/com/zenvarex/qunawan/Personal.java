package com.zenvarex.qunawan;

import android.os.Handler;
import android.os.Looper;

import com.zenvarex.qunawan.http.HttpClient;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.FormFile;
import com.zenvarex.qunawan.vo.UserVO;

import java.util.HashMap;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper for the personal centre: a fresh signed-in user of the stand-in and what the user
 * does elsewhere in the app (mark, comment, check in, post pictures).
 */
public class Personal {
	/** Registers a new user and signs the app in as that user. */
	static UserVO signUp() throws Exception {
		String name = UUID.randomUUID().toString().substring(0, 8);
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("email", name + "@travelapp.example");
		p.put("nickname", "游客" + name);
		p.put("password", "secret123");
		UserVO user = new HttpImpl().loginVerify(new Handler(Looper.getMainLooper()), Screens.API + "base/register", p);
		QNWApplication app = (QNWApplication) RuntimeEnvironment.getApplication();
		app.setUserVo(user);
		app.setToken(user.getTokenKey());
		return user;
	}

	static HashMap<String, String> params(String... kv) {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("token", ((QNWApplication) RuntimeEnvironment.getApplication()).getToken());
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return p;
	}

	/** Marks a place as wanted ("poi/want") or visited ("poi/gone") for the signed-in user. */
	static void call(String path, String... kv) throws Exception {
		HttpClient.httpRequest(Screens.API + path, params(kv));
	}

	/** A post of the signed-in user: typeid 1 a check-in, 2 a comment; with a picture when pic. */
	static void post(int typeid, int lid, boolean pic) throws Exception {
		FormFile[] files = pic ? new FormFile[] { new FormFile("stubs/server/placeholder.png", "pic") } : new FormFile[0];
		HttpClient.postData(Screens.API + "blog/sendblog", params("typeid", String.valueOf(typeid), "lid", String.valueOf(lid),
				"content", "内容" + lid), files);
	}
}
