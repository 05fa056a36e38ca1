package jp.gr.java_conf.zaipon.flingthephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	static final String PKG = "jp.gr.java_conf.zaipon.flingthephone.";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void emptyDatabase() {
		SQLiteDatabase.deleteDatabase(new File(new MySQLiteOpenHelper(app).getDatabaseName()));
	}

	/** Starts the activity that the given one asked for, as Android would: it must be in the manifest. */
	static Activity follow(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getPackageManager().resolveActivity(intent, 0));
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private long store(String user, double distance) {
		ContentValues row = new ContentValues();
		row.put("user", user);
		row.put("distance", distance);
		SQLiteDatabase db = new MySQLiteOpenHelper(app).getWritableDatabase();
		long id = db.insert("ranking", null, row);
		db.close();
		return id;
	}

	private static String row(Activity ranking, int i) {
		TableRow row = (TableRow) ((TableLayout) ranking.findViewById(R.id.tableLayout1)).getChildAt(i);
		String text = "";
		for (int k = 0; k < row.getChildCount(); k++) {
			text += ((TextView) row.getChildAt(k)).getText();
		}
		return text + (((TextView) row.getChildAt(0)).getCurrentTextColor() == Color.RED ? " red" : "");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void menuShowsLastPlayerName() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(PKG + "MainMenueActivity", launch.getComponent().getClassName());
		MainMenueActivity menu = Robolectric.buildActivity(MainMenueActivity.class, launch).setup().get();
		assertEquals("PlayerName", text(menu, R.id.editTextPlayer));
		Menu options = new RoboMenu(menu);
		assertTrue(menu.onCreateOptionsMenu(options));
		assertNotNull(options.findItem(R.id.action_settings));

		store("Aki", 30);
		store("Ben", 5);
		menu = Robolectric.buildActivity(MainMenueActivity.class, launch).setup().get();
		assertEquals("Ben", text(menu, R.id.editTextPlayer));
	}

	@Test
	public void startSendsTypedNameOrDefault() throws Exception {
		MainMenueActivity menu = Robolectric.buildActivity(MainMenueActivity.class).setup().get();
		EditText name = (EditText) menu.findViewById(R.id.editTextPlayer);
		name.setText("Aki");
		menu.findViewById(R.id.buttonStartGame).performClick();
		Activity fling = follow(menu);
		assertEquals(FlingActivity.class, fling.getClass());
		assertEquals("Aki", fling.getIntent().getStringExtra(PKG + "player"));

		name.setText("");
		menu.findViewById(R.id.buttonStartGame).performClick();
		assertEquals("Player Name", follow(menu).getIntent().getStringExtra(PKG + "player"));
	}

	private FlingActivity fling(SensorManager sensors) {
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		Intent intent = new Intent().putExtra(PKG + "player", "Aki");
		return Robolectric.buildActivity(FlingActivity.class, intent).setup().get();
	}

	private static void send(SensorManager sensors, int type, float x, float y) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(type)).setValues(new float[] {x, y, 0}).build());
	}

	private static void touch(Activity a, int action) {
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, 300, 0));
	}

	@Test
	public void throwTurnsSwingIntoDistance() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		FlingActivity fling = fling(sensors);
		send(sensors, Sensor.TYPE_MAGNETIC_FIELD, 10, 0);
		send(sensors, Sensor.TYPE_MAGNETIC_FIELD, 40, 0);
		touch(fling, MotionEvent.ACTION_DOWN);
		assertEquals("Move & Touch Up", text(fling, R.id.textView1));
		ImageView guide = (ImageView) fling.findViewById(R.id.iv_frisbee1);
		assertEquals(R.drawable.frisbee_navi_throw, shadowOf(guide.getDrawable()).getCreatedFromResId());
		send(sensors, Sensor.TYPE_ACCELEROMETER, 5, -3);
		send(sensors, Sensor.TYPE_ACCELEROMETER, 2, -1);
		// the direction at release counts, not the one before the touch
		send(sensors, Sensor.TYPE_MAGNETIC_FIELD, -14, 0);
		touch(fling, MotionEvent.ACTION_UP);

		Activity flight = follow(fling);
		assertEquals(AnimationActivity.class, flight.getClass());
		assertEquals("Aki", flight.getIntent().getStringExtra(PKG + "player"));
		// course 30 - (|-14| - |10|) = 26, peak x 5, strongest negative y 3: (int) (26 * (5 * 2 + 3)) / 5
		assertEquals(67.6, flight.getIntent().getDoubleExtra(PKG + "distance", -1), 1e-9);
	}

	@Test
	public void turnOfThirtyDegreesOrMoreScoresNothing() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		FlingActivity fling = fling(sensors);
		send(sensors, Sensor.TYPE_MAGNETIC_FIELD, 10, 0);
		send(sensors, Sensor.TYPE_MAGNETIC_FIELD, 40, 0);
		touch(fling, MotionEvent.ACTION_DOWN);
		send(sensors, Sensor.TYPE_ACCELEROMETER, 5, -3);
		touch(fling, MotionEvent.ACTION_UP);
		assertEquals(0, follow(fling).getIntent().getDoubleExtra(PKG + "distance", -1), 0);
	}

	@Test
	public void flightStoresScoreThenOpensRanking() throws Exception {
		store("Aki", 3);
		Intent intent = new Intent().putExtra(PKG + "player", "Ben").putExtra(PKG + "distance", 12.5);
		ActivityController<AnimationActivity> flight = Robolectric.buildActivity(AnimationActivity.class, intent).setup();
		flight.windowFocusChanged(true);

		Activity ranking = follow(flight.get());
		// focus lost as the screen closes, or regained, must not play and save the throw again
		flight.windowFocusChanged(false).windowFocusChanged(true);
		assertNull(shadowOf(flight.get()).getNextStartedActivity());
		assertEquals(RankingActivity.class, ranking.getClass());
		assertEquals(2, ranking.getIntent().getIntExtra(PKG + "ID", -1));
		assertEquals("Score: 12.5m", text(ranking, R.id.textViewScore));
		assertEquals("1   Ben   12.5 m red", row(ranking, 0));
		Cursor c = new MySQLiteOpenHelper(app).getReadableDatabase().rawQuery("SELECT user, distance FROM ranking WHERE _id = 2", null);
		c.moveToFirst();
		assertEquals("Ben 12.5", c.getString(0) + " " + c.getDouble(1));
		c.close();
	}

	@Test
	public void rankingAfterThrowMarksNewRow() throws Exception {
		store("Aki", 2.25);
		long id = store("Ben", 12.34);
		store("Cho", 7);
		Intent intent = new Intent().putExtra(PKG + "ID", (int) id).putExtra(PKG + "Distance", 12.34);
		RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, ranking.findViewById(R.id.textViewScore).getVisibility());
		assertEquals("Score: 12.3m", text(ranking, R.id.textViewScore));
		ranking.findViewById(R.id.btPrivate).performClick();
		assertEquals(3, ((TableLayout) ranking.findViewById(R.id.tableLayout1)).getChildCount());
		assertEquals("1   Ben   12.3 m red", row(ranking, 0));
		assertEquals("2   Cho   7.0 m", row(ranking, 1));
		assertEquals("3   Aki   2.3 m", row(ranking, 2));
		assertFalse(ranking.findViewById(R.id.btTotal).isEnabled() || ranking.findViewById(R.id.btDaily).isEnabled());

		ranking.findViewById(R.id.btTop).performClick();
		assertEquals(MainMenueActivity.class, follow(ranking).getClass());
	}

	@Test
	public void rankingFromMenuShowsNoScore() throws Exception {
		store("Aki", 4);
		MainMenueActivity menu = Robolectric.buildActivity(MainMenueActivity.class).setup().get();
		menu.findViewById(R.id.buttonRanking).performClick();
		Activity ranking = follow(menu);
		assertEquals(RankingActivity.class, ranking.getClass());
		assertNotEquals(View.VISIBLE, ranking.findViewById(R.id.textViewScore).getVisibility());
		assertEquals("1   Aki   4.0 m", row(ranking, 0));
	}
}
