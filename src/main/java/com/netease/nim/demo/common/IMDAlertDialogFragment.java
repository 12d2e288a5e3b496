/*
 * A non-cancelable alert dialog, configured entirely from its arguments Bundle. The newInstance
 * overloads pack the title, message, alignment, button labels, prefilled input and three flags
 * under fixed keys, and onViewCreated reads them back to show, hide, recolour or relabel the
 * inflated views. Either button passes the input field's current text to the optional listener and
 * then dismisses the dialog. The listener lives only in a field, so it must be set again on any
 * new instance.
 */
package com.netease.nim.demo.common;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.calrelor.im.R;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;

public class IMDAlertDialogFragment extends DialogFragment {
    /**
     * With force true the cancel button is hidden. Alignment defaults to "center", and the empty
     * labels leave the layout's own button texts in place.
     */
    public static IMDAlertDialogFragment newInstance(String tittle, String message,boolean force){
        return newInstance(tittle,message,"center","","","",force,false,false);
    }
    public static IMDAlertDialogFragment newInstance(String tittle, String message,boolean force,boolean warnning,boolean edit){
        return newInstance(tittle,message,"center","","","",force,warnning,edit);
    }
    public static IMDAlertDialogFragment newInstance(String tittle, String message){
        return newInstance(tittle,message,"center","","","",false,false,false);
    }
    /**
     * Each key written here must match the one read in onViewCreated. The warnning argument is
     * stored under "warning", which is the key read back.
     */
    public static IMDAlertDialogFragment newInstance(String tittle, String message,String messageAlignment, String cancel,String commit,String editText,boolean force,boolean warnning,boolean edit){
        IMDAlertDialogFragment fragment = new IMDAlertDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tittle",tittle);
        bundle.putString("message",message);
        bundle.putString("messageAlignment",messageAlignment);
        bundle.putString("cancel",cancel);
        bundle.putString("commit",commit);
        bundle.putString("editText",editText);
        bundle.putBoolean("force",force);
        bundle.putBoolean("warning",warnning);
        bundle.putBoolean("edit",edit);
        fragment.setArguments(bundle);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * This is not part of the arguments, so it is held only by this instance. When it is null, a
     * button click only dismisses the dialog.
     */
    private OnDialogButtonListener onDialogButtonListener;

    public OnDialogButtonListener getOnDialogButtonListener() {
        return onDialogButtonListener;
    }

    public void setOnDialogButtonListener(OnDialogButtonListener onDialogButtonListener) {
        this.onDialogButtonListener = onDialogButtonListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.imd_alert_dialog_fragment, container, false);
        // The back key and taps outside do not close the dialog, so one of the two buttons is the
        // only way to dismiss it.
        setCancelable(false);
        // Colour value 0 is fully transparent, so only the inflated layout's own background is
        // visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        String tittle = getArguments().getString("tittle");
        String message = getArguments().getString("message");
        String cancel = getArguments().getString("cancel");
        String commit = getArguments().getString("commit");
        String editText = getArguments().getString("editText");
        String messageAlignment = getArguments().getString("messageAlignment");
        boolean force = getArguments().getBoolean("force");
        boolean warning = getArguments().getBoolean("warning");
        boolean edit = getArguments().getBoolean("edit");

        EditText editText1 = view.findViewById(R.id.editText);
        TextView title_textView = view.findViewById(R.id.title_textView);
        TextView message_textView = view.findViewById(R.id.message_textView);
        View bottom_center_line = view.findViewById(R.id.bottom_center_line);
        Button cancel_button = view.findViewById(R.id.cancel_button);
        Button commit_button = view.findViewById(R.id.commit_button);


        // A null or empty message removes the message view from the layout entirely, rather than
        // leaving a blank line.
        if(TextUtils.isEmpty(message)){
            message_textView.setVisibility(View.GONE);
        }else{
            message_textView.setText(message);
            // Centering is applied first and only "left" overrides it, so any other value, such as
            // "right", stays centered.
            message_textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            if(messageAlignment.equals("left")){
                message_textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            }
        }
        // When edit is false the field is hidden, but the click handlers below still read its text
        // and pass it on.
        if(!edit) {
            editText1.setVisibility(View.GONE);
        }else{
            // An empty editText leaves the field as the layout defines it, so the user starts with
            // no prefilled value.
            if(!TextUtils.isEmpty(editText)){
                editText1.setText(editText);
            }
        }
        // Hiding the divider along with the cancel button leaves the commit button alone in the
        // bottom row.
        if(force){
            cancel_button.setVisibility(View.GONE);
            bottom_center_line.setVisibility(View.GONE);
        }
        if(warning){
            // Warning only recolours the commit button; its label and behaviour are unchanged.
            commit_button.setTextColor(AndroidKit.getColor(com.hb.dialog.R.color.actionsheet_red));
        }
        // Empty labels keep the layout's default texts, which the short factory methods rely on.
        if(!TextUtils.isEmpty(cancel)){
            cancel_button.setText(cancel);
        }
        if(!TextUtils.isEmpty(commit)){
            commit_button.setText(commit);
        }
        if(!TextUtils.isEmpty(tittle)){
            title_textView.setText(tittle);
        }
        // The listener is called with the input first, and dismiss follows whether or not a
        // listener is set.
        commit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onDialogButtonListener != null) {
                    onDialogButtonListener.commitButtonClicked(editText1.getText().toString());
                }
                dismiss();
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onDialogButtonListener != null) {
                    onDialogButtonListener.cancelButtonClicked(editText1.getText().toString());
                }
                dismiss();
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }
    /**
     * Both callbacks receive the input field's text at click time, which is the layout's text when
     * edit mode is off.
     */
    public interface OnDialogButtonListener{
        public void commitButtonClicked(String input);
        public void cancelButtonClicked(String input);
    }
}
