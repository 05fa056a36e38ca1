package jp.gr.java_conf.zaipon.flingthephone;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * Links the player's Twitter account by OAuth. The button opens Twitter's authorization page in the
 * browser, which comes back to twitter_callback_url; the access token is then kept in the "twitter"
 * preferences.
 */
public class TwitterOAuthActivity extends Activity {

	private Twitter twitter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter_oauth);

		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(getString(R.string.twitter_consumer_key),
								getString(R.string.twitter_consumer_secret));

		//Twitter連携ボタン
		Button bt_oauth = (Button)findViewById(R.id.bt_twitter_oauth);
		//ボタンを押した時の処理
		bt_oauth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Network calls may not run on the main thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							final String url = twitter.getOAuthRequestToken(
									getString(R.string.twitter_callback_url)).getAuthorizationURL();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
								}
							});
						} catch (TwitterException e) {
							tell("Twitter: " + e.getMessage(), false);
						}
					}
				}).start();
			}
		});	//ボタンの動作 ===end
	}

	// The browser comes back to the callback URL; singleTask in the manifest brings it here.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		final String verifier = (uri == null) ? null : uri.getQueryParameter("oauth_verifier");
		if (verifier == null) {
			// The player did not allow the link, so nothing is kept.
			tell("Twitter is not linked", true);
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					AccessToken token = twitter.getOAuthAccessToken(verifier);
					getSharedPreferences("twitter", MODE_PRIVATE).edit()
							.putString("oauth_token", token.getToken())
							.putString("oauth_token_secret", token.getTokenSecret())
							.commit();
					tell("Twitter is linked", true);
				} catch (TwitterException e) {
					tell("Twitter: " + e.getMessage(), false);
				}
			}
		}).start();
	}

	// Shows the message on the main thread, then closes this screen when done.
	private void tell(final String message, final boolean done) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(TwitterOAuthActivity.this, message, Toast.LENGTH_LONG).show();
				if (done) {
					finish();
				}
			}
		});
	}
}
