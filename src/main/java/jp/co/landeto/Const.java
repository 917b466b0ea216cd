/*
 * Holds two compile-time boolean build flags, both set to false.
 */
package jp.co.landeto;

public class Const {

	/** 楽天ビルド */
	public static final boolean BUILD_RAKUTEN = false;
	/** Amazonストアビルド */
	public static final boolean BUILD_AMAZON = false;

}
