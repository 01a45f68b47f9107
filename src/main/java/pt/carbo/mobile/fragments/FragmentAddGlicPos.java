/*
 * Dialog that reads one number from a text field and hands it to a listener registered through
 * setOnConfirmListenner. It closes itself only after the listener has received the value. Cancel
 * closes it without calling the listener. The listener is kept in a plain field, so it has to be
 * set on each instance before save is pressed.
 */
package pt.carbo.mobile.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import pt.carbo.mobile.R;

public class FragmentAddGlicPos extends DialogFragment {
    /**
     * Callback target; null until setOnConfirmListenner is called.
     */
    private OnConfirmListenner _listener;

    public interface OnConfirmListenner{
        void onConfirm(float value);
    }

    public void setOnConfirmListenner(OnConfirmListenner l){
        _listener = l;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_addglicpos, container, false);

        // Needs the fragment to be shown as a dialog, because the title is set on getDialog.
        getDialog().setTitle(R.string.mealinfo_glicemia_posprandial);

        final EditText et_glicepos = (EditText) rootView.findViewById(R.id.et_glicepos);

        rootView.findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This catches only exactly empty text. Whitespace-only text passes here, fails in
                // parseFloat below, and ends in the same refocus.
                if(et_glicepos.getText().toString().equals("")){
                    et_glicepos.requestFocus();
                }else{
                    // Without a listener the save button does nothing and the dialog stays open.
                    // Text that is not a number, such as a lone ".", refocuses the field as empty
                    // input does.
                    if(_listener != null){
                        try {
                            _listener.onConfirm(Float.parseFloat(et_glicepos.getText().toString()));
                            // dismiss comes after the callback, so the dialog closes only once the
                            // value has been delivered.
                            dismiss();
                        } catch (NumberFormatException e) {
                            et_glicepos.requestFocus();
                        }
                    }
                }
            }
        });

        rootView.findViewById(R.id.bt_cencel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        return rootView;
    }
}
