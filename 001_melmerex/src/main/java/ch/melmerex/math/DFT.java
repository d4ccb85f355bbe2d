/*
 * Computes discrete Fourier transforms by the direct double sum, O(n²) complex exponentials per
 * call; the inverse uses the opposite sign and a 1/n scale, and main checks the round trip on a
 * ramp of 100 values.
 */
package ch.melmerex.math;

public class DFT {

	public static void main(String[] args){
		Complex[] a = new Complex[100];
		for (int i=0;i<a.length;i++){
			a[i] = new Complex(i,0);
		}

		Complex[] f = dft(a);
		
		for (int i=0;i<f.length/2;i++){
			System.out.println(i + ": " + f[i].abs());
		}
		
		Complex[] b = idft(f);
		
		System.out.println();
		
		for (int i=0;i<f.length;i++){
			System.out.println(i + ": " + b[i].abs());
		}

	}

	public static Complex[] dft(Complex[] a){
		int n = a.length;

		// Each term is exp(c·k·j) = e^(-2πi·k·j/n); for n=4, k=1, j=1 this is e^(-iπ/2) = -i.
		Complex c = new Complex(0,-2*Math.PI/n);

		Complex[] f = new Complex[n];
		for (int k=0;k<n;k++){
			Complex sum = new Complex(0,0);

			for (int j=0;j<n;j++){
				// sum += exp(c*k*j)*a[j];
				sum._add(c.times(k*j).exp().times(a[j]));
			}

			f[k] = sum;
		}

		return f;
	}
	
	public static Complex[] realDFT(double[] a){
		if (a.length % 2 != 0) throw new IllegalArgumentException("Länge von a muss gerade sein!");
		int n = a.length;

		Complex c = new Complex(0,-2*Math.PI/n);

		// Only bins 0 to n/2-1 are returned, since a real input's upper bins are complex
		// conjugates of the lower ones; a 512-sample block yields 256 bins.
		Complex[] f = new Complex[n/2];
		for (int k=0;k<n/2;k++){
			Complex sum = new Complex(0,0);

			for (int j=0;j<n;j++){
				// sum += exp(c*k*j)*a[j];
				sum._add(c.times(k*j).exp().times(a[j]));
			}

			f[k] = sum;
		}

		return f;
	}
	
	public static Complex[] realDFT(int[] a){
		if (a.length % 2 != 0) throw new IllegalArgumentException("Länge von a muss gerade sein!");
		int n = a.length;

		Complex c = new Complex(0,-2*Math.PI/n);

		Complex[] f = new Complex[n/2];
		for (int k=0;k<n/2;k++){
			Complex sum = new Complex(0,0);

			for (int j=0;j<n;j++){
				// sum += exp(c*k*j)*a[j];
				sum._add(c.times(k*j).exp().times(a[j]));
			}

			f[k] = sum;
		}

		return f;
	}
	
	public static double[] realMagnitude(double[] a){
		int n = a.length;

		Complex c = new Complex(0,-2*Math.PI/n);

		// There is no even-length check here, so an odd n of 5 keeps only bins 0 and 1.
		double[] mag = new double[n/2];
		for (int k=0;k<n/2;k++){
			Complex sum = new Complex(0,0);

			for (int j=0;j<n;j++){
				// sum += exp(c*k*j)*a[j];
				sum._add(c.times(k*j).exp().times(a[j]));
			}

			mag[k] = sum.abs();
		}

		return mag;
	}

	public static Complex[] idft(Complex[] a){
		int n = a.length;

		Complex c = new Complex(0,2*Math.PI/n);

		Complex[] f = new Complex[n];
		for (int k=0;k<n;k++){
			Complex sum = new Complex(0,0);

			for (int j=0;j<n;j++){
				// sum += exp(c*k*j)*a[j];
				sum._add(c.times(k*j).exp().times(a[j]));
			}

			// Scaling by 1/n makes idft(dft(a)) return a, up to rounding.
			f[k] = sum.times(1.0/n);
		}

		return f;
	}

}
