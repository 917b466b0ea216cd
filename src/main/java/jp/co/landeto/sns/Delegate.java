/*
 * Holds generic callback interfaces; I2 takes two arguments of chosen types.
 */
package jp.co.landeto.sns;

/**
 * Callback types.
 */
public class Delegate {

	public interface I2<A, B> {
		void invoke(A a, B b);
	}

}
