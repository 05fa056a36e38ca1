/*
 * Shows a ranking table of throws, read from the local "ranking" table with the longest distance
 * first. onCreate first copies every row into three parallel arrays (id, name, distance) through
 * readRanking, then reads the just-saved row's id and distance from the launching Intent. The
 * private and total views both redraw the same table from those arrays and mark the row whose id
 * equals that saved id in red. The arrays must be filled before any redraw runs, because both draw
 * methods index them directly.
 */
package jp.gr.java_conf.zaipon.flingthephone;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class RankingActivity extends Activity {

	/**
	 * Keeps a reference to the activity so the anonymous click listeners, where "this" is the
	 * listener, can call finish on it.
	 */
	private Activity ACT;
	private TextView tvScore;
	/**
	 * Upper bound on table rows; a table with more entries still shows only the first 100.
	 */
	private final int RANK_NUM = 100;
	private final int WC = LayoutParams.WRAP_CONTENT;
	private final int FP = LayoutParams.FILL_PARENT;

	private int db_id = -1;
	private int[] searchResultId = null;
	private CharSequence[] searchResult = null;
	/**
	 * These three arrays are parallel: index i in each describes the same database row, in
	 * descending distance order.
	 */
	private double[] searchResultDistance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);

		ACT = this;

		// 全体のデータベースを読み込む
		readRanking();

		// 前のアクティビティで登録したデータを読み込む
		Intent intent = getIntent();
		if (intent != null) {
			// WC serves as the fallback when no ID extra was sent, so db_id then holds that
			// constant instead of a real row id.
			db_id = intent.getIntExtra(
					"jp.gr.java_conf.zaipon.flingthephone.ID", WC);

			double distance = intent.getDoubleExtra(
					"jp.gr.java_conf.zaipon.flingthephone.Distance",
					FP);
			
			// Distanceのデータを仕様してtextViewScoreを決定
			tvScore = (TextView) findViewById(R.id.textViewScore);

			// FP is the fallback value for a missing distance extra, so a Distance extra equal to
			// FP is treated as absent and the score line keeps its layout default.
			if (distance != FP) {

			//Distance(X.XXXXX)を小数点以下一桁(X.X)で丸める
			tvScore.setVisibility(View.VISIBLE);
			// new BigDecimal(double) takes the exact binary value, so HALF_UP rounds what is
			// actually stored; for example 12.345 becomes 12.3.
			BigDecimal dis = new BigDecimal(distance);
			tvScore.setText("Score: "+
					Double.toString(dis.setScale(1, RoundingMode.HALF_UP)
							.doubleValue()) + "m" );
			}				
		}

		// プライベートランキングを表示
		showPrivateRanking();

		Button bt_top = (Button) findViewById(R.id.btTop);
		bt_top.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.v("bt_top", "bt_top pushed");

				Intent intent = new Intent();
				intent.setClassName(
						"jp.gr.java_conf.zaipon.flingthephone",
						"jp.gr.java_conf.zaipon.flingthephone.MainMenueActivity");
				// The current ranking screen is closed and the menu activity is started by its
				// explicit class name.
				ACT.finish();
				startActivity(intent);
			}
		});

		Button bt_private = (Button) findViewById(R.id.btPrivate);
		bt_private.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.v("bt_private", "bt_private pushed");
				showPrivateRanking();
			}
		});

		// 保留//
		Button bt_total = (Button) findViewById(R.id.btTotal);
		// The button is disabled, so its listener never fires while the button stays in this
		// state.
		bt_total.setEnabled(false);
		bt_total.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.v("bt_total", "bt_total pushed");
				showTotalRanking();
			}
		});

		// 保留//
		Button bt_daily = (Button) findViewById(R.id.btDaily);
		bt_daily.setEnabled(false);
		bt_daily.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.v("bt_daily", "bt_daily pushed");
				showTotalRanking();
			}
		});

	}


	// ////////////////////////////////////////////////////////////////////////
	// プライベートランキング表示メソッド
	// ////////////////////////////////////////////////////////////////////////
	private void showPrivateRanking() {

		TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout1);

		// Clearing first keeps repeated Private clicks from appending a second copy of every row.
		tableLayout.removeAllViews();

		// ランキング数だけ繰返す
		for (int i = 0; i < RANK_NUM; i++) {
			// データ件数よりも少ない場合だけTextViewを生成して表示する
			if (i < searchResult.length) {
				// 1行表示
				TableRow tableRow = new TableRow(this);
				tableLayout.addView(tableRow, new TableLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

				TextView tv1 = new TextView(this);
				tv1.setText(Integer.toString(i + 1));
				tv1.setGravity(Gravity.RIGHT);

				TextView tv2 = new TextView(this);
				tv2.setText(searchResult[i]);
				// Long names stay on one line up to 150 pixels and are cut with an ellipsis, so
				// the distance column stays aligned.
				tv2.setMaxWidth(150);
				tv2.setHorizontallyScrolling(true);
				tv2.setSingleLine(true);
				tv2.setEllipsize(TruncateAt.END);

				TextView tv3 = new TextView(this);
				tv3.setText("   ");
				
				TextView tv4 = new TextView(this);
				tv4.setText("   ");

				// Distance is rounded to one decimal place, so 3.96 shows as "4.0 m".
				TextView tv5 = new TextView(this);
				// Distance(X.XXX)を小数点以下一桁(X.X)で丸める
				BigDecimal bd = new BigDecimal(searchResultDistance[i]);
				tv5.setText(Double.toString(
						bd.setScale(1, RoundingMode.HALF_UP).doubleValue())
						+ " m");
				tv5.setGravity(Gravity.RIGHT);

				tableRow.setPadding(5, 5, 20, 5);

				// 登録したデータの行は赤で表示する
				if (searchResultId[i] == db_id) {
					tv1.setTextColor(Color.RED);
					tv2.setTextColor(Color.RED);
					tv5.setTextColor(Color.RED);
				}

				// Column order is rank, spacer, name, spacer, distance; tv3 and tv4 only add three
				// spaces of gap.
				tableRow.addView(tv1);
				tableRow.addView(tv3);
				tableRow.addView(tv2);
				tableRow.addView(tv4);
				tableRow.addView(tv5);
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// 全体ランキング表示メソッド
	// ////////////////////////////////////////////////////////////////////////
	private void showTotalRanking() {

		TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout1);

		// This body repeats showPrivateRanking and draws from the same arrays, so the output is
		// identical.
		tableLayout.removeAllViews();

		// ランキング数だけ繰返す
		for (int i = 0; i < RANK_NUM; i++) {
			// データ件数よりも少ない場合だけTextViewを生成して表示する
			if (i < searchResult.length) {
				// 1行表示
				TableRow tableRow = new TableRow(this);
				tableLayout.addView(tableRow, new TableLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

				TextView tv1 = new TextView(this);
				tv1.setText(Integer.toString(i + 1));
				tv1.setGravity(Gravity.RIGHT);

				TextView tv2 = new TextView(this);
				tv2.setText(searchResult[i]);
				tv2.setMaxWidth(150);
				tv2.setHorizontallyScrolling(true);
				tv2.setSingleLine(true);
				tv2.setEllipsize(TruncateAt.END);

				TextView tv3 = new TextView(this);
				tv3.setText("   ");
				
				TextView tv4 = new TextView(this);
				tv4.setText("   ");

				TextView tv5 = new TextView(this);
				// Distance(X.XXX)を小数点以下一桁(X.X)で丸める
				BigDecimal bd = new BigDecimal(searchResultDistance[i]);
				tv5.setText(Double.toString(
						bd.setScale(1, RoundingMode.HALF_UP).doubleValue())
						+ " m");
				tv5.setGravity(Gravity.RIGHT);

				tableRow.setPadding(5, 5, 20, 5);

				// 登録したデータの行は赤で表示する
				if (searchResultId[i] == db_id) {
					tv1.setTextColor(Color.RED);
					tv2.setTextColor(Color.RED);
					tv5.setTextColor(Color.RED);
				}

				tableRow.addView(tv1);
				tableRow.addView(tv3);
				tableRow.addView(tv2);
				tableRow.addView(tv4);
				tableRow.addView(tv5);
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// データベースから情報を読み込むメソッド
	// ////////////////////////////////////////////////////////////////////////
	private void readRanking() {

		// DBHelper生成
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
		// 読み取り用のDB取得
		SQLiteDatabase db = helper.getReadableDatabase();
		// SQL実行
		Cursor c = db.rawQuery("SELECT * FROM " + "ranking"
				+ " ORDER BY distance DESC", null);

		// moveToFirst returns false on an empty table, so the loop is skipped and the arrays keep
		// length 0.
		boolean isNext = c.moveToFirst();

		int i = 0;
		// All three arrays are sized from the row count before the loop so that i indexes each of
		// them in step.
		searchResultId = new int[c.getCount()];
		searchResult = new CharSequence[c.getCount()];
		searchResultDistance = new double[c.getCount()];

		while (isNext) {
			// Values are read by column position from SELECT *, so the table's first three columns
			// must be id, name and distance in that order.
			searchResultId[i] = c.getInt(0);
			searchResult[i] = c.getString(1);
			searchResultDistance[i] = c.getDouble(2);
			isNext = c.moveToNext();
			i++;
		}

		// 処理が終わったらDB類を閉じる
		c.close();
		// The cursor and database are closed once the rows have been copied, so later redraws use
		// only the arrays and never query again.
		db.close();
	}
}
