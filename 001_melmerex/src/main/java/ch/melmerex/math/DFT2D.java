/*
 * Computes a two-dimensional DFT directly with four nested loops, printing each column frequency
 * as progress.
 */
package ch.melmerex.math;

public class DFT2D {

	public static Complex[][] dft2d(Complex[][] a){
		int N = a[0].length;
		int M = a.length;

		Complex c = new Complex(0,-2*Math.PI/N);
		Complex cm = new Complex(0,-2*Math.PI/M);

		// Output is indexed [column frequency][row frequency], N by M, transposed from the input's
		// a[row][column].
		Complex[][] f = new Complex[N][M];
		for (int k=0;k<N;k++){
			System.out.println(k);
			for (int l=0;l<M;l++){
				Complex sum = new Complex(0,0);

				for (int m=0;m<M;m++){
					for (int n=0;n<N;n++){
						Complex e1 = c.times(n*k).exp();
						Complex e2 = cm.times(m*l).exp();
						
						sum._add(e1.times(e2).times(a[m][n]));
					}
				}

				f[k][l] = sum;
			}
		}

		return f;
	}
	
}
