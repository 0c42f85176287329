/*
 * Groups view helpers for fades and for system bar sizes. An alpha fade stores its ObjectAnimator
 * in the view's tag under R.id.view_util_animator_alpha, so a later fade on the same view cancels
 * the earlier one first, and isAlphaAnimationRunning checks that same tag. The bar helpers look up
 * framework resources in the android package by name and return 0 or false when a resource is
 * missing. The height and width helpers both depend on hasNavigationBar, the current orientation
 * and the smallest screen width.
 */
package jp.co.norvolin.flightnavi.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import jp.co.norvolin.flightnavi.R;

/**
 * View系ユーティリティ.
 *
 */
public class ViewUtil {

    /** 標準カーブ. */
    public static final Interpolator STANDARD_CURVE_INTERPOLATOR =
            new FastOutSlowInInterpolator();

    /** リニアカーブ. */
    public static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    /**
     * アルファアニメーションを実行.
     *
     * @param targetView    アニメーションを適用するView
     * @param targetAlpha   アニメーション後のアルファ値
     * @param duration      アニメーションの実行時間(ミリ秒)
     */
    public static void startAlphaAnimationIfNeeded(
            final View targetView, final float targetAlpha, final long duration) {

        // Starts without delay by passing 0 to the four-argument form.
        startAlphaAnimationIfNeeded(targetView, targetAlpha, 0, duration);
    }

    /**
     * アルファアニメーションを実行.
     *
     * @param targetView    アニメーションを適用するView
     * @param targetAlpha   アニメーション後のアルファ値
     * @param startDelay    アニメーションを開始するまでの遅延時間(ミリ秒)
     * @param duration      アニメーションの実行時間(ミリ秒)
     */
    public static void startAlphaAnimationIfNeeded(
            final View targetView, final float targetAlpha, final long startDelay,
            final long duration) {
        if (targetView == null) {
            return;
        }

        // アニメーション実行されている場合は解除
        final ObjectAnimator oldAnimator =
                (ObjectAnimator) targetView.getTag(R.id.view_util_animator_alpha);
        // Cancelling first leaves the view at the alpha it had reached, so the new fade starts
        // from there; for example, a fade stopped at 0.3 followed by a call with 1.0 and 300 ms
        // animates 0.3 to 1.0 over 300 ms.
        if (oldAnimator != null) {
            oldAnimator.cancel();
        }

        // アルファが変化しない場合はアニメーションさせない
        final float initialAlpha = targetView.getAlpha();

        // When the view is already at the target, no animator starts and the cancelled one stays
        // in the tag, so isAlphaAnimationRunning reports false.
        if (initialAlpha == targetAlpha) {
            return;
        }

        final ObjectAnimator animator = ObjectAnimator.ofFloat(
                targetView, "alpha", initialAlpha, targetAlpha);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);

        // API 18以上ではautoCancelをtrueにする
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // On API 18 and later, autoCancel makes starting this animator cancel other
            // ObjectAnimators running on the same view and property.
            animator.setAutoCancel(true);
        }
        animator.start();

        // 生成したアニメーターをセットし、二重生成を防ぐ
        targetView.setTag(R.id.view_util_animator_alpha, animator);
    }

    /**
     * アルファアニメーションが実行中か検査.
     *
     * @param targetView 対象のView
     * @return アルファアニメ中は true、そうでないなら false
     */
    public static boolean isAlphaAnimationRunning(final View targetView) {
        boolean result = false;

        if (targetView == null) {
            return result;
        }

        final ObjectAnimator animator =
                (ObjectAnimator) targetView.getTag(R.id.view_util_animator_alpha);
        if (animator != null) {
            // isRunning is false while the start delay is pending and after the fade ends, so a
            // delayed fade reads as not running at first.
            result = animator.isRunning();
        }

        return result;
    }

    /**
     * ナビゲーションバーがあるかユーティリティ.
     * @param resources Resources
     * @return 有る:True, 無い:False
     */
    public static boolean hasNavigationBar(Resources resources) {
        boolean result = false;
        final String key = "config_showNavigationBar";

        // getIdentifier returns 0 when the framework has no such resource, and the bar is then
        // reported absent.
        int id = resources.getIdentifier(key, "bool", "android");
        if (id > 0) {
            result = resources.getBoolean(id);
        }
        return result;
    }

    /**
     * ナビゲーションの縦幅を取得する.
     * @param resources Resources
     * @return ナビゲーション縦幅
     */
    public static int getNavigationBarHeight(Resources resources) {
        int result = 0;

        // ナビゲーションがない場合
        if (!hasNavigationBar(resources)) {
            return result;
        }

        // 端末が横向きかつ小画面の場合縦幅がないため
        int orientation = resources.getConfiguration().orientation;
        boolean isSmallScreen =
                resources.getConfiguration().smallestScreenWidthDp < 600;
        // A landscape screen with smallest width under 600 dp reports no height; this is the one
        // case getNavigationBarWidth measures instead.
        if (Configuration.ORIENTATION_LANDSCAPE == orientation && isSmallScreen) {
            return result;
        }

        // Any orientation other than portrait, including undefined, uses the landscape dimension;
        // for example, a tablet in landscape with smallest width 800 dp reads
        // navigation_bar_height_landscape.
        String key = (Configuration.ORIENTATION_PORTRAIT == orientation)
                ? "navigation_bar_height"
                : "navigation_bar_height_landscape";

        int id = resources.getIdentifier(key, "dimen", "android");

        if (id > 0) {
            result = resources.getDimensionPixelSize(id);
        }

        return result;
    }

    /**
     * ナビゲーションの横幅を取得する.
     * @param resources Resources
     * @return ナビゲーション横幅
     */
    public static int getNavigationBarWidth(Resources resources) {
        int result = 0;

        // ナビゲーションがない場合
        if (!hasNavigationBar(resources)) {
            return result;
        }

        // 端末が横向きかつ小画面の場合のみ横幅がある
        int orientation = resources.getConfiguration().orientation;
        boolean isSmallScreen =
                resources.getConfiguration().smallestScreenWidthDp < 600;
        // Only landscape screens under 600 dp smallest width report a width, which is exactly the
        // case where getNavigationBarHeight returns 0.
        if (Configuration.ORIENTATION_LANDSCAPE == orientation && isSmallScreen) {
            String key = "navigation_bar_width";
            int id = resources.getIdentifier(key, "dimen", "android");

            if (id > 0) {
                result = resources.getDimensionPixelSize(id);
            }
        }

        return result;
    }

    /**
     * ステータスバーの高さを取得する.
     *
     * @param context コンテキスト
     * @return ステータスバーの高さ
     */
    public static int getStatusBarHeight(final Context context) {
        final Resources resources = context.getResources();
        return getStatusBarHeight(resources);
    }

    /**
     * ステータスバーの高さを取得する.
     *
     * @param resources リソース
     * @return ステータスバーの高さ
     */
    public static int getStatusBarHeight(final Resources resources) {
        int result = 0;
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // The result is in pixels, or 0 when the framework defines no status_bar_height.
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
