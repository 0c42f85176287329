/*
 * Abstract base type that declares no fields or methods of its own.
 */
package jp.co.norvolin.flightnavi.masterdata.file;

public abstract class MasterDataFile {
}
