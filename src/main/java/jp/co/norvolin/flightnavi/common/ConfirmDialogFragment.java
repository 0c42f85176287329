/*
 * Two-button confirm dialog. Its message, button texts and optional layout are resource ids held
 * in fields, not arguments. onSaveInstanceState writes them under fixed keys and onCreate reads
 * them back after recreation. Callers create it through newInstance, then may call setButtonOk,
 * setButtonCancel or setLayout, but only before onCreateDialog reads the fields. onCreateDialog
 * builds either a standard AlertDialog or one around a custom layout. Each button calls the
 * listener first and then dismisses. Only outside touches are blocked. The back key can still
 * cancel without any listener call, because nothing overrides onCancel.
 */
package jp.co.norvolin.flightnavi.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.norvolin.flightnavi.R;

/**
 * 確認ダイアログ
 */
public class ConfirmDialogFragment extends DialogFragment {
	/**
	 * Fixed tag used by show(FragmentManager).
	 */
	public static final String TAG = ConfirmDialogFragment.class.getName();

	/** メッセージ */
    private int mMessage;

    /** OKボタンテキスト */
    private int mButtonOk;

    /** キャンセルボタンテキスト */
    private int mButtonCancel;

    /** レイアウト */
    private int mLayout;

    /** 各イベント処理用リスナー */
    private OnConfirmDialogListener mListener;

    /** レイアウトフラグ */
    private boolean layoutFlg;

    /**
     * newInstance
     *
     * @param message ダイアログにセットするメッセージ
     * @param listener OnConfirmDialogListener
     */
	public static ConfirmDialogFragment newInstance(int message, OnConfirmDialogListener listener) {
        // The message and listener live in fields rather than arguments. Setting them through this
        // factory is the only way, since their setters are private. A fragment listener is also
        // the target fragment, so a dialog restored after recreation finds it again.
        ConfirmDialogFragment instance = new ConfirmDialogFragment();
        instance.setMessage(message);
        instance.setListener(listener);
        if (listener instanceof Fragment) {
            instance.setTargetFragment((Fragment) listener, 0);
        }

        return instance;
    }

    /**
     * コンストラクタ
     */
    public ConfirmDialogFragment() {
        // Defaults are OK and Cancel texts, with the standard builder path until setLayout is
        // called.
        this.mButtonOk = R.string.button_dialog_ok;
        this.mButtonCancel = R.string.button_dialog_cancel;
        this.layoutFlg = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored after recreation: the fields come back from the saved state, the listener is
        // the target fragment or else the activity.
        if (savedInstanceState != null) {
            // Keys must stay identical to those in onSaveInstanceState, or restored fields fall
            // back to 0 and false.
            mMessage = savedInstanceState.getInt("message");
            mButtonOk = savedInstanceState.getInt("buttonOk");
            mButtonCancel = savedInstanceState.getInt("buttonCancel");
            mLayout = savedInstanceState.getInt("layout");
            layoutFlg = savedInstanceState.getBoolean("layoutFlg");
            // Precondition: after recreation, the target fragment, or else the activity, must
            // implement OnConfirmDialogListener, or this cast throws.
            mListener = (OnConfirmDialogListener) (getTargetFragment() != null ? getTargetFragment() : getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The listener is not saved, because onCreate recovers it from the target fragment or the
        // activity.
        outState.putInt("message", mMessage);
        outState.putInt("buttonOk", mButtonOk);
        outState.putInt("buttonCancel", mButtonCancel);
        outState.putInt("layout", mLayout);
        outState.putBoolean("layoutFlg", layoutFlg);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
		LayoutInflater inflater = getActivity().getLayoutInflater();
		Resources resources =  getResources();
		// layoutFlg is true only after setLayout, which selects the custom-view branch.
		if (layoutFlg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.dialogTheme);
			// The layout must contain confirm_dialog_message, confirm_dialog_positive and
			// confirm_dialog_negative, because the lines below use them without null checks.
			View view = inflater.inflate(mLayout, null);
			builder.setView(view);

			dialog = builder.create();
			TextView message = (TextView)view.findViewById(R.id.confirm_dialog_message);
	        // mMessage must be a valid string id. Left at 0, getString throws
	        // Resources.NotFoundException.
	        message.setText(resources.getString(mMessage));
	        Button positive = (Button)view.findViewById(R.id.confirm_dialog_positive);
	        positive.setText(resources.getString(mButtonOk));
	        positive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The listener is called before dismiss and without a null check, so a
					// listener must have been set or restored.
					mListener.onPositiveClick();
					ConfirmDialogFragment.this.dismiss();
				}
			});
	        Button cancel = (Button)view.findViewById(R.id.confirm_dialog_negative);
	        cancel.setText(resources.getString(mButtonCancel));
	        cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mListener.onNegativeClick();
					ConfirmDialogFragment.this.dismiss();
				}
			});
		} else {
	        // The default branch uses the builder without the custom dialogTheme.
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setMessage(resources.getString(mMessage));

	        // ok button
	        builder.setPositiveButton(resources.getString(mButtonOk),
	        		new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mListener.onPositiveClick();
							ConfirmDialogFragment.this.dismiss();
						}
					});

	        // cancel button
	        builder.setNegativeButton(resources.getString(mButtonCancel),
	        		new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mListener.onNegativeClick();
							ConfirmDialogFragment.this.dismiss();
						}
					});

			// create dialog
			dialog = builder.create();
		}
        // Applies to both branches. It blocks only outside touches, not the back key.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * OKボタンのテキストを設定
     *
     * @param value 文字列リソースID
     */
    public void setButtonOk(int value) {
        // Takes effect only if called before onCreateDialog. The value then survives recreation
        // through onSaveInstanceState.
        mButtonOk = value;
    }

    /**
     * キャンセルボタンのテキストを設定
     *
     * @param value 文字列リソースID
     */
    public void setButtonCancel(int value) {
        mButtonCancel = value;
    }

    /**
     * カスタムレイアウトを設定
     *
     * @param layout レイアウトリソースID
     */
    public void setLayout(int layout) {
    	// Also flips layoutFlg, so onCreateDialog switches to the custom-view branch.
    	mLayout = layout;
    	layoutFlg = true;
    }

    /**
     * ダイアログに表示するメッセージを設定
     *
     * @param value 文字列リソースID
     */
    private void setMessage(int value) {
        mMessage = value;
    }

    /**
     * 各イベント処理用リスナーを設定
     *
     * @param listener 各イベント処理用リスナー
     */
    private void setListener(OnConfirmDialogListener listener) {
        mListener = listener;
    }

    public void show(FragmentManager fm) {
		// Adds under TAG, so two shown instances share one tag.
		super.show(fm, TAG);
	}

    /**
     * ダイアログの各ボタン用リスナー。
     *
     */
    public interface OnConfirmDialogListener {
        public void onPositiveClick();
        public void onNegativeClick();
    }
}
