/*
 * Shows a splash fragment in the content view, then replaces it with the player fragment when the
 * splash reports that it is done. The activity keeps the latest deep-link intent so the player
 * reads its app-data.
 */
package jp.co.norvolin.flightnavi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.norvolin.flightnavi.fragment.mediaplayer.MediaPlayerPlayerFragment;
import jp.co.norvolin.flightnavi.fragment.mediaplayer.MediaPlayerSplashFragment;

/**
 * 動画プレイヤー画面（flightnavi://mediaplayer?app-data=... で起動）。
 * スプラッシュを表示し、終了したらプレイヤーに切り替える。プレイヤーはIntentのapp-dataを再生する。
 */
public class MediaPlayerActivity extends AppCompatActivity implements MediaPlayerSplashFragment.Listener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 再生成時は FragmentManager が表示中の Fragment を復元する
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, MediaPlayerSplashFragment.newInstance())
					.commit();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 新しいディープリンクのapp-dataをプレイヤーが onResume で読む
		setIntent(intent);
	}

	@Override
	public void onSplashFragmentDone(MediaPlayerSplashFragment fragment) {
		// replace removes the splash, leaving the player as the only fragment in the content view.
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, MediaPlayerPlayerFragment.newInstance())
				.commit();
	}
}
