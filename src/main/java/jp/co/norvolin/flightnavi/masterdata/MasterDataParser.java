/*
 * Base for parsers that turn a master XML string into T for one DomInt.
 */
package jp.co.norvolin.flightnavi.masterdata;

/**
 * マスターデータパーサー基底クラス
 */
public abstract class MasterDataParser<T> {
    public abstract T parse(String xml, DomInt domInt);
}
