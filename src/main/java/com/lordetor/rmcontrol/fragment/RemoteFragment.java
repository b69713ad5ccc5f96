/*
 * Runs the remote-control screen, which has two layouts chosen by utils.mOriginalInterfaceNo. The
 * "wfrm" layout is a height table: a ruler, a unit switch and stacked images that stretch as the
 * ruler scrolls. The "yfrm" layout has release and hold buttons that swap which memory buttons are
 * shown. Touches on every RichButton go through onTouch, which checks the Bluetooth link, handles
 * the voice, alarm and fan press statuses, routes some tags to other fragments and passes presses
 * and releases to utils.combineData. The shared btnView field limits this to one pressed button at
 * a time. Height, unit and range reports come in through mLiftingLisenter, and a background thread
 * locks the ruler until the reported height stops changing.
 */
package com.lordetor.rmcontrol.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.activity.AlarmClockActivity;
import com.lordetor.rmcontrol.activity.RemoteActivity;
import com.lordetor.rmcontrol.base.BaseActivity;
import com.lordetor.rmcontrol.base.BaseFragment;
import com.lordetor.rmcontrol.dialog.FanDialog;
import com.lordetor.rmcontrol.popupwindow.PopWindow;
import com.lordetor.rmcontrol.seekbar.SignSeekBar;
import com.lordetor.rmcontrol.tools.LiftingLisenter;
import com.lordetor.rmcontrol.tools.UnitType;
import com.lordetor.rmcontrol.tools.Utils;
import com.lordetor.rmcontrol.view.RichButton;
import com.lordetor.rmcontrol.view.RulerView;

import java.util.HashMap;
import java.util.Map;

/**
 * The only constructor takes a context and a layout id and passes both to BaseFragment, so the
 * lint check that requires fragments to have a no-argument constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class RemoteFragment extends BaseFragment {
    private final static String TAG = "colin";
    private int mTime = 0;
    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 1;
    /**
     * Vertical slack in pixels that isBtnRelease allows above and below a button before a move
     * counts as leaving it.
     */
    private static final int DISTANCE_Y_CANCEL = 50;

    private Vibrator vibrator;
    private RichButton btn_head, btn_foot;
    /**
     * Tag of the view handled in the latest onTouch event, read again on each ACTION_DOWN and each
     * release.
     */
    private Object tag;
    /**
     * Press status read from the touched RichButton, where -1 is treated as having no special
     * status.
     */
    private int status;
    /**
     * True while the head button is selected and false for the foot button; it is passed to every
     * combineData call.
     */
    private boolean tagBool = true;
    /**
     * Tag string sent with the next combineData call; it starts as tag_none in onCreate and is
     * reset on each ACTION_DOWN.
     */
    private String tagFlag;

    private TextView mTvUnit;
    private Switch mSwUnit;
    private TextView mTvValue;
    private RulerView mRulerView;
    private RichButton btnRelease;
    private RichButton btnHold;

    //m1,m2
    private RichButton btnM1;
    private RichButton btnM2;
    private RichButton btnM1Short;
    private RichButton btnM2Short;
    private RichButton btnM1Long;
    private RichButton btnM2Long;


    private ImageView iv1, iv2, iv3, iv4;
    private ImageView ivM1, ivM2, ivM3;
    /**
     * Measured heights of the four stacked images, taken after layout; their sum becomes the
     * ruler's bottom padding.
     */
    private float iv1Height, iv2Height, iv3Height, iv4Height, mBottomPadding;
    private float mm;

    private Thread mMonitorThread;

    /**
     * Unit codes that setUnit compares against the unit string from the device.
     */
    public static final String CM = "00";
    public static final String INCH = "01";
    /**
     * Chooses whether heights are shown in centimetres or inches; it changes only when the device
     * reports a unit through setUnit, not when the switch is toggled.
     */
    private UnitType mUnitType = UnitType.CM;
    private SignSeekBar signSeekBar;

    /**
     * Registered with utils and receives the device's unit, height range and current height.
     */
    private final LiftingLisenter mLiftingLisenter = new LiftingLisenter() {
        @Override
        public void setUnit(String unit) {
            // Unknown unit codes leave everything unchanged. Calling setChecked fires the switch's
            // listener whenever the state actually flips, so that listener sends the matching 0x91
            // command back.
            if (unit.equals(CM)) {
                mUnitType = UnitType.CM;
                mTvUnit.setText(getString(R.string.f_cm));
                mSwUnit.setChecked(false);
            } else if (unit.equals(INCH)) {
                mUnitType = UnitType.INCH;
                mTvUnit.setText(getString(R.string.f_inch));
                mSwUnit.setChecked(true);
            }
        }

        @Override
        public void setRange(float minCM, float maxCM) {
            // Both limits are in centimetres, replacing the 60 to 125 default set in
            // initTableView.
            mRulerView.setNumRange(minCM, maxCM);
        }

        @Override
        public void setHeight(float curCM, float curInch) {
            // The ruler line is always placed in centimetres while the label uses the selected
            // unit. mCurHeight stores centimetres in both branches, so the monitor thread always
            // compares values in one unit.
            mRulerView.setLinePosition(curCM);
            switch (mUnitType) {
                case CM:
                    mTvValue.setText(String.valueOf(curCM));
                    mCurHeight = curCM;
                    break;
                case INCH:
                    mTvValue.setText(String.valueOf(curInch));
                    mCurHeight = curCM;
                    break;
            }
            // Every height report calls this, but only the first report of a movement starts a
            // thread.
            startMonitorTable();
        }

        // Locks the ruler while the height keeps changing, unlocks it once it stays still
        private void startMonitorTable() {
            // A monitor thread is already watching mCurHeight, and this report has just updated
            // it.
            if (mIsMoving) {
                return;
            }
            // Locks the ruler before the thread starts, so it cannot be dragged while the table is
            // moving.
            mRulerView.setScrollable(false);
            mIsMoving = true;
            mMonitorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Samples every 300 ms and keeps waiting while each sample differs from the
                    // one before. For example, if the last change lands at 350 ms, the 600 ms
                    // sample differs and the 900 ms sample matches, so the ruler unlocks 300 to
                    // 600 ms after the final change.
                    float lastHeight = mCurHeight;
                    while (mIsMoving) {
                        try {
                            Thread.sleep(300);
                            if (lastHeight != mCurHeight) {
                                lastHeight = mCurHeight;
                                continue;
                            }
                            mIsMoving = false;
                            break;
                        } catch (InterruptedException e) {
                            // The loop goes on after an interrupt because mIsMoving is still true.
                            e.printStackTrace();
                        }
                    }
                    // Reached when the height settles or when onDestroy clears mIsMoving.
                    mRulerView.setScrollable(true);
                }
            });
            mMonitorThread.start();
        }
    };
    /**
     * Volatile because the UI thread writes these fields and the monitor thread reads them.
     */
    private volatile boolean mIsMoving = false;
    private volatile float mCurHeight = 0f;

    public RemoteFragment(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag ends the monitor loop at its next check.
        mIsMoving = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagFlag = context.getString(R.string.tag_none);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

    }

    @Override
    public View initView(int layoutId) {
        View view = activity.getLayoutInflater().inflate(layoutId, null);
        // The table views are bound only for the "wfrm" layout.
        if (utils.mOriginalInterfaceNo.toLowerCase().equals("wfrm")) {
            initTableView(view);
        }
        return view;
    }

    /**
     * Release shows the two M buttons; hold shows the short and long pairs instead. These fields
     * are assigned only in the "yfrm" branch of initData, so call this only after those lookups.
     */
    private void setReleaseHold(boolean isRelease) {
        if (isRelease) {
            btnM1.setVisibility(View.VISIBLE);
            btnM2.setVisibility(View.VISIBLE);

            btnM1Short.setVisibility(View.GONE);
            btnM2Short.setVisibility(View.GONE);
            btnM1Long.setVisibility(View.GONE);
            btnM2Long.setVisibility(View.GONE);
        } else {
            btnM1.setVisibility(View.GONE);
            btnM2.setVisibility(View.GONE);

            btnM1Short.setVisibility(View.VISIBLE);
            btnM2Short.setVisibility(View.VISIBLE);
            btnM1Long.setVisibility(View.VISIBLE);
            btnM2Long.setVisibility(View.VISIBLE);
        }
    }

    private void initTableView(View view) {
        mTvUnit = view.findViewById(R.id.tvUnit);
        mSwUnit = view.findViewById(R.id.swUnit);
        // The switch starts in the centimetre state, matching the label text and style set below.
        mSwUnit.setChecked(false);
        mSwUnit.setSwitchPadding(15);
        mSwUnit.setSwitchTextAppearance(activity, R.style.sw_false);
        mSwUnit.setText(activity.getString(R.string.f_cm));
        mSwUnit.setTextColor(Color.WHITE);
        mSwUnit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Sends 0x6e 0x91 0 1 when checked and 0x6e 0x91 0 0 when unchecked, then updates
                // only the labels and switch style; mUnitType waits for the device's setUnit
                // report.
                if (isChecked) {
                    //inch
                    utils.sendBytesData(new Byte[]{(byte) 0x6e, (byte) 0x91, (byte) 0, (byte) 1});
                    mTvUnit.setText(activity.getString(R.string.f_inch));
                    mSwUnit.setText(activity.getString(R.string.f_inch));
                    mSwUnit.setSwitchTextAppearance(activity, R.style.sw_true);
                } else {
                    //cm
                    utils.sendBytesData(new Byte[]{(byte) 0x6e, (byte) 0x91, (byte) 0, (byte) 0});
                    mTvUnit.setText(activity.getString(R.string.f_cm));
                    mSwUnit.setText(activity.getString(R.string.f_cm));
                    mSwUnit.setSwitchTextAppearance(activity, R.style.sw_false);
                }

            }
        });
        mTvValue = view.findViewById(R.id.tvValue);
        iv1 = view.findViewById(R.id.iv1);
        iv2 = view.findViewById(R.id.iv2);
        iv3 = view.findViewById(R.id.iv3);
        iv4 = view.findViewById(R.id.iv4);

        ivM1 = view.findViewById(R.id.ivM1);
        ivM2 = view.findViewById(R.id.ivM2);
        ivM3 = view.findViewById(R.id.ivM3);

        ivM1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the fixed command 0x6e 0x95 0 0 on every tap.
                utils.sendBytesData(new Byte[]{(byte) 0x6e, (byte) 0x95, (byte) 0, (byte) 0});
            }
        });

        ivM2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        ivM3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        mRulerView = view.findViewById(R.id.rulerView);
        mRulerView.setTopPadding(80);
        // Default range in centimetres, kept until the device reports one through setRange.
        mRulerView.setNumRange(60f, 125f);
        mm = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, new DisplayMetrics());
        // Posted so it runs after layout, when getHeight returns measured sizes instead of 0.
        iv1.post(new Runnable() {
            @Override
            public void run() {
                iv1Height = iv1.getHeight();
                iv2Height = iv2.getHeight();
                iv3Height = iv3.getHeight();
                iv4Height = iv4.getHeight();
                // The combined image height is passed to the ruler as bottom padding, and the
                // label shows the ruler's starting position.
                mBottomPadding = iv1Height + iv2Height + iv3Height + iv4Height;
                mRulerView.setBottomPadding(mBottomPadding);
                mTvValue.setText(String.valueOf(mRulerView.getPositionMm()));
            }
        });
        mRulerView.setOnScaleValueChangeListener(new RulerView.OnScaleValueChangeListener() {
            @Override
            public void onScaleValueChangePx(float offsetPx) {
                // The height left over after padding and the scroll offset is split evenly between
                // iv2 and iv3. For example, a ruler 1000 px tall with 400 px padding and a 200 px
                // offset gives 200, so each image grows by 200 px over its measured height; a
                // larger offset makes space negative and shrinks them.
                float space = (mRulerView.getHeight() - mBottomPadding - offsetPx) / 2;
                ViewGroup.LayoutParams layoutParams1 = iv2.getLayoutParams();
                layoutParams1.height = Math.round(iv2Height + space);
                iv2.setLayoutParams(layoutParams1);

                ViewGroup.LayoutParams layoutParams2 = iv3.getLayoutParams();
                layoutParams2.height = Math.round(space + iv3Height);
                iv3.setLayoutParams(layoutParams2);
            }

            @Override
            public void onScaleValueChangeMm(float valueMm) {
                // Inches are rounded to one decimal: 72.5 cm gives 725 / 2.54 = 285.43, which
                // rounds to 285 and shows as 28.5.
                mTvValue.setText((mUnitType == UnitType.INCH ? Math.round(valueMm * 10 / 2.54f) / 10f : valueMm) + "");

            }

            @Override
            public void onScaleValueLastChange(float valueMm) {
                // Parses the displayed text rather than valueMm, so the label must hold a plain
                // float; an inch label is turned back into centimetres. Tenths are packed as
                // hundreds and remainder: "72.5" gives 725, so dataH is 7 and dataL is 25.
                float fHeight = Float.parseFloat((String) mTvValue.getText());
                if (mUnitType == UnitType.INCH) {
                    // An inch label is turned back into centimetres: 28.5 × 2.54 = 72.39, giving
                    // mmHeight 723, dataH 7 and dataL 23.
                    fHeight = fHeight * 2.54f;
                }
                //mmHeight
                int mmHeight = (int) (fHeight * 10);
                int dataH = mmHeight / 100;
                int dataL = mmHeight % 100;
                // dataL is always below 100, so it fits in one byte.
                utils.sendBytesData(new Byte[]{(byte) 0x6e, (byte) 0x88, (byte) dataH, (byte) dataL});


            }
        });


    }

    @Override
    public void initData() {
        super.initData();
        View rootView = getRootView();
        // The root view and each RichButton found by traverseView share this fragment's onTouch.
        rootView.setOnTouchListener(this);
        traverseView(rootView);
        if (utils.mOriginalInterfaceNo.toLowerCase().equals("wfrm")) {
            // traverseView may already have registered the listener for a "LIFT" label, so one is
            // set here only if none exists.
            if (utils.getLiftingLisenter() == null) {
                utils.setLiftingLisenter(mLiftingLisenter);
            }
            initTableView(rootView);

            // Sent once the lifting listener is registered and the table views are bound.
            utils.sendBytesData(new Byte[]{(byte) 0x6e, (byte) 0x94, (byte) 0, (byte) 0});

        } else if (utils.mOriginalInterfaceNo.toLowerCase().equals("yfrm")) {
            btnRelease = rootView.findViewById(R.id.btnRelease);
            btnHold = rootView.findViewById(R.id.btnHold);
            btnRelease.setOnClickListener(mOnClickListener);
            btnHold.setOnClickListener(mOnClickListener);
            // Release starts highlighted, matching setReleaseHold(true) below.
            btnRelease.setBackgroundResource(R.drawable.rec_press_release_press);


            btnM1 = rootView.findViewById(R.id.btnM1);
            btnM2 = rootView.findViewById(R.id.btnM2);

            btnM1Short = rootView.findViewById(R.id.btnM1Short);
            btnM2Short = rootView.findViewById(R.id.btnM2Short);

            btnM1Long = rootView.findViewById(R.id.btnM1Long);
            btnM2Long = rootView.findViewById(R.id.btnM2Long);
            setReleaseHold(true);
        }
    }

    /**
     * Walks the view tree depth-first and inspects only views that are not ViewGroups, wiring each
     * one by its type and tag.
     */
    private void traverseView(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                traverseView(((ViewGroup) view).getChildAt(i));
            }
        } else {
            if (view instanceof RichButton) {
                view.setOnTouchListener(this);
                if (view.getTag() != null) {
                    // The head-tagged button starts highlighted, with tagBool set to true.
                    if (view.getTag().toString().equals(context.getString(R.string.tag_head))) {
                        btn_head = view.findViewById(R.id.btn_head);
                        btn_head.setBackgroundResource(R.drawable.rec_head_press);
                        tagBool = true;
                    } else if (view.getTag().toString().equals(context.getString(R.string.tag_foot))) {
                        btn_foot = view.findViewById(R.id.btn_foot);
                    }
                }
                if (((RichButton) view).getAlarmClock() != null) {
                    // Each traversal appends the button's alarm value to the shared
                    // utils.alarmCommandList.
                    utils.alarmCommandList.add(((RichButton) view).getAlarmClock());
                }
            } else if (view instanceof TextView) {
                if (view.getTag() != null) {
                    // A TextView tagged "LIFT" becomes the height label and registers the lifting
                    // listener.
                    if (view.getTag().equals("LIFT")) {
                        mTvValue = (TextView) view;
                        utils.setLiftingLisenter(mLiftingLisenter);
                    }
                }
            } else if (view instanceof SignSeekBar) {
                String tag = (String) view.getTag();

                // A seek bar tagged "0235" is set up as the fan timer.
                if (tag != null && tag.equals("0235")) {

                    SignSeekBar seekbar = ((SignSeekBar) view);
                    float progress = 0f;
                    // Restores the saved position from "FAN_HOUR"/"TIME"; a missing or empty value
                    // starts the bar at 0.
                    String p = Utils.readStringFromLocate("FAN_HOUR", null, "TIME");
                    if (!TextUtils.isEmpty(p)) {
                        progress = Float.parseFloat(p);
                    }
                    // Runs from 0 to 5 in three sections.
                    seekbar.getConfigBuilder()
                            .min(0)
                            .max(5)
                            .progress(progress)
                            .sectionCount(3)
                            .sectionTextSize(12)
                            .autoAdjustSectionMark()
                            .sectionTextPosition(2)
                            .build();
                    seekbar.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
                        @Override
                        public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {

                        }

                        @Override
                        public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
                            // Positions without a timer command send the raw progress value
                            int data = progress;
                            switch (progress) {
                                case 0:
                                    data = Utils.hexToInt(getString(R.string.com_msg_off3));
                                    break;
                                case 2:
                                    data = Utils.hexToInt(getString(R.string.com_msg_10min));
                                    break;
                                case 3:
                                    data = Utils.hexToInt(getString(R.string.com_msg_20min));
                                    break;
                                case 5:
                                    data = Utils.hexToInt(getString(R.string.com_msg_30min));
                                    break;
                            }
                            // Sends 0x6e 0x01 0 data; the cast keeps only the low 8 bits of data.
                            utils.sendBytesData(new Byte[]{(byte) 0x6e, (byte) 0x01, (byte) 0, (byte) data});
                            Map<String, String> map = new HashMap<>();
                            // Saves progressFloat so the next traversal restores this position.
                            map.put("TIME", progressFloat + "");
                            Utils.saveStringToLoate("FAN_HOUR", map);

                        }

                        @Override
                        public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat) {

                        }
                    });


                }

            }

        }
    }


    /**
     * Highlights whichever of release or hold was tapped and shows its set of memory buttons.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnRelease:
                    btnRelease.setBackgroundResource(R.drawable.rec_press_release_press);
                    btnHold.setBackgroundResource(R.drawable.rec_press_hold_normal);
                    setReleaseHold(true);
                    break;
                case R.id.btnHold:
                    btnRelease.setBackgroundResource(R.drawable.rec_press_release_normal);
                    btnHold.setBackgroundResource(R.drawable.rec_press_hold_press);
                    setReleaseHold(false);
                    break;

            }
        }


    };


    /**
     * Returns true once the pointer leaves the button sideways, with no slack, or moves more than
     * 50 px above or below it. For a 100 px tall button, y = 160 exceeds 150 and returns true,
     * while y = -40 returns false.
     */
    private boolean isBtnRelease(RichButton btnView, int x, int y) {
        if (btnView == null)
            return false;
        if (x < 0 || x > btnView.getWidth()) {
            return true;
        }
        return y < -DISTANCE_Y_CANCEL || y > btnView.getHeight() + DISTANCE_Y_CANCEL;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // While Bluetooth is off, ACTION_DOWN asks the activity to check the Bluetooth state, and
        // every event is consumed so no button acts.
        if (!utils.getBluetoothStatus()) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                ((BaseActivity) context).checkBluetoothStatus();
            }
            return true;
        }
        if (view instanceof RichButton) {
            // A connection and a non-null bleGatt are both needed to send; otherwise the reconnect
            // path below runs.
            if (utils.isConnected && Utils.bleGatt != null) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Another button is still held, so this second press is ignored.
                        if (btnView != null)
                            return false;
                        status = ((RichButton) view).getPressStatus();
                        if (status != -1) {
                            // With the audio permission, the voice button starts the "menu"
                            // search, vibrates for 100 ms and sends nothing. Without it,
                            // permission is requested and handling falls through to the tag
                            // checks.
                            if (status == Integer.parseInt(context.getString(R.string.press_voice))) {

                                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                                        == PackageManager.PERMISSION_GRANTED) {


                                    ((RemoteActivity) activity).switchSearch("menu", 1);

                                    vibrator.vibrate(new long[]{0, 100}, -1);

                                    return false;
                                } else {
                                    ActivityCompat.requestPermissions(activity,
                                            new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_RECORD_AUDIO);
                                }

                            } else if (status == Integer.parseInt(context.getString(R.string.press_alarm))) {

                                // The alarm button opens AlarmClockActivity without sending a
                                // command.
                                Intent intent = new Intent(activity, AlarmClockActivity.class);
                                startActivity(intent);
                                return false;
                            } else if (status == Integer.parseInt(context.getString(R.string.press_fan))) {

                                // The fan button opens the head or foot fan dialog chosen by its
                                // tag, and sends nothing.
                                String tag = (String) view.getTag();
                                if (tag != null) {
                                    if (tag.equals(context.getString(R.string.head_fan))) {

                                        FanDialog.show(getActivity(), context.getString(R.string.head_fan));

                                    } else if (tag.equals(context.getString(R.string.foot_fan))) {

                                        FanDialog.show(getActivity(), context.getString(R.string.foot_fan));

                                    }

                                }


                                return false;

                            }
                        }
                        tag = view.getTag();
                        if (tag != null) {
                            if (tag.toString() != null) {
                                // These tags switch fragments through utils.setFragment and return
                                // before btnView is set, so no release is sent later.
                                if (tag.toString().toLowerCase().equals("b8tt") || tag.toString().toLowerCase().equals("b9tt")
                                        || tag.toString().toLowerCase().equals("zri0")) {
                                    utils.setFragment(activity, tag.toString());
                                    return true;

                                } else if (tag.toString().toLowerCase().equals("i4rm") || tag.toString().toLowerCase().equals("i5rm")) {
                                    utils.setFragment(activity, tag.toString());
                                    return true;
                                }else if(tag.toString().toLowerCase().equals("zr00")||tag.toString().toLowerCase().equals("zr01")){
                                    utils.setFragment(activity, tag.toString());
                                    return true;
                                }

                                // Head and foot only change the selection and return without
                                // sending; tagBool changes only when both buttons were found.
                                if (tag.toString().equals(context.getString(R.string.tag_head))) {
                                    tagFlag = context.getString(R.string.tag_head);
                                    if (btn_head != null && btn_foot != null) {
                                        btn_head.setBackgroundResource(R.drawable.rec_head_press);
                                        btn_foot.setBackgroundResource(R.drawable.rec_foot_normal);
                                        tagBool = true;
                                    }

                                    return true;
                                } else if (tag.toString().equals(context.getString(R.string.tag_foot))) {
                                    tagFlag = context.getString(R.string.tag_foot);
                                    if (btn_head != null && btn_foot != null) {
                                        btn_head.setBackgroundResource(R.drawable.rec_head_normal);
                                        btn_foot.setBackgroundResource(R.drawable.rec_foot_press);
                                        tagBool = false;
                                    }
                                    return true;
                                } else if (tag.toString().equals(context.getString(R.string.tag_msg_time))) {
                                    tagFlag = context.getString(R.string.tag_foot);
                                    PopWindow window = new PopWindow(getActivity());
                                    window.showAsDropDown(view, 80, 0, 0);
                                    return true;
                                } else {
                                    // Any other tag is sent as the flag with this press.
                                    tagFlag = tag.toString();
                                }
                            } else {
                                tagFlag = context.getString(R.string.tag_none);
                            }
                        } else {
                            tagFlag = context.getString(R.string.tag_none);
                        }
                        // Records the pressed button, so only a release from this same view is
                        // acted on.
                        btnView = view;
                        // Sends the press with the button's press status, the current tag flag and
                        // the head/foot choice.
                        utils.combineData((Activity) context, motionEvent, (RichButton) view, ((RichButton) view).getPressStatus(), tagFlag, tagBool);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (view instanceof RichButton) {
                            // Dragging outside the button drops com mode 1 to 0 through
                            // changeStatus.
                            if (isBtnRelease((RichButton) view, (int) motionEvent.getX(), (int) motionEvent.getY())) {
                                changeStatus();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A release or a cancelled gesture from any view other than the pressed
                        // one sends nothing.
                        if (btnView != view) {
                            break;
                        }
                        if (view instanceof RichButton) {
                            status = ((RichButton) view).getPressStatus();
                            // A voice button release with the permission starts the "wakeup"
                            // search, frees btnView and sends nothing.
                            if (status != -1 && status == Integer.parseInt(context.getString(R.string.press_voice))) {

                                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                                        == PackageManager.PERMISSION_GRANTED) {

                                    ((RemoteActivity) activity).switchSearch("wakeup", 2);
                                    btnView = null;
                                    return false;
                                }
                            }

                            tag = view.getTag();
                            if (tag != null) {
                                if (tag.toString() != null) {
                                    if (tag.toString().equals(context.getString(R.string.tag_head))) {
                                        return true;
                                    } else if (tag.toString().equals(context.getString(R.string.tag_foot))) {
                                        return true;
                                    }
                                }
                            }
                            // Cleared before sending, so the next ACTION_DOWN is accepted.
                            btnView = null;
                            // A continuous-press button sends no release while com mode is -1.
                            if (((RichButton) view).getPressStatus() == Integer.valueOf(getString(R.string.press_continue))
                                    && utils.getComMode() == -1) {
                                return false;
                            }
                            utils.combineData((Activity) context, motionEvent, (RichButton) view,
                                    ((RichButton) view).getPressStatus(), tagFlag, tagBool);
                        }
                }
            } else {
                // Any existing loading dialog, shown or not, means nothing new starts. Otherwise a
                // loading dialog appears and reconnection runs on a new thread.
                if (utils.loadingDialog != null && utils.loadingDialog.isShow()) {
                    return false;
                }
                if (utils.loadingDialog != null) {
                    return false;
                }
                utils.showLoading(activity, getActivity().getString(R.string.m_reconnecting));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        utils.reconnection(getActivity());
                    }
                }).start();
            }
            // RichButton events return false after handling unless a branch above already
            // returned.
            return false;
        } else {
            return false;
        }
    }

    /**
     * Only com mode 1 changes, becoming 0; every other mode is left as it is.
     */
    private void changeStatus() {
        if (utils.getComMode() == 1)
            utils.setComMode(0);
    }
}
