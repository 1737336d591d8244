/*
 * Shows a monthly report: a circular progress view for the learning index and styled figures for
 * games, exercises, replays and game records. On setup it asks MonthlyPresenter for data with an
 * empty month, and results come back through the IMonthlyContract.View methods setMonthlyData and
 * setViewStatus. The first response also sets nowDate and creatTime, which bound the year-month
 * picker opened from the month label. A valid pick stores the month in dateStr, clears
 * isPageRequest and requests that month. The reload callbacks repeat the last request.
 */
package com.braviria.ypdq.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.braviria.ypdq.R;
import com.braviria.ypdq.base.AbstractMvpActivity;
import com.braviria.ypdq.bean.MonthlyBean;
import com.braviria.ypdq.presenter.MonthlyPresenter;
import com.braviria.ypdq.presenter.contract.IMonthlyContract;
import com.braviria.ypdq.ui.widget.CircleProgress;
import com.braviria.ypdq.ui.widget.CustomTextView;
import com.braviria.ypdq.ui.widget.LoadingLayout;
import com.braviria.ypdq.util.helper.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MonthlyActivity extends AbstractMvpActivity<IMonthlyContract.View, MonthlyPresenter>
    implements View.OnClickListener, IMonthlyContract.View, LoadingLayout.OnReloadListener {

	/**
	 * Selector for setMultiTypeText: TYPE_ONE styles the unit with tv_monthly_two, used for minute
	 * and count units, and any other value uses tv_monthly_four, used for percentages.
	 */
	private static final int TYPE_ONE = 1;
	private static final int TYPE_TWO = 2;

	private CustomTextView mTitle;
	private CircleProgress mCircleProgressBar;
	private TextView mMonth;
	private CustomTextView mMonthlyDes;
	private CustomTextView mChessOneTv;
	private TextView mChessTwoTv;
	private CustomTextView mChessThreeTv;
	private TextView mChessFourTv;
	private CustomTextView mAllChessTv;
	private CustomTextView mAllDrillTv;
	private CustomTextView mDrillOneTv;
	private CustomTextView mDrillTwoTv;
	private CustomTextView mDrillThreeTv;
	private CustomTextView mAllRecoverTv;
	private CustomTextView mRecoverTv;
	private CustomTextView mAllChallengeTv;
	private CustomTextView mChallengeTv;
	private LoadingLayout mLoadingLayout;
	/**
	 * Month sent to the presenter: empty on the first load, then the picked month in the form
	 * yyyy-MM-01.
	 */
	private String dateStr = "";
	/**
	 * True only until the user picks a month and never set back. While it is true, each response
	 * overwrites nowDate and creatTime.
	 */
	private boolean isPageRequest = true;
	/**
	 * Both are filled from the top section of a page-level response, and selectMonthly parses
	 * them, so the picker works only after that response has arrived.
	 */
	private String nowDate;
	private String creatTime;

	@Override protected void onSettingUpView() {
		initView();
	}

	public void initView() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
		mTitle = (CustomTextView) findViewById(R.id.title);
		mMonth = (TextView) findViewById(R.id.month);
		mMonth.setOnClickListener(this);
		mCircleProgressBar = (CircleProgress) findViewById(R.id.circle_progress_bar);
		mMonthlyDes = (CustomTextView) findViewById(R.id.monthly_des);
		mChessOneTv = (CustomTextView) findViewById(R.id.chess_one_tv);
		mChessTwoTv = (TextView) findViewById(R.id.chess_two_tv);
		mChessThreeTv = (CustomTextView) findViewById(R.id.chess_three_tv);
		mChessFourTv = (TextView) findViewById(R.id.chess_four_tv);
		mAllChessTv = (CustomTextView) findViewById(R.id.all_chess_tv);
		mAllDrillTv = (CustomTextView) findViewById(R.id.all_drill_tv);
		mDrillOneTv = (CustomTextView) findViewById(R.id.drill_one_tv);
		mDrillTwoTv = (CustomTextView) findViewById(R.id.drill_two_tv);
		mDrillThreeTv = (CustomTextView) findViewById(R.id.drill_three_tv);
		mAllRecoverTv = (CustomTextView) findViewById(R.id.all_recover_tv);
		mRecoverTv = (CustomTextView) findViewById(R.id.recover_tv);
		mAllChallengeTv = (CustomTextView) findViewById(R.id.all_challenge_tv);
		mChallengeTv = (CustomTextView) findViewById(R.id.challenge_tv);
		mLoadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
	}

	@Override protected void onSettingUpData() {
		mTitle.setText("学期数据月报");
		// First request, with an empty date and isPageRequest still true.
		getPresenter().getMonthlyData(dateStr, isPageRequest);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.month:
			selectMonthly();
			break;
		}
	}

	private void selectMonthly() {
		Calendar selectedDate = Calendar.getInstance(Locale.CHINA);
		// Only the year of the picker's initial date is changed, so month and day stay those of
		// the current time.
		selectedDate.set(Calendar.YEAR, 2000);

		//起始时间
		Calendar startDate = Calendar.getInstance(Locale.CHINA);
		startDate.setTimeInMillis(System.currentTimeMillis());

		// setRange limits the year wheel to the years of creatTime and nowDate. Months inside
		// those boundary years are checked only here in onTimeSelect.
		new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
			@Override public void onTimeSelect(Date date, View v) {
				dateStr = DateUtils.format(date, "yyyy-MM");

				// Turns each yyyy-MM prefix into a yyyyMM integer so months compare as numbers,
				// and any month of a later year is larger because the year fills the high digits.
				// nowDate is cut by position, so its index 4 must be the separator, while the
				// other two strings are split on dashes.
				String nowStr = nowDate.substring(0, 4) + nowDate.substring(5, 7);
				String dateStrs = dateStr.split("-")[0] + dateStr.split("-")[1];
				String creatTimeStr=creatTime.split("-")[0]+creatTime.split("-")[1];

				int nowDateInt = Integer.parseInt(nowStr);
				int datesStrInt = Integer.parseInt(dateStrs);
				int creatTimesInt = Integer.parseInt( creatTimeStr);
				// Accepts months from the creation month through the current month, both
				// inclusive. Any other month shows a toast and sends no request.
				if (datesStrInt <= nowDateInt&&datesStrInt>=creatTimesInt) {
					// The request uses the first day of the chosen month. Clearing isPageRequest
					// keeps this response from moving the picker bounds.
					dateStr += "-01";
					isPageRequest = false;
					getPresenter().getMonthlyData(dateStr, isPageRequest);
				} else {
					showToast("该月份没有你的月报记录");
				}
			}
		}).setType(new boolean[] { true, true, false, false, false, false })// 只显示年月
		                                                                    .setCancelText(getStringByResId(R.string.cancel))//取消按钮文字
		                                                                    .setSubmitText(getStringByResId(R.string.confirm))//确认按钮文字
		                                                                    .setContentSize(18)//滚轮文字大小
		                                                                    .setTitleSize(20)//标题文字大小
		                                                                    .setTitleText("选择查看的月份")//标题文字
		                                                                    .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
		                                                                    .isCyclic(false)//是否循环滚动
		                                                                    .setRange(Integer.parseInt(creatTime.split("-")[0]),
			                                                                    Integer.parseInt(nowDate.substring(0, 4)))
		                                                                    .setLabel("年", "月", "日", "", "", "")//默认设置为年月日时分秒
		                                                                    .setDate(selectedDate)//如果不设置的话，默认是系统时间
		                                                                    .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
		                                                                    .isDialog(false)//是否显示为对话框样式
		                                                                    .build().show();
	}

	@Override public void setMonthlyData(MonthlyBean.ResultBean resultBean) {
		mLoadingLayout.setStatus(0);
		MonthlyBean.ResultBean.TopBean top = resultBean.getTop();
		// A response for a picked month changes the label and figures but leaves nowDate and
		// creatTime as the bounds from the page-level load.
		if (isPageRequest) nowDate = top.getDate();
		if (isPageRequest) creatTime = top.getCreatetime();
		mMonth.setText(top.getDate());//月份
		mMonthlyDes.setText(top.getDescription());
		//圆形进度条
		mCircleProgressBar.setShowStatusMiddle(false);
		mCircleProgressBar.setShowMonthlyMiddle(true);
		mCircleProgressBar.setLevelStr(top.getTitle());
		mCircleProgressBar.setTopStr(getDefValue(String.valueOf(top.getLearnExponent()), "0"));
		mCircleProgressBar.setValue(top.getLearnExponent());
		//底部数据
		MonthlyBean.ResultBean.BottomBean.ChessBean chess = resultBean.getBottom().getChess();
		MonthlyBean.ResultBean.BottomBean.ExerciseBean exercise = resultBean.getBottom().getExercise();
		MonthlyBean.ResultBean.BottomBean.ReplayBean replay = resultBean.getBottom().getReplay();
		MonthlyBean.ResultBean.BottomBean.ScoreBean score = resultBean.getBottom().getScore();

		mAllChessTv.setText(String.format("总对弈数\n%s次", chess.getTotal()));
		mAllDrillTv.setText(String.format("总做题数\n%s题", exercise.getTotal()));
		mAllRecoverTv.setText(String.format("总复盘数\n%s次", replay.getTotal()));
		mAllChallengeTv.setText(String.format("总打谱数\n%s次", score.getTotal()));

		// Each call renders value, unit and caption in three separate styles, built by
		// setMultiTypeText.
		setMultiTypeText(TYPE_ONE, String.valueOf(chess.getTime()), " 分钟", "\n平均用时", mChessOneTv);
		setMultiTypeText(TYPE_ONE, String.valueOf(replay.getTime()), " 分钟", "\n平均用时", mRecoverTv);
		setMultiTypeText(TYPE_ONE, String.valueOf(score.getTime()), " 分钟", "\n平均用时", mChallengeTv);
		setMultiTypeText(TYPE_ONE, String.valueOf(exercise.getTime()), " 分钟", "\n每题均时", mDrillOneTv);
		setMultiTypeText(TYPE_ONE, String.valueOf(exercise.getTrialerror()), " 次", "\n均每题试错次", mDrillThreeTv);

		// The sign is dropped from the text and shown by the arrow instead, with zero counted as a
		// rise: -5 becomes " 5 分钟" with the down arrow. The first span covers chessTwo including
		// its leading space, and the second covers the unit.
		String chessTwo = String.format(Locale.CHINA, " %s", Math.abs(chess.getContrasTime()));
		String chessTwoWithUnit = chessTwo + " 分钟";
		SpannableString spanString = new SpannableString(chessTwoWithUnit);
		spanString.setSpan(new TextAppearanceSpan(this, R.style.tv_monthly_chess_up), 0, chessTwo.length(),
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(
			new TextAppearanceSpan(this, R.style.tv_monthly_five),
			chessTwo.length(), chessTwoWithUnit.length(),
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//Differential上升为0，下降为1
		setTextLeftImg(chess.getContrasTime() >= 0 ? 0 : 1, mChessTwoTv);
		mChessTwoTv.setText(spanString);

		setMultiTypeText(TYPE_TWO, String.valueOf(chess.getCorrectrate()), "%", "\n胜率", mChessThreeTv);

		// Same sign handling for the rate, but as plain text in one fixed color whatever the
		// direction, and zero again gets the up arrow.
		String chessFour = String.format(Locale.CHINA, " %s", Math.abs(chess.getContrastRate()));
		//Differential上升为0，下降为1
		setTextLeftImg(chess.getContrastRate() < 0 ? 1 : 0, mChessFourTv);
		mChessFourTv.setTextColor(Color.parseColor("#1eb5e7"));
		mChessFourTv.setText(chessFour + "%");

		setMultiTypeText(TYPE_TWO, String.valueOf(exercise.getCorrectrate()), "%", "\n胜率", mDrillTwoTv);
	}

	private void setTextLeftImg(int type, TextView textView) {
		//type为1，图片变成向下，type为0，图片变为向上
		Drawable arrowDrawable = null;
		// Any type other than 0 gives the down arrow.
		if (type == 0) {
			arrowDrawable = getDrawableByResId(R.drawable.up);
		} else {
			arrowDrawable = getDrawableByResId(R.drawable.down);
		}
		//setBounds设置显示宽高
		arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
		// setCompoundDrawables draws with the drawable's own bounds, which is why they are set to
		// its minimum size just above. The call puts the arrow on the left and clears the other
		// three sides.
		textView.setCompoundDrawables(arrowDrawable, null, null, null);
	}

	/**
	 * Builds one+two+three as one SpannableString with three adjoining spans whose offsets come
	 * from the part lengths. For one "12", two " 分钟" and three "\n平均用时", the value style covers
	 * 0–2, the unit style 2–5 and the caption style 5–10.
	 */
	private void setMultiTypeText(int type, String one, String two, String three, CustomTextView textView) {
		String combineStr = one + two + three;
		SpannableString spanString = new SpannableString(one + two + three);
		spanString.setSpan(
			new TextAppearanceSpan(this, R.style.tv_monthly_one), 0, one.length(),
			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int style;
		if (type == TYPE_ONE) {
			style = R.style.tv_monthly_two;
		} else {
			style = R.style.tv_monthly_four;
		}
		spanString.setSpan(new TextAppearanceSpan(this, style), one.length(), one.length() + two
			.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new TextAppearanceSpan(this, R.style.tv_monthly_three), one.length()
			+ two.length(), combineStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spanString);
	}

	@Override public void setViewStatus(int loading) {
		// Passes the loading layout and this activity, as reload listener, to the base helper.
		setViewStatus(mLoadingLayout, loading, this);
	}

	/**
	 * All three retry callbacks repeat the last request with the current dateStr and
	 * isPageRequest. A retry after a pick reloads that month, and a retry on the first load is
	 * still page-level.
	 */
	@Override public void onReload(View v) {
		getPresenter().getMonthlyData(dateStr, isPageRequest);
	}

	@Override public void onNetworkError(View v) {
		getPresenter().getMonthlyData(dateStr, isPageRequest);
	}

	@Override public void onEmpty(View v) {
		getPresenter().getMonthlyData(dateStr, isPageRequest);
	}

	@Override protected MonthlyPresenter createPresenter() {
		return new MonthlyPresenter(this);
	}

	@Override protected int onSettingUpContentViewResourceID() {
		return R.layout.activity_monthly;
	}

	@Override public void onBaseDestroy() {
		super.onBaseDestroy();
		getPresenter().interruptHttp();
	}
}
