/*
 * Checks DFT and DFT2D against each other and against values worked by hand: idft undoes dft, and
 * the real transforms match the first half of the complex dft.
 */
package ch.melmerex.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

public class DFTTest {

	/**
	 * Eight samples, so realDFT and realMagnitude each return four bins.
	 */
	private static final double[] REAL = {1, 2, 0, -1, 3, 0.5, -2, 4};

	private static void assertComplex(double re, double im, Complex c){
		assertEquals(re, c.getReal(), 1e-9);
		assertEquals(im, c.getImag(), 1e-9);
	}

	@Test
	public void idftUndoesDft(){
		Complex[] a = new Complex[REAL.length];
		// The imaginary parts are set to the index, so the round trip also checks that they come
		// back.
		for (int i=0;i<a.length;i++) a[i] = new Complex(REAL[i], i);

		Complex[] b = DFT.idft(DFT.dft(a));
		for (int i=0;i<a.length;i++) assertComplex(REAL[i], i, b[i]);
	}

	@Test
	public void realTransformsAreTheFirstHalfOfDft(){
		Complex[] a = new Complex[REAL.length];
		int[] ints = new int[REAL.length];
		for (int i=0;i<a.length;i++){
			a[i] = new Complex(REAL[i], 0);
			ints[i] = (int)REAL[i];
		}
		Complex[] f = DFT.dft(a);
		Complex[] fromDoubles = DFT.realDFT(REAL);
		double[] mag = DFT.realMagnitude(REAL);
		assertEquals(REAL.length/2, fromDoubles.length);
		assertEquals(REAL.length/2, mag.length);
		for (int k=0;k<fromDoubles.length;k++){
			assertComplex(f[k].getReal(), f[k].getImag(), fromDoubles[k]);
			assertEquals(f[k].abs(), mag[k], 1e-9);
		}

		Complex[] fromInts = DFT.realDFT(ints);
		// The int casts truncate 0.5 to 0, so the int transform is compared with the dft of the
		// truncated values.
		for (int i=0;i<a.length;i++) a[i] = new Complex(ints[i], 0);
		f = DFT.dft(a);
		for (int k=0;k<fromInts.length;k++) assertComplex(f[k].getReal(), f[k].getImag(), fromInts[k]);

		// Odd lengths are rejected for both input types.
		assertThrows(IllegalArgumentException.class, () -> DFT.realDFT(new double[3]));
		assertThrows(IllegalArgumentException.class, () -> DFT.realDFT(new int[3]));
	}

	@Test
	public void dft2dOfANonSquareInput(){
		// M = 2 rows, N = 3 columns; f[k][l] with k < 3 and l < 2
		Complex[][] a = {
				{new Complex(1,0), new Complex(2,0), new Complex(3,0)},
				{new Complex(4,0), new Complex(5,0), new Complex(6,0)}};
		Complex[][] f = DFT2D.dft2d(a);

		double s = Math.sqrt(3);
		assertEquals(3, f.length);
		assertEquals(2, f[0].length);
		// The row sums are 6 and 15, so f[0][0] = 6+15 = 21 and f[0][1] = 6-15 = -9.
		assertComplex(21, 0, f[0][0]);
		assertComplex(-9, 0, f[0][1]);
		// The column sums 5, 7, 9 with w = e^(-2πi/3) give 5+7w+9w² = -3+i√3, and f[2][0] is its
		// conjugate. The column differences -3, -3, -3 cancel in f[1][1] and f[2][1].
		assertComplex(-3, s, f[1][0]);
		assertComplex(0, 0, f[1][1]);
		assertComplex(-3, -s, f[2][0]);
		assertComplex(0, 0, f[2][1]);
	}

}
