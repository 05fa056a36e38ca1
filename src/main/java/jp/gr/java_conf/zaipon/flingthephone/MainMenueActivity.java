/*
 * The main menu fills the name field with the name from the last ranking row and opens the throw,
 * ranking or settings screen from three buttons. Only the start button passes data on: the entered
 * name, or "Player Name" if the field is empty, as the player extra that FlingActivity reads.
 */
package jp.gr.java_conf.zaipon.flingthephone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class MainMenueActivity extends Activity {

	//player_nameにEditText_playerに入力された文字列(プレイヤーネーム)を格納するための変数
	private String player_name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menue);

		//EditText_playerにGamePlayの前回終了時のプレイヤーネームを出力する↓
		EditText et = (EditText)findViewById(R.id.editTextPlayer);

		// This runs only in onCreate, so a score saved later shows here only when the menu is
		// created again.
		et.setText(getLastUserName());//一番新しいデータを取得

		//Startボタン
		Button bt_start = (Button)findViewById(R.id.buttonStartGame);
		//ボタンを押した時の処理
		bt_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the field at click time, so any edits made after creation are used.
				EditText edit = (EditText)findViewById(R.id.editTextPlayer);
				//プレイヤーネームが入力されていない時、"Player Name"という名前をつける
				if(edit.getText().length() == 0)
				{
					// An empty field gets a fixed name; a field of only spaces has length above 0
					// and is kept as entered.
					player_name = "Player Name";
				}
				else
				{
					/*EditTextの文字列をstringに変換して
					 * 変数player_nameに入れる*/
					player_name = edit.getText().toString();
				}
				Log.v("loglog", player_name);
				Intent intent = new Intent();
				intent.setClassName("jp.gr.java_conf.zaipon.flingthephone",
									"jp.gr.java_conf.zaipon.flingthephone.FlingActivity");

				//すでに入力されているテキストをそのまま転送
				intent.putExtra("jp.gr.java_conf.zaipon.flingthephone.player",player_name);
				startActivity(intent);
			};
		});	//ボタンの動作 ===end


		//Rankingボタン
		Button bt_ranking = (Button)findViewById(R.id.buttonRanking);
		//ボタンを押した時の処理
		bt_ranking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClassName("jp.gr.java_conf.zaipon.flingthephone",
									"jp.gr.java_conf.zaipon.flingthephone.RankingActivity");
				startActivity(intent);
			}

		});	//ボタンの動作 ===end


		//Settingボタン
		Button bt_setting = (Button)findViewById(R.id.buttonSetting);
		//ボタンを押した時の処理
		bt_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClassName("jp.gr.java_conf.zaipon.flingthephone",
									"jp.gr.java_conf.zaipon.flingthephone.TwitterOAuthActivity");
				startActivity(intent);
			}

		});	//ボタンの動作 ===end
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("please");
		builder.setMessage("input player name");
		builder.show();
	}

	//データベースから最新のユーザーネームを取得
	private String getLastUserName() {
		// Returned when the table has no rows, and also when opening or reading throws, because
		// the catch below is empty.
		String user="PlayerName";

		//全件を読み、最後の行のユーザーネームを残す
		try {
			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT * FROM ranking", null);
			boolean isNext = c.moveToFirst();
			while (isNext) {
				// Column 1 is user in the ranking schema, after _id. Each row overwrites the
				// value, so the last row read remains.
				user=c.getString(1);
				isNext = c.moveToNext();
			}
			c.close();
			db.close();

		} catch (Exception e) {
		}
		return user;
	}



}
