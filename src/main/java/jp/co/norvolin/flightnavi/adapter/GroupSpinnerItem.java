/*
 * Holds a code, a display name and a flag that marks the item as a group heading. Only the flag
 * can change after the item is built.
 */
package jp.co.norvolin.flightnavi.adapter;

/**
 * GroupArrayAdapter に並べる項目。グループ見出しは選択できない。
 */
public class GroupSpinnerItem {
    private boolean mIsGroupTitle;
    private String mCode;
    private String mName;

    public GroupSpinnerItem(boolean isGroupTitle, String code, String name) {
        this.mIsGroupTitle = isGroupTitle;
        this.mCode = code;
        this.mName = name;
    }

    public String getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    public boolean isGroupTitle() {
        return mIsGroupTitle;
    }

    public void setGroupTitle(boolean isGroupTitle) {
        this.mIsGroupTitle = isGroupTitle;
    }
}
