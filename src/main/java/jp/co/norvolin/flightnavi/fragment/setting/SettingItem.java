/*
 * Holds the data for one row of the settings list: its Setting, its title text ID, and optional
 * values set through chained setters that each return this, so a row can be built in one
 * expression. Fields that are not set stay 0 or null, and the list adapter reads only the fields
 * that match the row's Setting.
 */
package jp.co.norvolin.flightnavi.fragment.setting;

/**
 * 設定画面リストアイテムクラス
 */
public class SettingItem {

    /** 画面の設定項目 */
    private Setting setting;

    /** 画像ID */
    private int mAccountImageId;

    /** タイトルメッセージテキストID */
    private int mTitleTextId;

    /** 状態メッセージテキストID */
    private int mStateTextId;

    /** グループタイトルメッセージテキストID */
    private int mGroupTitleTextId;

    /** マスタコード更新日時*/
    private String mLastConfirmDateTime;

    public SettingItem(Setting setting, int titleTextId) {
        this.setting = setting;
        mTitleTextId = titleTextId;
    }

    public Setting getSetting() {
        return setting;
    }

    public int getAccountImageId() {
        return mAccountImageId;
    }

    public SettingItem setAccountImageId(int accountImageId) {
        mAccountImageId = accountImageId;
        return this;
    }

    public int getTitleTextId() {
        return mTitleTextId;
    }

    public int getStateTextId() {
        return mStateTextId;
    }

    public SettingItem setStateTextId(int stateTextId) {
        mStateTextId = stateTextId;
        return this;
    }

    public int getGroupTitleTextId() {
        return mGroupTitleTextId;
    }

    public SettingItem setGroupTitleTextId(int groupTitleTextId) {
        mGroupTitleTextId = groupTitleTextId;
        return this;
    }

    public String getLastConfirmDateTimeOfMasterData() {
        return mLastConfirmDateTime;
    }

    public SettingItem setLastConfirmDateTimeOfMasterCode(
            String lastConfirmDateTime) {
        mLastConfirmDateTime = lastConfirmDateTime;
        return this;
    }

    /**
     * 設定項目
     */
    public enum Setting {
        /**
         * Each position is the row's index in the list built by SettingsWindowFragment and is used
         * there to fetch that row directly. The -1 of GROUP_TITLE is not a valid index, and that
         * list holds no GROUP_TITLE row.
         */
        GROUP_TITLE(-1), JMB(0), TWITTER(5), MASTER_CODE(1), APP_INFO(2), AGREE(3), GUIDE(4);

        private int position;

        private Setting(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }
}
