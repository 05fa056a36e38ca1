/*
 * Shows the throw result as an animation, then stores the score and opens the ranking screen.
 * onCreate reads the player name and distance from the launching intent and derives the rotation
 * time from the distance. Once the window first gains focus and the views have sizes, the frisbee
 * image spins and two background images scroll in a loop. This activity listens to all three
 * animations; when one ends, the score row is inserted, the row count is read back and sent with
 * the distance to RankingActivity, and this activity finishes.
 */
package jp.gr.java_conf.zaipon.flingthephone;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class AnimationActivity extends Activity implements Animation.AnimationListener {
	
	ImageView iv;
	RotateAnimation animation;
	ImageView bg;
	ImageView bg2;
	/**
	 * Rotation time in milliseconds, 30 per unit of distance; it stays 0 when there is no intent.
	 */
	int DurationTime;
	//計測時の画面の幅、高さを保持
	int DeviceW,DeviceH;
	
	String PlayerName="";
	double Distance=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//タイトルバー削除
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_animation);
		
		//飛距離情報の取得
		Intent intent = this.getIntent();
		if(intent != null)
		{
			//プレイヤー名と飛距離を取得
			PlayerName=intent.getStringExtra("jp.gr.java_conf.zaipon.flingthephone.player");
			// When the extra is missing this gives -1, which makes DurationTime negative below.
			Distance=intent.getDoubleExtra("jp.gr.java_conf.zaipon.flingthephone.distance",-1);
			
			// Uses the full double, so a distance of 12.4 gives 372 ms, while the rotation angle
			// uses the truncated int.
			DurationTime=(int)(Distance*10*3);

			Log.v("Distance", Double.toString(Distance));
			Log.v("DurationTime", Integer.toString(DurationTime));
		}
		
		//画面サイズの取得
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        DeviceW=disp.getWidth();
        DeviceH=disp.getHeight();
        Log.v("gamenW", Integer.toString(disp.getWidth()));
        Log.v("gamenH", Integer.toString(disp.getHeight()));
		
	}
	
	//フリスビー回転メソッド
	private void frisbeeRotate(int distance) 
	{

		// Turns 30 degrees per unit of distance about the image centre, so the int 12 from a
		// distance of 12.4 gives 360 degrees, one full turn in 372 ms. iv must already be laid
		// out, or the pivot is 0,0.
		animation=new RotateAnimation(0,distance*3*10,iv.getWidth()/2,iv.getHeight()/2);
		Log.v("zahyou", "x:"+Double.toString(iv.getWidth()/2) +" y:"+Double.toString(iv.getHeight()/2));
		
		Log.v("zahyou", "L:"+Double.toString(iv.getLeft()) +" R:"+Double.toString(iv.getRight()));
		animation.setDuration(DurationTime); //フリスビーをくるくる回す時間
		// Keeps the final angle after the end instead of snapping back to 0.
		animation.setFillAfter(true);
		// The end of this rotation triggers scoring in onAnimationEnd.
		animation.setAnimationListener(this);
		iv.startAnimation(animation);
		
	}
	
	//背景スクロールメソッド
	private void BackGroundTransrate(int distance) 
	{
		 // Milliseconds for one pass of each background, the same for every throw.
		 int speed=1500;//背景スクロールスピード
		 
		//TranslateAnimation(移動x開始, 移動x終了, 移動y開始, 移動y終了);
		TranslateAnimation anime = new TranslateAnimation(0,0,0,bg.getHeight()); //bg.getHeight()分下へ移動
		anime.setDuration(speed); //背景をスクロールさせる時間
		bg.startAnimation(anime);
		
		// bg2 starts one height above the top and moves down by bg's height, so as bg slides off
		// the bottom, bg2 slides into its place and the two cover the screen in turn.
		TranslateAnimation anime2 = new TranslateAnimation(0,0,bg2.getTop(),bg2.getTop()+bg.getHeight());
		Log.v("anime2", Double.toString(-bg2.getHeight() ));
		Log.v("anime2", Double.toString(bg2.getTop() ));
		anime2.setDuration(speed); //背景をスクロールさせる時間
		
		anime.setAnimationListener(this);
		anime2.setAnimationListener(this);
		
		// Linear timing keeps the scroll speed constant, so no slowdown shows where a pass
		// restarts.
		anime.setInterpolator(new LinearInterpolator());
		anime2.setInterpolator(new LinearInterpolator());

		// With endless repeats these two do not report an end in normal running, so the call to
		// onAnimationEnd comes from the frisbee rotation.
		anime.setRepeatCount(Animation.INFINITE);
		anime2.setRepeatCount(Animation.INFINITE);

		anime.setFillAfter( true );
		anime2.setFillAfter( true );
	
		bg2.startAnimation(anime2);
		
	}
	
	//画面表示後にImageViewが取得できるようにする
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// View sizes are known only after layout, so the animations start here, on the first gain of
		// focus only: a later focus change would start them again and save the score twice.
		super.onWindowFocusChanged(hasFocus);
		if(!hasFocus || animation != null) return;
		
		//フリスビーの読み込み
		iv = (ImageView)findViewById(R.id.imageView1);
		
		//背景画像１の読み込み
		bg = (ImageView)findViewById(R.id.imageViewBackGround);
		
		//背景画像２の読み込み
		bg2 = (ImageView)findViewById(R.id.imageViewBackGround2);
		
		//表示順が後ろになるようにする
		ViewGroup p = (ViewGroup)bg.getParent();  
		// Removing a view and adding it back at index 0 makes it the first child, so it is drawn
		// beneath the frisbee.
		p.removeView(bg);
		p.addView(bg,0);
		
		ViewGroup p2 = (ViewGroup)bg2.getParent();  
		p2.removeView(bg2);
		p2.addView(bg2,0);
		
		
		bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Places bg2 above the visible area, so its pass starts off screen.
		bg2.layout(0,-bg2.getHeight(),30,30);//背景画像２を画面の上側へ配置
		bg2.setScaleType(ImageView.ScaleType.CENTER_CROP);
		//アニメーションスタート
		frisbeeRotate((int)Distance);
		BackGroundTransrate((int)Distance);
		
	}

	/**
	 * Stores the score before counting rows, so the count sent as the ID includes the new row: 4
	 * rows before the insert sends 5.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		//データベースへスコアを登録する
		insertSearchResultRecord(PlayerName,Distance);
		
		Log.v("imageView", "rankingへ");
		
		Intent intent = new Intent();
		intent.setClassName("jp.gr.java_conf.zaipon.flingthephone",
							"jp.gr.java_conf.zaipon.flingthephone.RankingActivity");
		intent.putExtra("jp.gr.java_conf.zaipon.flingthephone.ID",getNewId());
		intent.putExtra("jp.gr.java_conf.zaipon.flingthephone.Distance",Distance);
		finish();
		startActivity(intent);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// Only logs the background positions each time a pass restarts.
		Log.v("bgTop", Double.toString(bg.getTop()));
		Log.v("bgTop2", Double.toString(bg2.getTop()));

	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	//データベースにスコア登録
	private void insertSearchResultRecord(String user, double distance) {
		// A transaction wraps the insert. If execSQL throws, setTransactionSuccessful is skipped,
		// endTransaction rolls the insert back, and the error is only printed.
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The values are bound as arguments, so a name containing quotes is stored as plain
			// text.
			Object[] bindArgs = {user,distance};
			db.execSQL("INSERT INTO ranking(user,distance) values(?,?)", bindArgs);
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			db.endTransaction();
		}
		db.close();

	}
	
	//データベースのID取得（登録件数を数える）
	private int getNewId() {
		// Counts rows by stepping the cursor. moveToFirst is false on an empty table, which gives
		// 0; otherwise each loop pass counts one row until moveToNext fails.
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM ranking", null);
		boolean isNext = c.moveToFirst();
		int i=0;
        while (isNext) {
           isNext = c.moveToNext();
           i+=1;
        }
        c.close();
		db.close();
		
		return i;
	}
	

}
