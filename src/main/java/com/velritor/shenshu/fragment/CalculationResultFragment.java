/*
 * Shows the result of a number calculation held in a CalculationBean: nine numbered positions,
 * each with a circle mark, a hexagram mark and a background flash, plus a block of labelled result
 * numbers and a Line9View that draws lines between positions. When the bean's isAnim flag is set,
 * startAnim replays how the result was reached by queuing timed messages on animHandler, one step
 * per 800 ms slot, that reveal title texts, circle marks, hexagram marks and finally the lines.
 * With isAnim off the same messages are queued with zero delay, so the end state appears at once.
 * Counts of marks per position are kept in int arrays indexed by position number and are pushed
 * into Line9View after each step. Taps on number images and lines open detail dialogs, taps on
 * result labels are forwarded to a Handler supplied by the host through setHandler, and share()
 * fetches a path from a server before opening a share dialog.
 */
package com.velritor.shenshu.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velritor.shenshu.App;
import com.velritor.shenshu.R;
import com.velritor.shenshu.bean.CalculationBean;
import com.velritor.shenshu.dialog.NineDetailDialog;
import com.velritor.shenshu.dialog.NineLineDialog;
import com.velritor.shenshu.dialog.ShareDialog;
import com.velritor.shenshu.request.NumabRequest;
import com.velritor.shenshu.utils.L;
import com.velritor.shenshu.utils.SSUtils;
import com.velritor.shenshu.views.CircleIV;
import com.velritor.shenshu.views.HexagramIV;
import com.velritor.shenshu.views.Line9View;
import com.velritor.shenshu.volleymanager.RequestListener;
import com.velritor.shenshu.widget.CircleImageView;

import org.json.JSONObject;

/**
 * Expects its arguments Bundle to carry the bean under the key "calculationBean", and expects a
 * host Handler set through setHandler before any result label is tapped or the replay ends; the
 * views, the queued steps and the dialogs all read the same bean instance.
 */
public class CalculationResultFragment extends Fragment implements View.OnClickListener {

    /**
     * Reassigned to a fresh Message on every click, because a Message handed to sendMessage
     * belongs to the queue until it is delivered and must not be filled in again.
     */
    Message msg = new Message();
    Bitmap shareBitmap;

    private View view;
    private HexagramIV hexagram1IV;
    private HexagramIV hexagram2IV;
    private HexagramIV hexagram3IV;
    private HexagramIV hexagram4IV;
    private HexagramIV hexagram5IV;
    private HexagramIV hexagram6IV;
    private HexagramIV hexagram7IV;
    private HexagramIV hexagram8IV;
    private HexagramIV hexagram9IV;
    private CircleIV circle1IV;
    private CircleIV circle2IV;
    private CircleIV circle3IV;
    private CircleIV circle4IV;
    private CircleIV circle5IV;
    private CircleIV circle6IV;
    private CircleIV circle7IV;
    private CircleIV circle8IV;
    private CircleIV circle9IV;
    private CircleImageView c1bgIV;
    private CircleImageView c2bgIV;
    private CircleImageView c3bgIV;
    private CircleImageView c4bgIV;
    private CircleImageView c5bgIV;
    private CircleImageView c6bgIV;
    private CircleImageView c7bgIV;
    private CircleImageView c8bgIV;
    private CircleImageView c9bgIV;

    private TextView calculationIngTV;
    private TextView calculationInfoTV;
    private TextView lifeNumTV;
    private TextView birthdayNumTV;
    private TextView zeroNumTV;
    private TextView restrictingNumTV;
    private TextView talentNumTV;
    private TextView zodiacNumTV;
    private TextView nullNumTV;
    private TextView natureNumTV;
    private Line9View line9View;
    RelativeLayout infoLayout;

    /**
     * Read from the arguments in onCreate; its isAnim flag picks the animated or the instant path,
     * and the CALCULATION_END step clears that flag on this same object.
     */
    private CalculationBean calculation;
    /**
     * Slot counter for the timeline: each queued step gets the delay animIndex * animTime and then
     * bumps the counter, so steps run in the order they were queued, one slot apart. It starts at
     * 1, so the first step waits one slot (800 ms when animating).
     */
    int animIndex = 1;
    /**
     * Length of one timeline slot and of most fade and scale animations; onCreate sets it to 800
     * ms when animating and 0 otherwise, which makes every step fire without delay but still in
     * queue order.
     */
    int animTime = 800;
    /**
     * Scratch reference for the step being built; a new Message is created for every step because
     * one Message cannot sit in the queue twice.
     */
    Message animMsg;
    /**
     * what codes understood by animHandler; each code leads to one method below, and the handler
     * ignores any other value.
     */
    private final int CALCULATION_START = 0;
    private final int CALCULATION_TITLE_IN = 1;
    private final int CALCULATION_TITLE_OUT = 2;
    private final int CALCULATION_CIRCLE = 3;
    private final int CALCULATION_LIFE = 4;
    private final int CALCULATION_LINE = 5;
    private final int CALCULATION_END = 6;


    /**
     * Runs the queued timeline steps on the thread whose Looper was current when the fragment was
     * created, which is where the views may be touched. CIRCLE and LIFE steps carry the position
     * number as a boxed Integer in obj, so any other obj type would throw on the cast; TITLE_IN
     * carries the title text, and the other cases read no payload.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 根据消息设置操作：
            switch (msg.what) {
                case CALCULATION_START:
                    startCalculcationIngIVAnim();
                    break;
                case CALCULATION_TITLE_IN:
                    startCalculcationInfoInAnim(msg);
                    break;
                case CALCULATION_TITLE_OUT:
                    startCalculcationInfoOutAnim();
                    break;
                case CALCULATION_CIRCLE:
                    drawableCircle((int) msg.obj);
                    break;
                case CALCULATION_LIFE:
                    drawableLife((int) msg.obj);
                    break;
                case CALCULATION_LINE:
                    srartLineAnim();
                    break;
                case CALCULATION_END:
                    // Final step: the overlay texts used during the replay are hidden and the
                    // result block is shown, replacing the INVISIBLE state set by setupInfoLayout.
                    calculationIngTV.setVisibility(View.INVISIBLE);
                    calculationInfoTV.setVisibility(View.INVISIBLE);
                    infoLayout.setVisibility(View.VISIBLE);
                    // Clearing the flag on the shared bean lets later readers of this object treat
                    // the replay as done.
                    calculation.isAnim = false;
                    // Two empty messages with codes 1002 and 1006 go to the host Handler;
                    // getHandler() is used without a null check, so setHandler must have been
                    // called before the replay ends.
                    getHandler().sendEmptyMessage(1002);
                    getHandler().sendEmptyMessage(1006);
                    break;
            }
        }


    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null and hold the bean under this key, or this line throws;
        // the cast also needs the stored Serializable to be a CalculationBean.
        calculation = (CalculationBean) getArguments().getSerializable("calculationBean");
        // A zero slot length turns the whole timeline into an instant replay: for example, the
        // fifth step is delayed 5 * 0 = 0 ms instead of 5 * 800 = 4000 ms.
        if (calculation.isAnim) {
            animTime = 800;
        } else {
            animTime = 0;
        }
        // Restarts the slot counter so the first queued step lands one slot after startAnim runs.
        animIndex = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_calculation_result, container, false);
        // initView must fill the view fields before startAnim queues steps, because every step
        // dereferences those fields when it runs.
        initView();
        startAnim();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Steps still queued when back leaves the sequence would end it on the next screen, showing
        // the result's top bar and guide there.
        animHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // The message is built on every click but sent only for the result labels, while the
        // number images open a dialog instead. what is always 25 and obj is the bean, and arg1
        // tells the host which label was tapped.
        msg = new Message();
        msg.what = 25;
        msg.obj = calculation;
        switch (v.getId()) {
            case R.id.num_1_imageview:
            case R.id.num_4_imageview:
            case R.id.num_7_imageview:
            case R.id.num_2_imageview:
            case R.id.num_5_imageview:
            case R.id.num_8_imageview:
            case R.id.num_3_imageview:
            case R.id.num_6_imageview:
            case R.id.num_9_imageview:
                showNineDetailDialog(v);
                break;
            case R.id.life_number_textview:
                // Label codes sent in arg1 are life 0, talent 1, birthday 2, zodiac 3, restricting
                // 4, null 5, zero 6 and nature 7; they do not follow the order of these cases, so
                // a new label needs its own distinct code.
                msg.arg1 = 0;
                getHandler().sendMessage(msg);
                break;
            case R.id.birthday_number_textview:
                msg.arg1 = 2;
                getHandler().sendMessage(msg);
                break;
            case R.id.zero_number_textview:
                msg.arg1 = 6;
                getHandler().sendMessage(msg);
                break;
            case R.id.restricting_number_textview:
                msg.arg1 = 4;
                getHandler().sendMessage(msg);
                break;
            case R.id.talent_number_textview:
                msg.arg1 = 1;
                getHandler().sendMessage(msg);
                break;
            case R.id.zodiac_number_textview:
                msg.arg1 = 3;
                getHandler().sendMessage(msg);
                break;
            case R.id.null_number_textview:
                msg.arg1 = 5;
                getHandler().sendMessage(msg);
                break;
            case R.id.nature_number_textview:
                msg.arg1 = 7;
                getHandler().sendMessage(msg);
                break;
        }
    }


    /**
     * Maps the tapped number image to the circle and hexagram views at the same grid position, and
     * reads each one's getIndex() along with the position id from 1 to 9 that findViewById gave
     * the circle. The id stays -1 only for a view that is none of the nine images, and onClick
     * never passes such a view here.
     */
    private void showNineDetailDialog(View v) {
        int circleIndex = 0;
        int hexagramIndex = 0;
        int id = -1;
        switch (v.getId()) {
            case R.id.num_1_imageview:
                circleIndex = circle1IV.getIndex();
                hexagramIndex = hexagram1IV.getIndex();
                id = circle1IV.getmId();
                break;
            case R.id.num_4_imageview:
                circleIndex = circle4IV.getIndex();
                hexagramIndex = hexagram4IV.getIndex();
                id = circle4IV.getmId();
                break;
            case R.id.num_7_imageview:
                circleIndex = circle7IV.getIndex();
                hexagramIndex = hexagram7IV.getIndex();
                id = circle7IV.getmId();
                break;
            case R.id.num_2_imageview:
                circleIndex = circle2IV.getIndex();
                hexagramIndex = hexagram2IV.getIndex();
                id = circle2IV.getmId();
                break;
            case R.id.num_5_imageview:
                circleIndex = circle5IV.getIndex();
                hexagramIndex = hexagram5IV.getIndex();
                id = circle5IV.getmId();
                break;
            case R.id.num_8_imageview:
                circleIndex = circle8IV.getIndex();
                hexagramIndex = hexagram8IV.getIndex();
                id = circle8IV.getmId();
                break;
            case R.id.num_3_imageview:
                circleIndex = circle3IV.getIndex();
                hexagramIndex = hexagram3IV.getIndex();
                id = circle3IV.getmId();
                break;
            case R.id.num_6_imageview:
                circleIndex = circle6IV.getIndex();
                hexagramIndex = hexagram6IV.getIndex();
                id = circle6IV.getmId();
                break;
            case R.id.num_9_imageview:
                circleIndex = circle9IV.getIndex();
                hexagramIndex = hexagram9IV.getIndex();
                id = circle9IV.getmId();
                break;
        }
        L.e("NineDetailDialog : " + circleIndex + " | " + hexagramIndex + " | " + id);
        // The dialog gets the shared bean plus both index values, and the position id is set
        // separately before it is shown through getFragmentManager() with an empty tag.
        NineDetailDialog dialog = new NineDetailDialog(calculation, circleIndex, hexagramIndex);
        dialog.setmId(id);
        dialog.show(getFragmentManager(), "");
    }

    /**
     * findViewById must run first, because every setup method writes into the view fields it
     * assigns; the remaining calls only fill text and sizes and can run in any order.
     */
    private void initView() {
        findViewById();

        setupInfoLayout();
        setupLine9View();
        setupLifeNumTV();
        setupBirthdayNumTV();
        setupZeroNumberTV();
        setupRestrictingNumberTV();
        setupTalentNumberTV();
        setupZodiacNumberTV();
        setupNullNumberTV();
        setupNatureNumberTV();
    }

    /**
     * While a replay is pending, the result block stays INVISIBLE, still keeping its space in the
     * layout, until the CALCULATION_END step shows it.
     */
    private void setupInfoLayout() {
        if (calculation.isAnim) {
            infoLayout.setVisibility(View.INVISIBLE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupLine9View() {
        // Makes the line view square, with both sides taken from App.getScreenWidth(), and
        // replaces whatever layout params the inflated view had.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(App.getScreenWidth(), App.getScreenWidth());
        line9View.setLayoutParams(params);
    }

    /**
     * Each result label is its string resource prefix followed by the bean's value exactly as the
     * getter returns it.
     */
    private void setupLifeNumTV() {
        lifeNumTV.setText(getString(R.string.info_life_num_1) + calculation.getLifeNum());
    }

    private void setupBirthdayNumTV() {
        birthdayNumTV.setText(getString(R.string.info_birth_num_1) + calculation.getBirthNum());
    }

    private void setupZeroNumberTV() {
        zeroNumTV.setText(getString(R.string.info_zero_num_1) + calculation.getZeroNum());
    }

    private void setupRestrictingNumberTV() {
        restrictingNumTV.setText(getString(R.string.info_restricting_num_1) + calculation.getRestrictingNum());
    }

    private void setupTalentNumberTV() {
        talentNumTV.setText(getString(R.string.info_talent_num_1) + calculation.getTalentNum());
    }

    private void setupZodiacNumberTV() {
        zodiacNumTV.setText(getString(R.string.info_zodiac_num_1) + calculation.getZodiacNum());
    }

    private void setupNullNumberTV() {
        // A null or empty value is shown as a fixed placeholder text; each "、" separator is then
        // stripped, so a value written as 3、6 would display as 36.
        String nullNum = calculation.getNullNum();
        if (TextUtils.isEmpty(nullNum)) nullNum = "无";
        nullNumTV.setText(getString(R.string.info_null_num_1) + nullNum.replace("、", ""));
    }

    private void setupNatureNumberTV() {
        natureNumTV.setText(getString(R.string.info_nature_num_1) + calculation.getNatureNum());
    }


    /**
     * Binds every view the fragment uses and wires the listeners; the circle views get position
     * ids 1 to 9 here, and showNineDetailDialog reads them back. The casts assume the layout's
     * view types match, and every lookup must find its view or the calls that follow throw.
     */
    private void findViewById() {
        infoLayout = (RelativeLayout) view.findViewById(R.id.info_layout);
        calculationIngTV = (TextView) view.findViewById(R.id.calculation_ing_imageview);
        calculationInfoTV = (TextView) view.findViewById(R.id.calculation_info_imageview);
        lifeNumTV = (TextView) view.findViewById(R.id.life_number_textview);
        birthdayNumTV = (TextView) view.findViewById(R.id.birthday_number_textview);
        zeroNumTV = (TextView) view.findViewById(R.id.zero_number_textview);
        restrictingNumTV = (TextView) view.findViewById(R.id.restricting_number_textview);
        talentNumTV = (TextView) view.findViewById(R.id.talent_number_textview);
        zodiacNumTV = (TextView) view.findViewById(R.id.zodiac_number_textview);
        nullNumTV = (TextView) view.findViewById(R.id.null_number_textview);
        natureNumTV = (TextView) view.findViewById(R.id.nature_number_textview);
        line9View = (Line9View) view.findViewById(R.id.line_9_view);
        lifeNumTV.setOnClickListener(this);
        birthdayNumTV.setOnClickListener(this);
        zeroNumTV.setOnClickListener(this);
        restrictingNumTV.setOnClickListener(this);
        talentNumTV.setOnClickListener(this);
        zodiacNumTV.setOnClickListener(this);
        nullNumTV.setOnClickListener(this);
        natureNumTV.setOnClickListener(this);
        // A touch on the line view is hit-tested against its drawn lines, and a hit opens a
        // NineLineDialog for that line, given the bean and the shared lineNums counts by
        // reference.
        line9View.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (v.getId()) {
                    case R.id.line_9_view:
                        // getLineId receives coordinates relative to the view; a result of 0 or
                        // below means no line was hit, and no dialog opens.
                        int lineId = line9View.getLineId(event.getX(), event.getY());
                        if (lineId > 0) {
                            NineLineDialog dialog = new NineLineDialog(calculation, lineNums);
                            dialog.setmId(lineId);
                            dialog.show(getFragmentManager(), "");
                        }
                        // performClick keeps the view's click and accessibility handling in step
                        // with this touch listener; returning false lets the view's own touch
                        // handling run as well.
                        v.performClick();
                        break;
                }
                return false;
            }
        });
        circle1IV = (CircleIV) view.findViewById(R.id.circle_1_imageview);
        circle2IV = (CircleIV) view.findViewById(R.id.circle_2_imageview);
        circle3IV = (CircleIV) view.findViewById(R.id.circle_3_imageview);
        circle4IV = (CircleIV) view.findViewById(R.id.circle_4_imageview);
        circle5IV = (CircleIV) view.findViewById(R.id.circle_5_imageview);
        circle6IV = (CircleIV) view.findViewById(R.id.circle_6_imageview);
        circle7IV = (CircleIV) view.findViewById(R.id.circle_7_imageview);
        circle8IV = (CircleIV) view.findViewById(R.id.circle_8_imageview);
        circle9IV = (CircleIV) view.findViewById(R.id.circle_9_imageview);
        // These ids must follow the grid order of the circle views, because showNineDetailDialog
        // passes them on as the position id of the tapped number.
        circle1IV.setmId(1);
        circle2IV.setmId(2);
        circle3IV.setmId(3);
        circle4IV.setmId(4);
        circle5IV.setmId(5);
        circle6IV.setmId(6);
        circle7IV.setmId(7);
        circle8IV.setmId(8);
        circle9IV.setmId(9);
        ((ImageView) view.findViewById(R.id.num_1_imageview)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.num_2_imageview)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.num_3_imageview)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.num_4_imageview)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.num_5_imageview)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.num_6_imageview)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.num_7_imageview)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.num_8_imageview)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.num_9_imageview)).setOnClickListener(this);
        hexagram1IV = (HexagramIV) view.findViewById(R.id.hexagram_1_imageview);
        hexagram2IV = (HexagramIV) view.findViewById(R.id.hexagram_2_imageview);
        hexagram3IV = (HexagramIV) view.findViewById(R.id.hexagram_3_imageview);
        hexagram4IV = (HexagramIV) view.findViewById(R.id.hexagram_4_imageview);
        hexagram5IV = (HexagramIV) view.findViewById(R.id.hexagram_5_imageview);
        hexagram6IV = (HexagramIV) view.findViewById(R.id.hexagram_6_imageview);
        hexagram7IV = (HexagramIV) view.findViewById(R.id.hexagram_7_imageview);
        hexagram8IV = (HexagramIV) view.findViewById(R.id.hexagram_8_imageview);
        hexagram9IV = (HexagramIV) view.findViewById(R.id.hexagram_9_imageview);
        c1bgIV = (CircleImageView) view.findViewById(R.id.circle_1_bg_imageview);
        c2bgIV = (CircleImageView) view.findViewById(R.id.circle_2_bg_imageview);
        c3bgIV = (CircleImageView) view.findViewById(R.id.circle_3_bg_imageview);
        c4bgIV = (CircleImageView) view.findViewById(R.id.circle_4_bg_imageview);
        c5bgIV = (CircleImageView) view.findViewById(R.id.circle_5_bg_imageview);
        c6bgIV = (CircleImageView) view.findViewById(R.id.circle_6_bg_imageview);
        c7bgIV = (CircleImageView) view.findViewById(R.id.circle_7_bg_imageview);
        c8bgIV = (CircleImageView) view.findViewById(R.id.circle_8_bg_imageview);
        c9bgIV = (CircleImageView) view.findViewById(R.id.circle_9_bg_imageview);
    }

    /**
     * Returns the host Handler, which stays null until setHandler is called.
     */
    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Host-supplied Handler that receives label taps and the end-of-replay messages; this fragment
     * never creates one itself.
     */
    private Handler handler;

    /**
     * Queues the whole replay in one pass, and nothing runs until the Looper delivers the steps.
     * The order is START, then four groups (nature, talent, zodiac, life), each made of TITLE_IN,
     * its number steps and TITLE_OUT, then TITLE_IN, LINE and TITLE_OUT for the lines, then END.
     * With natureNum "19" the first steps fall as START at 800 ms, TITLE_IN at 1600, circle 1 at
     * 2400 and circle 9 at 3200; the total step count depends on the bean, and END lands one slot
     * after the last step.
     */
    public void startAnim() {
        animMsg = new Message();
        animMsg.what = CALCULATION_START;
        animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
        animIndex++;

        animMsg = new Message();
        animMsg.what = CALCULATION_TITLE_IN;
        animMsg.obj = "先天数";
        animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
        animIndex++;
        // The group helpers advance the shared animIndex, so they must be called between the title
        // steps in this order to keep each group's number steps inside its own titles.
        startNatureAnim();
        animMsg = new Message();
        animMsg.what = CALCULATION_TITLE_OUT;
        animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
        animIndex++;

        animMsg = new Message();
        animMsg.what = CALCULATION_TITLE_IN;
        animMsg.obj = "天赋数";
        animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
        animIndex++;
        startTalentAnim();
        animMsg = new Message();
        animMsg.what = CALCULATION_TITLE_OUT;
        animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
        animIndex++;

        animMsg = new Message();
        animMsg.what = CALCULATION_TITLE_IN;
        animMsg.obj = "星座数";
        animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
        animIndex++;
        startZodiacAnim();
        animMsg = new Message();
        animMsg.what = CALCULATION_TITLE_OUT;
        animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
        animIndex++;

        animMsg = new Message();
        animMsg.what = CALCULATION_TITLE_IN;
        animMsg.obj = "命数";
        animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
        animIndex++;
        startLifeAnim();
        animMsg = new Message();
        animMsg.what = CALCULATION_TITLE_OUT;
        animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
        animIndex++;

        animMsg = new Message();
        animMsg.what = CALCULATION_TITLE_IN;
        animMsg.obj = "能量线";
        animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
        animIndex++;
        // The line step is queued after every circle and hexagram step because srartLineAnim reads
        // the index values that those steps left on the views.
        animMsg = new Message();
        animMsg.what = CALCULATION_LINE;
        animMsg.obj = lineNums;
        animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
        animIndex++;
        animMsg = new Message();
        animMsg.what = CALCULATION_TITLE_OUT;
        animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
        animIndex++;

        // END is queued last, so it runs after every drawing step and only then reveals the result
        // block.
        animMsg = new Message();
        animMsg.what = CALCULATION_END;
        animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
        animIndex++;
    }

    /**
     * Fades in the overlay text at the start of the replay; with isAnim off it does nothing, and
     * the text keeps the visibility it has in the layout.
     */
    private void startCalculcationIngIVAnim() {
        if (calculation.isAnim) {
            final AlphaAnimation alphaAim = new AlphaAnimation(0.0f, 1.0f);
            alphaAim.setDuration(animTime);
            calculationIngTV.setVisibility(View.VISIBLE);
            calculationIngTV.startAnimation(alphaAim);
        }
    }

    /**
     * Shows the title text from msg.obj, fading it in from transparent and growing it from zero
     * size about its centre over one slot; with isAnim off it does nothing.
     */
    private void startCalculcationInfoInAnim(Message msg) {
        if (calculation.isAnim) {
            final AnimationSet animSet = new AnimationSet(true);
            final AlphaAnimation alphaAim = new AlphaAnimation(0.0f, 1.0f);
            alphaAim.setDuration(animTime);
            final ScaleAnimation scaleAim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            animSet.setDuration(animTime);
            animSet.addAnimation(alphaAim);
            animSet.addAnimation(scaleAim);
            calculationInfoTV.setVisibility(View.VISIBLE);
            calculationInfoTV.startAnimation(animSet);
            calculationInfoTV.setText((String) msg.obj);
        }
    }

    /**
     * Fades the title out while doubling its size about its centre over one slot; visibility is
     * not changed here, the next TITLE_IN replaces the text, and END hides the view.
     */
    private void startCalculcationInfoOutAnim() {
        if (calculation.isAnim) {
            final AnimationSet animSet = new AnimationSet(true);
            final AlphaAnimation alphaAim = new AlphaAnimation(1.0f, 0.0f);
            alphaAim.setDuration(animTime);
            final ScaleAnimation scaleAim = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            animSet.setDuration(animTime);
            animSet.addAnimation(alphaAim);
            animSet.addAnimation(scaleAim);
            calculationInfoTV.startAnimation(animSet);
        }
    }

    /**
     * Queues one circle step per character of the nature number, reading each character as a digit
     * (a non-digit throws NumberFormatException), then adds circles for the day sum. For example,
     * day1=1 and day2=2 give 3, so one circle 3; day1=9 and day2=2 give 11, whose equal digits
     * give circles 1, 1 and then 2; day1=6 and day2=7 give 13, so one circle 4.
     */
    public void startNatureAnim() {
        String natureStr = calculation.getNatureNum();
        int natureInt;
        for (int i = 0; i < natureStr.length(); i++) {
            natureInt = Integer.parseInt(natureStr.substring(i, i + 1));
            animMsg = new Message();
            animMsg.what = CALCULATION_CIRCLE;
            animMsg.obj = natureInt;
            L.e("circle startNatureAnim 1 : " + animMsg.obj);
            animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
            animIndex++;
        }
        if (calculation.day1 != 0) {
            final int day = calculation.day1 + calculation.day2;
            if (day >= 10) {
                // For a two-digit sum, the first two characters of its decimal text are the tens
                // and units digits, and only their sum is shown unless the two digits match.
                final int dayI1 = Integer.parseInt(("" + day).substring(0, 1));
                final int dayI2 = Integer.parseInt(("" + day).substring(1, 2));
                if (dayI1 == dayI2) {
                    animMsg = new Message();
                    animMsg.what = CALCULATION_CIRCLE;
                    animMsg.obj = dayI1;
                    L.e("circle startNatureAnim 2 : " + animMsg.obj);
                    animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
                    animIndex++;
                    animMsg = new Message();
                    animMsg.what = CALCULATION_CIRCLE;
                    animMsg.obj = dayI2;
                    L.e("circle startNatureAnim 3 : " + animMsg.obj);
                    animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
                    animIndex++;
                }
                animMsg = new Message();
                animMsg.what = CALCULATION_CIRCLE;
                animMsg.obj = dayI1 + dayI2;
                L.e("circle startNatureAnim 4 : " + animMsg.obj);
                animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
                animIndex++;
            } else if (calculation.day2 != 0) {
                animMsg = new Message();
                animMsg.what = CALCULATION_CIRCLE;
                animMsg.obj = day;
                L.e("circle startNatureAnim 5 : " + animMsg.obj);
                animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
                animIndex++;
            }
        }
    }

    /**
     * Queues circle steps for the first two characters of the talent number, read as digits; the
     * string must start with at least two digits, or substring or parseInt throws.
     */
    public void startTalentAnim() {
        final int talentInt1 = Integer.parseInt(calculation.getTalentNum().substring(0, 1));
        final int talentInt2 = Integer.parseInt(calculation.getTalentNum().substring(1, 2));
        animMsg = new Message();
        animMsg.what = CALCULATION_CIRCLE;
        animMsg.obj = talentInt1;
        L.e("circle startTalentAnim 1 : " + animMsg.obj);
        animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
        animIndex++;
        animMsg = new Message();
        animMsg.what = CALCULATION_CIRCLE;
        animMsg.obj = talentInt2;
        L.e("circle startTalentAnim 2 : " + animMsg.obj);
        animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
        animIndex++;
    }

    /**
     * The three listed two-part forms are reduced to the digit after the slash, and any other
     * value must already parse as an int, which becomes the circle position; a result outside 0 to
     * 9 would overrun circleNums in drawableCircle.
     */
    public void startZodiacAnim() {
        String zodiacStr = calculation.getZodiacNum();
        if (zodiacStr.equals("10/1")) {
            zodiacStr = "1";
        } else if (zodiacStr.equals("11/2")) {
            zodiacStr = "2";
        } else if (zodiacStr.equals("12/3")) {
            zodiacStr = "3";
        }
        animMsg = new Message();
        animMsg.what = CALCULATION_CIRCLE;
        animMsg.obj = Integer.parseInt(zodiacStr);
        L.e("circle startZodiacAnim 1 : " + animMsg.obj);
        animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
        animIndex++;
    }

    /**
     * Queues hexagram steps for the life number, which is the sum of the eight year, month and day
     * fields reduced by adding digits, and sums below 10 give one step. For example, 22 gives 2, 2
     * then 4; 11 gives only 2; 35 gives 8; 29 gives 11, which then gives 1, 1 and 2; 19 gives 10,
     * which gives 1.
     */
    public void startLifeAnim() {
        final int life = calculation.year1 + calculation.year2 + calculation.year3 + calculation.year4 + calculation.month1 + calculation.month2 + calculation.day1 + calculation.day2;
        if (life < 10) {
            animMsg = new Message();
            animMsg.what = CALCULATION_LIFE;
            animMsg.obj = life;
            animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
            animIndex++;
        } else {
            // Only the first two characters of the sum's decimal text are used, so this split
            // assumes a two-digit total.
            final int life1 = Integer.parseInt(("" + life).substring(0, 1));
            final int life2 = Integer.parseInt(("" + life).substring(1, 2));
            if (life1 == life2) {
                // For a repeated first-level digit, both digits are shown before their sum, except
                // for 11, which goes straight to 2; in the second reduction only 11 can repeat,
                // because the digit sum is at most 18, and there both 1s are shown.
                if (life1 != 1 && life2 != 1) {
                    animMsg = new Message();
                    animMsg.what = CALCULATION_LIFE;
                    animMsg.obj = life1;
                    animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
                    animIndex++;
                    animMsg = new Message();
                    animMsg.what = CALCULATION_LIFE;
                    animMsg.obj = life2;
                    animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
                    animIndex++;
                }
                animMsg = new Message();
                animMsg.what = CALCULATION_LIFE;
                animMsg.obj = life1 + life2;
                animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
                animIndex++;
            } else {
                int lifeII = life1 + life2;
                if (lifeII < 10) {
                    animMsg = new Message();
                    animMsg.what = CALCULATION_LIFE;
                    animMsg.obj = lifeII;
                    animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
                    animIndex++;
                } else {
                    final int lifeII1 = Integer.parseInt(("" + lifeII).substring(0, 1));
                    final int lifeII2 = Integer.parseInt(("" + lifeII).substring(1, 2));
                    if (lifeII1 == lifeII2) {
                        animMsg = new Message();
                        animMsg.what = CALCULATION_LIFE;
                        animMsg.obj = lifeII1;
                        animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
                        animIndex++;
                        animMsg = new Message();
                        animMsg.what = CALCULATION_LIFE;
                        animMsg.obj = lifeII2;
                        animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
                        animIndex++;
                    }
                    animMsg = new Message();
                    animMsg.what = CALCULATION_LIFE;
                    animMsg.obj = lifeII1 + lifeII2;
                    animHandler.sendMessageDelayed(animMsg, animIndex * animTime);
                    animIndex++;
                }
            }
        }
    }

    /**
     * Per-position line counts indexed 1 to 9; index 0 is never incremented. srartLineAnim fills
     * the array, and it is handed by reference to both Line9View and NineLineDialog.
     */
    int[] lineNums = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * For each position, adds 1 when its circle view reports getIndex() above 0 and 1 more when
     * its hexagram view does, so each position gains 0, 1 or 2 per call. For example, a position
     * whose circle reports 2 and whose hexagram reports 0 gains 1. The counts and the isAnim flag
     * are then passed to Line9View.
     */
    public void srartLineAnim() {
        if (circle1IV.getIndex() > 0) {
            lineNums[1]++;
        }
        if (circle2IV.getIndex() > 0) {
            lineNums[2]++;
        }
        if (circle3IV.getIndex() > 0) {
            lineNums[3]++;
        }
        if (circle4IV.getIndex() > 0) {
            lineNums[4]++;
        }
        if (circle5IV.getIndex() > 0) {
            lineNums[5]++;
        }
        if (circle6IV.getIndex() > 0) {
            lineNums[6]++;
        }
        if (circle7IV.getIndex() > 0) {
            lineNums[7]++;
        }
        if (circle8IV.getIndex() > 0) {
            lineNums[8]++;
        }
        if (circle9IV.getIndex() > 0) {
            lineNums[9]++;
        }
        if (hexagram1IV.getIndex() > 0) {
            lineNums[1]++;
        }
        if (hexagram2IV.getIndex() > 0) {
            lineNums[2]++;
        }
        if (hexagram3IV.getIndex() > 0) {
            lineNums[3]++;
        }
        if (hexagram4IV.getIndex() > 0) {
            lineNums[4]++;
        }
        if (hexagram5IV.getIndex() > 0) {
            lineNums[5]++;
        }
        if (hexagram6IV.getIndex() > 0) {
            lineNums[6]++;
        }
        if (hexagram7IV.getIndex() > 0) {
            lineNums[7]++;
        }
        if (hexagram8IV.getIndex() > 0) {
            lineNums[8]++;
        }
        if (hexagram9IV.getIndex() > 0) {
            lineNums[9]++;
        }
        line9View.setLine(lineNums);
        line9View.setAnim(calculation.isAnim);
    }


    /**
     * How many circle steps have hit each position; drawableCircle indexes the array directly by
     * the step's number, so that number must lie between 0 and 9.
     */
    int[] circleNums = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Draws one circle mark: it counts the mark, fades the position's circle in over animTime,
     * bumps that view's own index and flashes the position's background view. A number of 0 is
     * only counted and changes no view, and the full counts go to Line9View after every step.
     */
    public void drawableCircle(int num) {
        L.e("circle : " + num);
        circleNums[num]++;
        // Flash length follows the same rule onCreate applies to animTime: 800 ms when animating,
        // 0 otherwise.
        int animTTime = 800;
        if (calculation.isAnim) {
            animTTime = 800;
        } else {
            animTTime = 0;
        }
        final AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setDuration(animTime);
        // The background flash joins a fade-in and a fade-out in one set, with the fade-out
        // started half the flash length later; the listener hides the background view again when
        // the set ends.
        final AnimationSet bgSet = new AnimationSet(true);
        bgSet.setDuration(animTTime);
        final AlphaAnimation bgInAnim = new AlphaAnimation(0, 1);
        bgInAnim.setDuration(animTTime / 2);
        bgSet.addAnimation(bgInAnim);
        final AlphaAnimation bgOutAnim = new AlphaAnimation(1, 0);
        bgOutAnim.setDuration(animTTime / 2);
        bgOutAnim.setStartOffset(animTTime / 2);
        bgSet.addAnimation(bgOutAnim);
        // Positions 1 to 9 each have their own circle view and background view, and the nine cases
        // differ only in which views they touch.
        switch (num) {
            case 1:
                circle1IV.setVisibility(View.VISIBLE);
                circle1IV.startAnimation(alphaAnim);
                circle1IV.addIndex();
                c1bgIV.setVisibility(View.VISIBLE);
                c1bgIV.startAnimation(bgSet);
                // The listener is attached right after startAnimation, and the end callback still
                // reaches it because the animation advances only on later draw passes; hiding on
                // end keeps the background invisible between flashes.
                bgSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        c1bgIV.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            case 2:
                circle2IV.setVisibility(View.VISIBLE);
                circle2IV.startAnimation(alphaAnim);
                circle2IV.addIndex();
                c2bgIV.setVisibility(View.VISIBLE);
                c2bgIV.startAnimation(bgSet);
                bgSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        c2bgIV.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            case 3:
                circle3IV.setVisibility(View.VISIBLE);
                circle3IV.startAnimation(alphaAnim);
                circle3IV.addIndex();
                c3bgIV.setVisibility(View.VISIBLE);
                c3bgIV.startAnimation(bgSet);
                bgSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        c3bgIV.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            case 4:
                circle4IV.setVisibility(View.VISIBLE);
                circle4IV.startAnimation(alphaAnim);
                circle4IV.addIndex();
                c4bgIV.setVisibility(View.VISIBLE);
                c4bgIV.startAnimation(bgSet);
                bgSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        c4bgIV.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            case 5:
                circle5IV.setVisibility(View.VISIBLE);
                circle5IV.startAnimation(alphaAnim);
                circle5IV.addIndex();
                c5bgIV.setVisibility(View.VISIBLE);
                c5bgIV.startAnimation(bgSet);
                bgSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        c5bgIV.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            case 6:
                circle6IV.setVisibility(View.VISIBLE);
                circle6IV.startAnimation(alphaAnim);
                circle6IV.addIndex();
                c6bgIV.setVisibility(View.VISIBLE);
                c6bgIV.startAnimation(bgSet);
                bgSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        c6bgIV.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            case 7:
                circle7IV.setVisibility(View.VISIBLE);
                circle7IV.startAnimation(alphaAnim);
                circle7IV.addIndex();
                c7bgIV.setVisibility(View.VISIBLE);
                c7bgIV.startAnimation(bgSet);
                bgSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        c7bgIV.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            case 8:
                circle8IV.setVisibility(View.VISIBLE);
                circle8IV.startAnimation(alphaAnim);
                circle8IV.addIndex();
                c8bgIV.setVisibility(View.VISIBLE);
                c8bgIV.startAnimation(bgSet);
                bgSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        c8bgIV.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            case 9:
                circle9IV.setVisibility(View.VISIBLE);
                circle9IV.startAnimation(alphaAnim);
                circle9IV.addIndex();
                c9bgIV.setVisibility(View.VISIBLE);
                c9bgIV.startAnimation(bgSet);
                bgSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        c9bgIV.setVisibility(View.INVISIBLE);
                    }
                });
                break;
        }
        line9View.setCircleIndexs(circleNums);
    }

    /**
     * How many hexagram steps have hit each position, indexed by the step's number from 0 to 9 and
     * pushed to Line9View after every drawableLife call.
     */
    int[] hexagramNums = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Draws one hexagram mark the way drawableCircle draws circles, except that the mark shrinks
     * from double size to normal about its centre instead of fading in. It flashes the same
     * background views the circle steps use, so a circle and a hexagram at one position share one
     * flash view.
     */
    public void drawableLife(int num) {
        hexagramNums[num]++;
        int animTTime = 800;
        if (calculation.isAnim) {
            animTTime = 800;
        } else {
            animTTime = 0;
        }
        final ScaleAnimation scaleAim = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        final AnimationSet scaleSet = new AnimationSet(true);
        scaleSet.setDuration(animTTime);
        scaleSet.addAnimation(scaleAim);
        final AnimationSet bgSet = new AnimationSet(true);
        bgSet.setDuration(animTTime);
        final AlphaAnimation bgInAnim = new AlphaAnimation(0, 1);
        bgInAnim.setDuration(animTTime / 2);
        bgSet.addAnimation(bgInAnim);
        final AlphaAnimation bgOutAnim = new AlphaAnimation(1, 0);
        bgOutAnim.setDuration(animTTime / 2);
        bgOutAnim.setStartOffset(animTTime / 2);
        bgSet.addAnimation(bgOutAnim);
        // As in drawableCircle, a 0 is only counted, and a number above 9 throws at the array
        // increment before this switch is reached.
        switch (num) {
            case 1:
                hexagram1IV.setVisibility(View.VISIBLE);
                hexagram1IV.startAnimation(scaleSet);
                hexagram1IV.addIndex();
                c1bgIV.setVisibility(View.VISIBLE);
                c1bgIV.startAnimation(bgSet);
                bgSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        c1bgIV.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            case 2:
                hexagram2IV.setVisibility(View.VISIBLE);
                hexagram2IV.startAnimation(scaleSet);
                hexagram2IV.addIndex();
                c2bgIV.setVisibility(View.VISIBLE);
                c2bgIV.startAnimation(bgSet);
                bgSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        c2bgIV.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            case 3:
                hexagram3IV.setVisibility(View.VISIBLE);
                hexagram3IV.startAnimation(scaleSet);
                hexagram3IV.addIndex();
                c3bgIV.setVisibility(View.VISIBLE);
                c3bgIV.startAnimation(bgSet);
                bgSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        c3bgIV.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            case 4:
                hexagram4IV.setVisibility(View.VISIBLE);
                hexagram4IV.startAnimation(scaleSet);
                hexagram4IV.addIndex();
                c4bgIV.setVisibility(View.VISIBLE);
                c4bgIV.startAnimation(bgSet);
                bgSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        c4bgIV.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            case 5:
                hexagram5IV.setVisibility(View.VISIBLE);
                hexagram5IV.startAnimation(scaleSet);
                hexagram5IV.addIndex();
                c5bgIV.setVisibility(View.VISIBLE);
                c5bgIV.startAnimation(bgSet);
                bgSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        c5bgIV.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            case 6:
                hexagram6IV.setVisibility(View.VISIBLE);
                hexagram6IV.startAnimation(scaleSet);
                hexagram6IV.addIndex();
                c6bgIV.setVisibility(View.VISIBLE);
                c6bgIV.startAnimation(bgSet);
                bgSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        c6bgIV.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            case 7:
                hexagram7IV.setVisibility(View.VISIBLE);
                hexagram7IV.startAnimation(scaleSet);
                hexagram7IV.addIndex();
                c7bgIV.setVisibility(View.VISIBLE);
                c7bgIV.startAnimation(bgSet);
                bgSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        c7bgIV.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            case 8:
                hexagram8IV.setVisibility(View.VISIBLE);
                hexagram8IV.startAnimation(scaleSet);
                hexagram8IV.addIndex();
                c8bgIV.setVisibility(View.VISIBLE);
                c8bgIV.startAnimation(bgSet);
                bgSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        c8bgIV.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            case 9:
                hexagram9IV.setVisibility(View.VISIBLE);
                hexagram9IV.startAnimation(scaleSet);
                hexagram9IV.addIndex();
                c9bgIV.setVisibility(View.VISIBLE);
                c9bgIV.startAnimation(bgSet);
                bgSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        c9bgIV.setVisibility(View.INVISIBLE);
                    }
                });
                break;
        }
        line9View.setHexagramIndexs(hexagramNums);
    }

    /**
     * Shows a progress dialog, asks the server through NumabRequest for a share path keyed by the
     * bean's birthdt, and closes the progress dialog on both success and request failure. On
     * success with an empty "err" field it opens a ShareDialog whose text and image link end with
     * the returned "url" value appended to a fixed base address; otherwise the "err" text is shown
     * as a toast. A failed request only closes the progress dialog and shows no message.
     */
    public void share() {
        SSUtils.showProgressDialog(getActivity(), "");
        NumabRequest.getUrl(calculation.birthdt, new RequestListener() {
            @Override
            public void requestSuccess(JSONObject json) {
                if (TextUtils.isEmpty(json.optString("err"))) {
                    ShareDialog shareDialog = new ShareDialog(getActivity());
                    shareDialog.setBirthdt(calculation.birthdt);
                    // The returned path is joined by plain string concatenation, and optString
                    // yields an empty string for an absent "url" key, so the base address is then
                    // used alone.
                    shareDialog.setContent("#数字测算# 30秒洞悉人性，准哭了，小伙伴们快来看看！https://www.shareapp.example/numerology"
                            + json.optString("url"));
                    shareDialog.setShareImg(view, "https://www.shareapp.example/numerology" + json.optString("url"));
                    shareDialog.show(getFragmentManager(), "");
                } else {
                    SSUtils.showToast(json.optString("err"));
                }
                // Dismissed after either branch, so the progress dialog closes whether or not the
                // server reported an error.
                SSUtils.dismissDialog();
            }

            @Override
            public void requestError(VolleyError e) {
                SSUtils.dismissDialog();
            }
        });
    }


}
