/*
 * Shows an agreement dialog with no title that cannot be cancelled, with a checkbox and a close
 * button. Closing stores the agree flag through SharedPreferencesManager only when the box is
 * checked, then dismisses the dialog.
 */
package jp.co.norvolin.flightnavi.fragment.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;

public class AgreementDialogFragment extends DialogFragment implements View.OnClickListener {

  private CheckBox agreeCheck;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_agreement, null);
    Button btnClose = (Button) view.findViewById(R.id.btn_close);
    btnClose.setOnClickListener(this);
    agreeCheck = (CheckBox) view.findViewById(R.id.agree_chk_btn);

    return view;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);

    // ダイアログ外をタッチしても閉じなくする
    // Set on the fragment, which applies its own cancelable value to the dialog afterwards.
    setCancelable(false);
    // Outside touches are also blocked directly on the dialog, while setCancelable covers the back
    // key.
    dialog.setCanceledOnTouchOutside(false);

    // ダイアログのタイトルの表示を消す
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    return dialog;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.btn_close:
      // An unchecked box leaves the stored flag as it was; the dialog is dismissed either way.
      if(agreeCheck.isChecked()){
        SharedPreferencesManager.setAgreeFlg(getActivity(), true);
      }
      dismiss();
      break;
    }

  }

}
