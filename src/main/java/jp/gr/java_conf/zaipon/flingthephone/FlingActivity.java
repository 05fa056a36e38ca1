/*
 * Turns a press, swing and release of the phone into a throw distance and sends it with the player
 * name to AnimationActivity. onResume registers the sensor listeners and onPause removes them.
 * onSensorChanged updates the peak values only while isTouched is set, and onTouchEvent sets it on
 * press. On release, the change in heading and the two peaks are combined into a distance, and the
 * activity finishes and starts the animation screen.
 */
package jp.gr.java_conf.zaipon.flingthephone;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * While the screen is touched, keeps peak accelerometer values; throughout, tracks the first
 * magnetometer component. Releasing the touch turns these into a distance.
 */
public class FlingActivity extends Activity implements SensorEventListener{
	private boolean isTouched = false;//スクリーンに触っているかどうか
	private float accValues[] = new float[3];//加速度の数値用(x,y,z)
	private float magValues[] = new float[3];//磁気用
	private boolean isFirst = true;//初回の方向取得時かどうか
	/**
	 * Set from the first magnetic event after creation, which can arrive before any touch. isFirst
	 * is never reset, so a pause and resume keeps this value.
	 */
	private float baseDirection = 0;//スタート時の方向(1回目に取得した方向が入る)
	private float actDirection = 0;//画面上のボタンを離す時の方向が入る
	/**
	 * Largest x-axis acceleration seen while touched; it starts at 0, so only positive readings
	 * raise it.
	 */
	private float score_acc = 0;
	/**
	 * Largest negated y-axis acceleration seen while touched, which is the strongest pull toward
	 * negative y.
	 */
	private float score_snap = 0;
	/**
	 * Ranges from 0 to 30 and is higher when the heading at release is closer to the starting
	 * heading.
	 */
	private float score_course = 0;
	private double distance=0;
	private String player = null; //プレイヤー名を格納するための変数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fling);
		Intent intent = this.getIntent();
		if(intent != null)
		{
			player=intent.getStringExtra("jp.gr.java_conf.zaipon.flingthephone.player"); //プレイヤー名を取得してる
		}
	}
	
	// Activityのレイアウトが完了してから
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Log.v("gamenW", Integer.toString(disp.getWidth()));
        Log.v("gamenH", Integer.toString(disp.getHeight()));
        
		// Only logs the display size and the frisbee image size; nothing is stored.
		ImageView iv = (ImageView)findViewById(R.id.iv_frisbee1);
		Log.v("ivW", Integer.toString(iv.getWidth()));
		Log.v("ivH", Integer.toString(iv.getHeight()));
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	//復帰の処理(センサーを登録）
	@Override
	public void onResume() {
		super.onResume();
		SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		//加速度センサーの情報を取得する
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		//磁気センサーの情報を取得する
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		sensorManager.unregisterListener(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Masking drops the pointer index bits, so the down and up actions match even when several
		// pointers are involved.
		int action = e.getAction() & MotionEvent.ACTION_MASK;
		if(action == MotionEvent.ACTION_DOWN){
			this.isTouched = true;
			ImageView iv = (ImageView)findViewById(R.id.iv_frisbee1);
			iv.setImageResource(R.drawable.frisbee_navi_throw);
			TextView tv = (TextView)findViewById(R.id.textView1);
			tv.setText("Move & Touch Up");
		}else if(action == MotionEvent.ACTION_UP){
			//開始時と離した時の方向の差
			float dir = Math.abs(Math.abs(this.baseDirection)-Math.abs(this.actDirection));
			// Example: a base of 40 and a release of -50 give a dir of 10 and a score_course of
			// 20. A difference of 30 or more scores 0, which makes the distance 0.
			if(dir < 30){
				this.score_course = 30-dir;
			}else{
				this.score_course = 0;
			}
			//最終的なスコアの計算
			distance=(int)(this.score_course*((this.score_acc*2)+this.score_snap));
			distance=distance/5;
			
			Intent intent = new Intent();
			intent.setClassName(
								"jp.gr.java_conf.zaipon.flingthephone",
								"jp.gr.java_conf.zaipon.flingthephone.AnimationActivity"
							);
			intent.putExtra("jp.gr.java_conf.zaipon.flingthephone.player",player); //プレイヤー名を送信してる
			intent.putExtra("jp.gr.java_conf.zaipon.flingthephone.distance",distance); //飛距離を送信してる
			Log.v("distance", Double.toString(distance));
			Log.v("distance2", Float.toString(score_course));
			Log.v("distance2", Float.toString(score_acc));
			Log.v("distance2", Float.toString(score_snap));

			finish();
			startActivity(intent);
		}
		return true;
	}
	
//加速度、地磁気用のメソッド
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(this.isTouched){
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
				// The reading is copied into accValues so the last one stays available to the snap
				// check below.
				this.copyValues(this.accValues,event.values);
				if(this.score_acc < accValues[0]){
					this.score_acc = accValues[0];
				}
			}
			// This check sits outside the type test, so while touched it also runs on magnetic
			// events, using the last stored accelerometer values.
			if(score_snap < -accValues[1]){ //-accValues[1]←マイナス表示せずに足すための変数
				score_snap = -accValues[1];
			}
		}
		// Magnetic readings go on while touched too, so actDirection holds the value at release.
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
			// Only the first axis of the raw field vector serves as the direction.
			this.copyValues(this.magValues,event.values);
			if(this.isFirst){
				this.baseDirection = magValues[0];
				this.isFirst = false;
			}else{
				this.actDirection = magValues[0];
			}
		}
	}

	/**
	 * Copies the first three components only.
	 */
	private void copyValues(float[] dst,float[] ori){
		dst[0] = ori[0];
		dst[1] = ori[1];
		dst[2] = ori[2];
	}
	
}
