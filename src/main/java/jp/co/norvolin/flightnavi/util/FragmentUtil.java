/*
 * Wraps FragmentManager lookups and FragmentTransaction steps: finding fragments by tag, queueing
 * their removal on a caller's transaction, and picking one of four commit variants. remove(ft, fm,
 * tag) passes the result of findFragmentsByTag to remove(ft, list), which only queues removals.
 * The caller must still commit ft, for example through commit, whose flags choose an immediate or
 * scheduled commit and whether state loss is allowed.
 */
package jp.co.norvolin.flightnavi.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * FragmentManagerなどの処理を扱う際のユーティリティメソッド。
 *
 */

public class FragmentUtil {
	
	/**
	 * 指定したタグに合致するフラグメントが存在するかどうかを返す。
	 * 他スレッドからの操作によってそのタイミングで存在したかどうかは保証されない。
	 * 
	 * @param fm
	 * @param tag
	 * @return
	 */
	public static boolean existsNow(@NonNull final FragmentManager fm, @NonNull final String tag) {
		// findFragmentByTag returns at most one match; findFragmentsByTag collects every fragment
		// with the tag.
		return fm.findFragmentByTag(tag) != null;
	}

	/**
	 * 指定したタグのフラグメントを検索して返す。
	 * 
	 * @param fm
	 * @param tag
	 * @return
	 */
	@Nullable
	public static List<Fragment> findFragmentsByTag(@NonNull final FragmentManager fm, @NonNull final String tag) {
		final List<Fragment> fragments = fm.getFragments();
		if(fragments == null){
			return null;
		}
		// Stays null until the first match, so a search with no matches returns null rather than
		// an empty list; callers must check, as remove(ft, list) does.
		ArrayList<Fragment> result = null;
		for(Fragment f : fragments) {
			// StringUtils.equals is null-safe, so untagged fragments are skipped without error.
			if(f != null && StringUtils.equals(f.getTag(), tag)){
				if(result == null){
					result = new ArrayList<>();
				}

				result.add(f);
			}
		}
		return result;
	}

	public static void remove(@NonNull final FragmentTransaction ft,
						@NonNull final FragmentManager fm,
						@NonNull final String tag){
		final List<Fragment> fragments = findFragmentsByTag(fm, tag);
		// Only adds removals to ft; nothing changes until ft is committed.
		remove(ft, fragments);
	}

	public static void remove(@NonNull final FragmentTransaction ft,
						@Nullable final List<Fragment> list){
		if(list == null){
			return;
		}
		for(Fragment f : list){
			if(f == null){
				continue;
			}
			ft.remove(f);
		}
	}

	public static void commit(@NonNull final FragmentTransaction ft,
				boolean now,
				boolean allowStateLoss){
		// commitNow runs the transaction before returning, while the plain variants schedule it;
		// the state-loss variants do not throw after the host's state is saved, but the change may
		// then be lost on restore.
		if(now){
			if (allowStateLoss) {
				ft.commitNowAllowingStateLoss();
			} else {
				ft.commitNow();
			}
		} else {
			if (allowStateLoss) {
				ft.commitAllowingStateLoss();
			} else {
				ft.commit();
			}
		}
	}

	/**
	 * Counts fragments whose tag equals searchedTag exactly; null entries are counted separately,
	 * and that count is used only in the log line.
	 */
	public static int countSameTagFragment(@NonNull FragmentManager fm, @NonNull String searchedTag) {
		List<Fragment> fragments = fm.getFragments();
		if(fragments == null){
			return 0;
		}
		final int fragmentCount = fragments.size();
		int sameCount = 0;
		int nullCount = 0;
		for(Fragment f : fragments){
			if(f == null){
				nullCount++;
				continue;
			}
			final String tag = f.getTag();
			// Called on searchedTag, so a fragment with a null tag is just a non-match.
			if ( searchedTag.equals(tag) ) {
				sameCount++;
			}
		}
		Logger.d("fragmentCount=" + fragmentCount + " sameCount=" + sameCount + " nullCount=" + nullCount);
		return sameCount;
	}

}
