/*
 * Shows a settings dialog for either the head fan or the foot fan, chosen by comparing the title
 * passed to show with two string resources. bindEvents loads that fan's stored time and volume and
 * sets up two SignSeekBars with them. The bars report their final positions back into mTime and
 * mVolume through getProgressOnFinally. On confirm, saveValue stores those positions under the
 * fan's key, turns each into a one-byte command code and sends two four-byte packets through
 * Utils, time first and volume second. The title is read in onCreate, and both bindEvents and
 * saveValue compare against it.
 */
package com.lordetor.rmcontrol.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.seekbar.SignSeekBar;
import com.lordetor.rmcontrol.tools.Utils;

/**
 * Acts as the click listener for both buttons, told apart by view id, and as the progress listener
 * for both seek bars, told apart by reference.
 */
public class FanDialog extends DialogFragment implements View.OnClickListener, SignSeekBar.OnProgressChangedListener {

    private static final String TAG = "colin";
    /**
     * Argument key under which show stores the title and onCreate reads it back.
     */
    private static final String BUNDLE_TITLE = "title";
    /**
     * TIME and VOLUME are the value keys, and HEAD_FAN and FOOT_FAN the group keys, given to
     * Utils.readValueFromLocate and saveValueFromLocate.
     */
    private static final String TIME = "TIME";
    private static final String VOLUME = "VOLUME";
    private static final String HEAD_FAN = "HEAD_FAN";
    private static final String FOOT_FAN = "FOOT_FAN";
    private SignSeekBar signSeekBarTime;
    private SignSeekBar signSeekBarVolume;
    private String mTitle;
    /**
     * Slider positions: mTime runs 0 to 6 and mVolume 0 to 100. Both start from stored values and
     * afterwards change only in getProgressOnFinally.
     */
    private int mTime;
    private int mVolume;
    private Button btnConfirm;
    private Button btnCancel;
    private TextView tvTitle;
    private Utils utils;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mTitle = args.getString(BUNDLE_TITLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fan, container, false);
        // Runs before onViewCreated, so the views and stored values are in place before the dialog
        // window is styled.
        bindEvents(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Removes the dialog's title bar and makes the window background transparent, so only the
        // layout's own background shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void bindEvents(View view) {
        // Kept for sendBytesData and threadSleep in saveValue.
        utils = Utils.getUtils(getActivity());
        // Stored values come back as strings with a default of "0", so a fan that was never saved
        // opens with both sliders at 0.
        if (mTitle.equals(getString(R.string.head_fan))) {
            mTime = Integer.parseInt(Utils.readValueFromLocate(HEAD_FAN, TIME, "0"));
            mVolume = Integer.parseInt(Utils.readValueFromLocate(HEAD_FAN, VOLUME, "0"));
        } else if (mTitle.equals(getString(R.string.foot_fan))) {
            mTime = Integer.parseInt(Utils.readValueFromLocate(FOOT_FAN, TIME, "0"));
            mVolume = Integer.parseInt(Utils.readValueFromLocate(FOOT_FAN, VOLUME, "0"));
        }

        tvTitle = view.findViewById(R.id.tvTitle);
        if (mTitle != null) {
            tvTitle.setText(mTitle);
        }

        signSeekBarTime = view.findViewById(R.id.sign_seek_bar_time);
        // Seven positions from 0 to 6, one per section mark, shown with the hour unit. The
        // starting progress is the value saved last time.
        signSeekBarTime.getConfigBuilder()
                .min(0)
                .max(6)
                .progress(mTime)
                .sectionCount(6)
                .thumbColor(ContextCompat.getColor(getContext(), R.color.sign_seek_bar_trace))
                .sectionTextColor(ContextCompat.getColor(getContext(), R.color.sign_seek_bar_text))
                .sectionTextSize(10)
                .sectionTextPosition(2)
                .autoAdjustSectionMark()
                .setUnit(getContext().getString(R.string.f_unit_hour))
                .build();
        signSeekBarTime.setOnProgressChangedListener(this);

        signSeekBarVolume = view.findViewById(R.id.sign_seek_bar_volume);
        // Five sections over 0 to 100 put marks every 20, the same six values that saveValue turns
        // into codes.
        signSeekBarVolume.getConfigBuilder()
                .min(0)
                .max(100)
                .progress(mVolume)
                .sectionCount(5)
                .thumbColor(ContextCompat.getColor(getActivity(), R.color.sign_seek_bar_trace))
                .sectionTextColor(ContextCompat.getColor(getActivity(), R.color.sign_seek_bar_text))
                .sectionTextSize(10)
                .sectionTextPosition(2)
                .autoAdjustSectionMark()
                .setUnit("%")
                .build();

        btnConfirm = view.findViewById(R.id.btn_confirm);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        signSeekBarVolume.setOnProgressChangedListener(this);

    }

    @Override
    public void onClick(View view) {
        // Cancel closes without saving. Confirm saves and sends first, then closes.
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                saveValue();
                dismiss();
                break;
        }
    }

    /**
     * 保存数据
     */
    private void saveValue() {
        // Each time position has a fixed code: 0 to 6 become 208 to 214 in order, so position 3
        // gives 211.
        int outTime = 0;
        int outVolume = 0;

        // 将滑块档位转换为命令码
        switch (mTime) {
            case 0:
                outTime = 208;
                break;
            case 1:
                outTime = 209;
                break;
            case 2:
                outTime = 210;
                break;
            case 3:
                outTime = 211;
                break;
            case 4:
                outTime = 212;
                break;
            case 5:
                outTime = 213;
                break;
            case 6:
                outTime = 214;
                break;
        }

        // Volume marks 0, 20, 40, 60, 80 and 100 become 215 to 220, so 60 gives 218.
        switch (mVolume) {
            case 0:
                outVolume = 215;
                break;
            case 20:
                outVolume = 216;
                break;
            case 40:
                outVolume = 217;
                break;
            case 60:
                outVolume = 218;
                break;
            case 80:
                outVolume = 219;
                break;
            case 100:
                outVolume = 220;
                break;
        }

        // Positions are stored rather than codes, so the next bindEvents can restore the sliders
        // directly.
        if (mTitle.equals(getString(R.string.head_fan))) {
            Utils.saveValueFromLocate(HEAD_FAN, TIME, mTime + "");
            Utils.saveValueFromLocate(HEAD_FAN, VOLUME, mVolume + "");

            /*
            * 控制头风扇
            * */
            utils.sendBytesData(new Byte[]{(byte) 0x6e, (byte) 0x01, (byte) (outTime & 0xff), (byte) 0x00});
            // The two packets go out one after the other, with threadSleep(300) between them: time
            // first, then volume.
            utils.threadSleep(300);

            /*
             * 控制头风扇
             * */
            utils.sendBytesData(new Byte[]{(byte) 0x6e, (byte) 0x01, (byte) (outVolume & 0xff), (byte) 0x00});
        } else if (mTitle.equals(getString(R.string.foot_fan))) {
            // The foot fan uses the same codes but a different packet layout. It puts 0x01 in the
            // third byte and the code in the fourth, while the head fan puts the code in the third
            // byte and 0x00 in the fourth.
            Utils.saveValueFromLocate(FOOT_FAN, TIME, mTime + "");
            Utils.saveValueFromLocate(FOOT_FAN, VOLUME, mVolume + "");

            /*
            * 控制脚风扇
            * */
            utils.sendBytesData(new Byte[]{(byte) 0x6e, (byte) 0x01, (byte) 0x01, (byte) (outTime & 0xff)});
            utils.threadSleep(300);

            /*
            * 控制脚风扇
            * */
            utils.sendBytesData(new Byte[]{(byte) 0x6e, (byte) 0x01, (byte) 0x01, (byte) (outVolume & 0xff)});
        }
    }

    /**
     * Puts the title in the argument bundle and shows the dialog under the tag "FanDialog". Values
     * are loaded and sent only if the title equals one of the two fan strings.
     */
    public static void show(final FragmentActivity activity, final String title) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);

        FanDialog dialog = new FanDialog();
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), "FanDialog");
    }


    /**
     * Live drag updates are ignored; only the final value from getProgressOnFinally counts.
     */
    @Override
    public void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {

    }

    @Override
    public void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat) {

    }

    @Override
    public void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser) {
        // The bar is matched by reference, so each final position lands in its own field.
        if (signSeekBar == signSeekBarTime) {
            mTime = progress;
        } else if (signSeekBar == signSeekBarVolume) {
            mVolume = progress;
        }
    }
}
