/*
 * Shows a modal campaign dialog with a custom title and body, and handles its three buttons
 * itself. The body height is capped relative to the screen, and every button routes to this
 * fragment's onClick. Yes and No both store the confirm flag, which makes
 * CampaignUtil.isShowCampaignDialog return false from then on. Yes also opens the campaign page in
 * another activity. The third button only dismisses, so the dialog may be offered again later.
 */
package jp.co.norvolin.flightnavi.campaign;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import jp.co.norvolin.flightnavi.R;
import jp.co.norvolin.flightnavi.common.SharedPreferencesManager;

/**
 * キャンペーンダイアログ.
 *
 */
public class CampaignDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Fixed tag used by show(FragmentManager), so every instance is added under the same tag.
     */
    public static final String TAG = CampaignDialogFragment.class.getName();

	/**
	 * ダイアログFragmentを生成.
	 *
	 * @return ダイアログFragment
	 */
	public static CampaignDialogFragment newInstance() {
        return new CampaignDialogFragment();
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// フレームレイアウトを取得
        View dialogLayoutView = layoutInflater.inflate(R.layout.campaign_dialog_layout, null);

		// ダイアログの枠を設定および作成

		// ダイアログビルダーを作成
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// タイトルレイアウトをカスタムタイトル欄に設定する
		builder.setCustomTitle(layoutInflater.inflate(R.layout.campaign_dialog_title_layout, null));
		// システム既定アイコンを設定してみる
		builder.setIcon(android.R.drawable.ic_dialog_info);

		// 縦幅最大指定

		Display dspObj = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// getSize yields the display size in pixels, and getMetrics yields the density that turns
		// the dp margin into pixels.
		Point point = new Point();
		dspObj.getSize(point);
		// The body height becomes the display height minus 300 dp. For example, a 1920 px tall
		// display at density 3.0 gives 1920 - 900 = 1020 px.
		DisplayMetrics metrics = new DisplayMetrics();
		dspObj.getMetrics(metrics);

		// ダイアログ本文の枠のレイアウトに縦幅最大をかける
		LinearLayout linearLayout = (LinearLayout) dialogLayoutView.findViewById(R.id.layMain);
		// ディスプレイの縦幅からいくつか減算しておく
		linearLayout.getLayoutParams().height = point.y - ((int) (300 * metrics.density));

        // ボタン
        Button btnCampaignYes = (Button) dialogLayoutView.findViewById(R.id.btnCampaignYes);
        // All three buttons share this fragment as listener, and onClick tells them apart by view
        // id.
        btnCampaignYes.setOnClickListener(this);
        Button btnCampaignNo = (Button) dialogLayoutView.findViewById(R.id.btnCampaignNo);
        btnCampaignNo.setOnClickListener(this);
        Button btnCampaignLayter = (Button) dialogLayoutView.findViewById(R.id.btnCampaignLayter);
        btnCampaignLayter.setOnClickListener(this);

		// ダイアログの枠を作成
		AlertDialog dialog = builder.create();

		// setViewで登録させる
		dialog.setCanceledOnTouchOutside(false);
		// Together with the line above, outside touches never cancel the dialog, and the body is
		// attached with zero spacing on every side.
		dialog.setView(dialogLayoutView, 0, 0, 0, 0);

		return dialog;
	}

	public void show(FragmentManager fm) {
		super.show(fm, TAG);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCampaignYes:
                // Storing the confirm flag here makes isShowCampaignDialog return false from now
                // on.
                SharedPreferencesManager.setPreference(getActivity(), CampaignUtil.KEY_CONFIRM_CAMPAIGN_FLAG, true);
                // Activityを起動してURLを開く
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CampaignUtil.CAMPAIGN_URL));
                // The URL is started as a new task, so it opens outside this app's back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dismiss();
                break;
            case R.id.btnCampaignNo:
                // No stores the same flag as Yes but opens nothing.
                SharedPreferencesManager.setPreference(getActivity(), CampaignUtil.KEY_CONFIRM_CAMPAIGN_FLAG, true);
                dismiss();
                break;
            // Later writes no preference, so the campaign checks still depend on the other flags
            // and the date window.
            case R.id.btnCampaignLayter:
                dismiss();
                break;
        }
    }

    /**
     * ダイアログのボタンクリックを他のFragmentに通知するリスナーです。
     *
     */
    public interface OnSimpleDialogListener {
        public void onSimpleButtonClick();
    }
}
