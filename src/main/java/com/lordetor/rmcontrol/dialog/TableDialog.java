/*
 * Shows an error dialog for a table fault code passed in as a string, mapping "01", "02" and "03"
 * to a title and message from resources. Reset sends a four-byte packet through Utils and then
 * closes the dialog, while Cancel only closes it. show builds the arguments and posts the show
 * call to the UI thread.
 */
package com.lordetor.rmcontrol.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lordetor.rmcontrol.R;
import com.lordetor.rmcontrol.tools.Utils;

public class TableDialog extends DialogFragment {

    /**
     * Argument key for the error code, written by show and read in onCreate.
     */
    private static final String ERR_TABLE = "err_table";
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvCancel;
    private String mError;
    private TextView tvReset;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mError = args.getString(ERR_TABLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_table, container, false);
        bindEvents(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void bindEvents(View view) {
        tvTitle = view.findViewById(R.id.tvTitle);
        tvContent = view.findViewById(R.id.tvContent);
        tvReset = view.findViewById(R.id.tvReset);
        tvCancel = view.findViewById(R.id.tvCancel);

        // Codes are compared as exact strings, so null or any other value leaves the layout's own
        // title and text in place.
        if (mError != null) {
            if (mError.equals("01")) {
                tvTitle.setText(getContext().getString(R.string.f_error1));
                tvContent.setText(getContext().getString(R.string.m_error1));
            } else if (mError.equals("02")) {
                tvTitle.setText(getContext().getString(R.string.f_error2));
                tvContent.setText(getContext().getString(R.string.m_error2));
            } else if (mError.equals("03")) {
                tvTitle.setText(getContext().getString(R.string.f_error3));
                tvContent.setText(getContext().getString(R.string.m_error3));
            }
        }

        // Reset sends 0x6e 0x95 0x00 0x00 and then dismisses; no reply is awaited here.
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除桌板错误
                Utils.sendBytesData(new Byte[]{(byte) 0x6e, (byte) 0x95, (byte) 0x00, (byte) 0x00});
                dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static void show(final FragmentActivity context, final String error) {
        Bundle bundle = new Bundle();
        bundle.putString(ERR_TABLE, error);
        TableDialog dialog = new TableDialog();
        dialog.setArguments(bundle);

        // runOnUiThread lets callers on other threads use show. The dialog is built before the
        // post, and the Runnable only shows it under the tag "tableDialog".
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show(context.getSupportFragmentManager(),"tableDialog");
            }
        });
    }
}
