/*
 * Shows simple alert dialogs identified by a request code, and reports positive, negative and
 * cancel events to a listener. The static entry points resolve string resources through the
 * application context. They pack the title, message, button texts, cancelable flag and extras into
 * fragment arguments, then run one transaction. That transaction can remove earlier fragments with
 * the same tag before adding the new one, and it commits asynchronously while allowing state loss.
 * Because all data lives in arguments and the listener is looked up at event time, a dialog
 * recreated after process death rebuilds itself and reports to the new host. onAttach dismisses an
 * instance whose tag is held by more than one fragment.
 */
package jp.co.norvolin.flightnavi.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.norvolin.flightnavi.FlightNaviApplication;
import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.util.FragmentUtil;
import jp.co.norvolin.flightnavi.util.Logger;

/**
 * 【使い方】 showMessageDialog などの static method を呼び出すだけです。<br>
 * <br>
 * AlertDialog を表示中にプロセスが殺されて復旧した場合、
 * AlertDialog を復旧(再生成)します。
 */
public class AlertDialogFragment extends DialogFragment {

    /** @see #newInstance(int, CharSequence, CharSequence, CharSequence, CharSequence, boolean, Bundle) */
    public interface Listener {
        /** AlertDialog の positive ボタンが押されたことを通知します。 */
        boolean onAlertDialogFragmentPositiveButtonClick(int requestCode, Bundle extras);

        /** AlertDialog の negative ボタンが押されたことを通知します。 */
        boolean onAlertDialogFragmentNegativeButtonClick(int requestCode, Bundle extras);

        /** AlertDialog の back / touch-outside が押されたことを通知します。 */
        void onAlertDialogFragmentCancel(int requestCode, Bundle extras);
    }

    /**
     * Tags have the form prefix plus request code. For example, request code 3 gives
     * "AlertDialogFragment_3", which isShown and dismissDialog look up again.
     */
    private static final String TAG_PREFIX = AlertDialogFragment.class.getSimpleName() + "_";

    private static final String ARG_KEY_REQUEST_CODE = "ARG_KEY_REQUEST_CODE";
    private static final String ARG_KEY_TITLE_TEXT = "ARG_KEY_TITLE_TEXT";
    private static final String ARG_KEY_MSG_TEXT = "ARG_KEY_MSG_TEXT";
    private static final String ARG_KEY_POSITIVE_BTN_TEXT = "ARG_KEY_POSITIVE_BTN_TEXT";
    private static final String ARG_KEY_NEGATIVE_BTN_TEXT = "ARG_KEY_NEGATIVE_BTN_TEXT";
    private static final String ARG_KEY_CANCELABLE = "ARG_KEY_CANCELABLE";
    private static final String ARG_KEY_EXTRAS = "ARG_KEY_EXTRAS";

    /**
     * Set only in onAttach when a duplicate tag is found. It makes onCreateDialog skip building
     * buttons for this instance.
     */
    private boolean mHasSameTagFragment;

    /**
     * A negative text id of 0 resolves to null, so this dialog has only an OK button, and it is
     * cancelable.
     */
    public static void showMessageDialog(FragmentManager fragmentManager, int requestCode, int msgTextResId, Bundle extras, boolean replaceExisting) {
        showDialog(fragmentManager, requestCode,
                getText(getResourcesFromApplication(), msgTextResId),
                R.string.button_dialog_ok, 0, true, extras, replaceExisting);
    }

    /**
     * Same as showMessageDialog, but it adds a Cancel button that reports through
     * onAlertDialogFragmentNegativeButtonClick.
     */
    public static void showConfirmDialog(FragmentManager fragmentManager, int requestCode, int msgTextResId, Bundle extras, boolean replaceExisting) {
        showDialog(fragmentManager, requestCode,
                getText(getResourcesFromApplication(), msgTextResId),
                R.string.button_dialog_ok, R.string.button_dialog_cancel, true, extras, replaceExisting);
    }

    /**
     * Resolves the message id to text and delegates to the CharSequence overload.
     */
    public static void showDialog(FragmentManager fragmentManager, int requestCode, int msgTextResId,
            int positiveBtnTextResId, int negativeBtnTextResId, boolean cancelable, Bundle extras, boolean replaceExisting) {
        showDialog(fragmentManager, requestCode,
                getText(getResourcesFromApplication(), msgTextResId),
                positiveBtnTextResId, negativeBtnTextResId, cancelable, extras, replaceExisting);
    }

    /**
     * The title is always dlg_title_confirm. Any button id of 0 becomes null text, and
     * onCreateDialog leaves that button out.
     */
    public static void showDialog(FragmentManager fragmentManager, int requestCode, CharSequence msgText,
            int positiveBtnTextResId, int negativeBtnTextResId, boolean cancelable, Bundle extras, boolean replaceExisting) {
        final Resources resources = getResourcesFromApplication();
        AlertDialogFragment fragment = newInstance(requestCode,
                getText(resources, R.string.dlg_title_confirm),
                msgText,
                getText(resources, positiveBtnTextResId),
                getText(resources, negativeBtnTextResId),
                cancelable,extras);
        showDialog(fragmentManager, fragment, requestCode, replaceExisting);
    }

    private static void showDialog(FragmentManager fragmentManager, Fragment fragment, int requestCode, boolean replaceExisting) {
        // Shown dialogs are always committed asynchronously with state loss allowed.
        // replaceExisting only controls whether older fragments with the same tag are removed
        // first.
        transact(fragmentManager, fragment, requestCode, replaceExisting, true, true);
    }

    public static void dismissDialog(FragmentManager fragmentManager, int requestCode) {
        // Passing a null fragment turns the shared transaction into a pure removal of every
        // fragment tagged with this request code.
        transact(fragmentManager, null, requestCode, true, true, true);
    }

    private static void transact(FragmentManager fragmentManager, @Nullable Fragment fragment, int requestCode,
            boolean removeExisting, boolean async, boolean allowStateLoss) {
        // Any exception, for example from a finished FragmentManager, is logged and swallowed, so
        // the caller is not told whether the dialog appeared.
        try {
            final String tag = toTag(requestCode);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (removeExisting) {
                // Removal and add happen in one transaction, so the new dialog replaces the old
                // one in a single commit.
                FragmentUtil.remove(transaction, fragmentManager, tag); // tag dialog をすべて消してから
            }
            if (fragment != null) {
                // Added without a container. The tag is the only handle that later lookups use.
                transaction.add(fragment, tag); // Activity復旧時に作り直されます。
            }
            FragmentUtil.commit(transaction, async, allowStateLoss);
        } catch (Exception e) {
            Logger.d(e); // 例外はログに出して無視する
        }
    }

    public static boolean isShown(FragmentManager fragmentManager, int requestCode) {
        // Uses the same tag that transact writes, so the result matches what showDialog and
        // dismissDialog use.
        return FragmentUtil.existsNow(fragmentManager, toTag(requestCode));
    }

    private static String toTag(int requestCode) {
        return TAG_PREFIX + requestCode;
    }

    /**
     * @param requestCode 何の通知にするかを誰が判断できるようにするかの識別子
     * @param title タイトルテキスト
     * @param msgText メッセージテキスト
     * @param positiveBtnText positive ボタンテキスト
     * @param negativeBtnText negative ボタンテキスト
     * @param cancelable True if the dialog is cancelable by pressing the back key or outside the dialog, false otherwise.
     * @param extras requestCode とは対になっていて、これも渡したい情報。
     */
    private static AlertDialogFragment newInstance(int requestCode, CharSequence title, CharSequence msgText,
            CharSequence positiveBtnText, CharSequence negativeBtnText, boolean cancelable, Bundle extras) {
        AlertDialogFragment fragment = new AlertDialogFragment();

        // Everything goes into arguments because they survive recreation, unlike fields. extras
        // may be null and is passed back as-is.
        Bundle args = new Bundle();
        args.putInt(ARG_KEY_REQUEST_CODE, requestCode);
        args.putCharSequence(ARG_KEY_TITLE_TEXT, title);
        args.putCharSequence(ARG_KEY_MSG_TEXT, msgText);
        args.putCharSequence(ARG_KEY_POSITIVE_BTN_TEXT, positiveBtnText);
        args.putCharSequence(ARG_KEY_NEGATIVE_BTN_TEXT, negativeBtnText);
        args.putBoolean(ARG_KEY_CANCELABLE, cancelable);
        args.putBundle(ARG_KEY_EXTRAS, extras);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // 同じ TAG を持つ Dialog が複数存在する場合は閉じる。
        // FragmentManager と Tag で制御しているので
        // 別の画面で同じ TAG を使用すると干渉することに注意。
        if (1 < FragmentUtil.countSameTagFragment(getFragmentManager(), getTag())) {
            // With replaceExisting false, a second show for the same request code can leave two
            // fragments under one tag. In that case this one is flagged and closed.
            mHasSameTagFragment = true;
            // The state-loss variant is used because attach can happen while state is being
            // restored.
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mHasSameTagFragment) {
            // This instance is already being dismissed, so a bare dialog is returned without
            // reading arguments or wiring buttons.
            return super.onCreateDialog(savedInstanceState);
        }

        Bundle args = getArguments();
        final int requestCode = args.getInt(ARG_KEY_REQUEST_CODE);
        final CharSequence title = args.getCharSequence(ARG_KEY_TITLE_TEXT);
        final CharSequence msgText = args.getCharSequence(ARG_KEY_MSG_TEXT);
        final CharSequence positiveBtnText = args.getCharSequence(ARG_KEY_POSITIVE_BTN_TEXT);
        final CharSequence negativeBtnText = args.getCharSequence(ARG_KEY_NEGATIVE_BTN_TEXT);
        final boolean cancelable  = args.getBoolean(ARG_KEY_CANCELABLE);
        final Bundle extras  = args.getBundle(ARG_KEY_EXTRAS);

        // The AppCompat alert theme is applied through a wrapper around the activity, not taken
        // from the activity's own theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                getActivity(),
                R.style.Theme_AppCompat_Light_Dialog_Alert));
        builder.setTitle(title);
        builder.setMessage(msgText);
        // Null text means the button was not requested, so it is not added.
        if (positiveBtnText != null) {
            builder.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener is fetched at click time rather than captured, so after
                    // recreation the click reaches the current host.
                    Listener listener = getListener();
                    if (listener == null) {
                        return;
                    }
                    // A true return from the listener leads to an explicit dialog.dismiss().
                    if (listener.onAlertDialogFragmentPositiveButtonClick(requestCode, extras)) {
                        dialog.dismiss();
                    }
                }
            });
        }
        if (negativeBtnText != null) {
            builder.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Listener listener = getListener();
                    if (listener == null) {
                        return;
                    }
                    // Same contract as the positive button, reported through the negative
                    // callback.
                    if (listener.onAlertDialogFragmentNegativeButtonClick(requestCode, extras)) {
                        dialog.dismiss();
                    }
                }
            });
        }

        // Cancelable is applied to the fragment, which governs the back key and outside touches. A
        // cancel then arrives at onCancel.
        setCancelable(cancelable);

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Without a listener the cancel is still processed by super, but nobody is told.
        final Listener listener = getListener();
        if (listener == null) {
            return;
        }

        Bundle args = getArguments();
        final int requestCode = args.getInt(ARG_KEY_REQUEST_CODE);
        final Bundle extras  = args.getBundle(ARG_KEY_EXTRAS);

        listener.onAlertDialogFragmentCancel(requestCode, extras);
    }

    @Nullable
    protected Listener getListener() {
        // A parent fragment that implements Listener takes precedence over the activity. If
        // neither implements it, the result is null.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof Listener) {
            return (Listener) parentFragment;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof Listener) {
            return (Listener) activity;
        }
        return null;
    }

    /** Application からリソースを取得します。 */
    private static Resources getResourcesFromApplication() {
        // Resources come from the application context, so the static methods work without an
        // Activity reference.
        return FlightNaviApplication.getContext().getResources();
    }

    /** resId が 0 の場合は null を返します。 */
    @Nullable
    private static CharSequence getText(@NonNull Resources resources, @StringRes int resId) {
        // 0 acts as the "no text" marker, which the button checks in onCreateDialog rely on.
        if (resId == 0) {
            return null;
        }
        return resources.getText(resId);
    }
}
