package jp.gr.java_conf.zaipon.flingthephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import twitter.TwitterOAuthStub;

@RunWith(RobolectricTestRunner.class)
public class TwitterOAuthTest {

	// The activity's network calls run on threads of their own; their answers come back to the main looper.
	private static void await(BooleanSupplier done) throws InterruptedException {
		boolean ok = done.getAsBoolean();
		for (int i = 0; i < 200 && !ok; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
			ok = done.getAsBoolean();
		}
		assertTrue(ok);
	}

	@Test
	public void settingLinksTwitterAccount() throws Exception {
		TwitterOAuthStub twitter = new TwitterOAuthStub();
		try {
			twitter.configureTwitter4j();

			// The player says no: the callback has no oauth_verifier, and nothing is kept.
			TwitterOAuthActivity refused = Robolectric.buildActivity(TwitterOAuthActivity.class).setup().get();
			refused.onNewIntent(
					new Intent(Intent.ACTION_VIEW, Uri.parse("flingthephone://twitter_oauth?denied=x")));
			SharedPreferences prefs = refused.getSharedPreferences("twitter", Activity.MODE_PRIVATE);
			assertTrue(refused.isFinishing() && prefs.getAll().isEmpty());

			MainMenueActivity menu = Robolectric.buildActivity(MainMenueActivity.class).setup().get();
			menu.findViewById(R.id.buttonSetting).performClick();
			TwitterOAuthActivity oauth = (TwitterOAuthActivity) GameTest.follow(menu);
			oauth.findViewById(R.id.bt_twitter_oauth).performClick();
			Intent[] view = new Intent[1];
			await(() -> (view[0] = shadowOf(oauth).getNextStartedActivity()) != null);
			assertEquals(Intent.ACTION_VIEW, view[0].getAction());
			assertEquals("/oauth/authorize", view[0].getData().getPath());

			// The browser: the player allows the link, and the stand-in sends it back to the callback.
			HttpURLConnection browser = (HttpURLConnection) new URL(view[0].getDataString()).openConnection();
			browser.setInstanceFollowRedirects(false);
			assertEquals(302, browser.getResponseCode());
			Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location")));
			ActivityInfo target = oauth.getPackageManager().resolveActivity(callback, 0).activityInfo;
			assertEquals(TwitterOAuthActivity.class.getName(), target.name);
			assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.launchMode);
			oauth.onNewIntent(callback);
			await(oauth::isFinishing);

			String token = prefs.getString("oauth_token", null);
			assertEquals(twitter.accessTokens.keySet().toString(), "[" + token + "]");
			assertEquals(twitter.accessTokens.get(token), prefs.getString("oauth_token_secret", null));
		} finally {
			twitter.stop();
		}
	}
}
