/*
 * Shows a title-less, transparent share dialog that presses its own Twitter button on start, so it
 * acts as a short check before the host's Twitter share screen. The host activity is stored in
 * onAttach as a MapOperation and gets each outcome through showTwitterShare. It gets a login
 * prompt when no access token is stored, the share screen when today's config is already recorded,
 * and otherwise the result of GetTwitterConfigTask. dismiss is called on every outcome except when
 * the task finishes after its activity has gone.
 */
package jp.co.norvolin.flightnavi.fragment.wiki;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;
import jp.co.norvolin.flightnavi.common.http.NetworkUtil;
import jp.co.norvolin.flightnavi.fragment.MapOperation;
import jp.co.norvolin.flightnavi.util.DateTimeUtil;
import jp.co.norvolin.flightnavi.util.Logger;
import jp.co.norvolin.flightnavi.util.TwitterUtil;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterAPIConfiguration;
import twitter4j.TwitterException;

public class SelectShareDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = SelectShareDialogFragment.class.getName();

    /**
     * Set in onAttach before any view exists; onClick and the task's onPostExecute rely on it
     * being non-null.
     */
    MapOperation mOperation;

    private ImageButton twitterButton;

    public SelectShareDialogFragment() {
    }

    public static SelectShareDialogFragment newInstance(Context context) {
        SelectShareDialogFragment fragment = new SelectShareDialogFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // A host that does not implement MapOperation fails here at attach time rather than at the
        // first showTwitterShare call.
        if (!(activity instanceof MapOperation)) {
            throw new ClassCastException("activity が OnOkBtnClickListener を実装していません");
        }

        mOperation = (MapOperation) activity;

    }

    public interface OnCompleteListener {
        void onComplete(StatusUpdate status);

        void onFinish();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // A fully transparent drawable lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // requestFeature has to run before the dialog's content is set, which is why it sits here
        // and not in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.dialog_select_share, container, false);

        twitterButton = (ImageButton) view.findViewById(R.id.twitter_share_button);
        twitterButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {

        super.onStart();

        // Clicking from code means the user never presses the button: the check in onClick runs as
        // soon as the dialog starts, and again each time the fragment is started.
        twitterButton.performClick();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.twitter_share_button) {
            if (NetworkUtil.networkCheck(getActivity(), R.string.m_026_msg_network)) {
                // Without a stored token the host is asked to show its share UI in the error state
                // with the not-logged-in message.
                if (!TwitterUtil.hasAccessToken(getActivity())) {
                    mOperation.showTwitterShare(true, R.string.m_027_msg_twitter_no_login);
                    dismiss();
                    return;
                }
                // The config is fetched at most once per stored day: the saved date string is
                // compared with today's, and any mismatch, such as on a first run, starts the
                // background task; the dialog stays open until that task dismisses it.
                if (!SharedPreferencesManager.getLastTwitterConfigDate(getActivity()).equals(DateTimeUtil.getToday())) {
                    new GetTwitterConfigTask().execute();
                } else {
                    // Already have twitter config
                    mOperation.showTwitterShare(false, 0);
                    dismiss();
                }
            } else {
                // Network invaild case
                dismiss();
            }
            return;
        }
    }

    /**
     * Returns TwitterUtil.RESPONSE_OK on success, otherwise the Twitter error code of the failure.
     */
    private class GetTwitterConfigTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Written on the background thread and read in onPostExecute; it stays null when the
         * request fails, which matters only for RESPONSE_OK, the one case that saves it.
         */
        private TwitterAPIConfiguration mConfig;

        @Override
        protected Integer doInBackground(Void... params) {
            Twitter twitter = TwitterUtil.getTwitterInstance(getActivity());

            // A TwitterException is turned into its error code instead of propagating, so
            // onPostExecute always receives a result.
            try {
                mConfig = twitter.help().getAPIConfiguration();
                Logger.d("Twitter config=" + mConfig);
                return TwitterUtil.RESPONSE_OK;
            } catch (TwitterException e) {
                Logger.d(e);
                return e.getErrorCode();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {

            super.onPostExecute(result);

            final Activity activity = getActivity();
            // The task can outlive the fragment's host; without this check the result would be
            // handled for a detached or closing activity, and getActivity() would be null in the
            // branches below.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // The expired-token code clears the stored token, so the next attempt asks for login
            // again. Any other failure, including one without a Twitter code (-1), shows a generic
            // share error.
            if (result == TwitterUtil.RESPONSE_OK) {
                // Success Twitter config
                TwitterUtil.saveConfig(getActivity(), mConfig);
                mOperation.showTwitterShare(false, 0);

            } else if (result == TwitterUtil.ERROR_NON_AUTH) {
                // Access token expired
                TwitterUtil.clearAccessToken(getActivity());
                mOperation.showTwitterShare(true, R.string.m_030_msg_twitter_no_auth);
            } else {
                mOperation.showTwitterShare(true, R.string.m_029_msg_twitter_share_error);
            }
            // Reached on every result once the activity check passes, so the dialog closes whether
            // the fetch succeeded or not.
            dismiss();

        }
    }
}
