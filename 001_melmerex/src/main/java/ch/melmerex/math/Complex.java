package ch.melmerex.math;

/**
 * A complex number. times and exp return new values, _add changes this one.
 */
public class Complex {

	private double re;
	private double im;

	public Complex(double re, double im){
		this.re = re;
		this.im = im;
	}

	public double getReal(){
		return re;
	}

	public double getImag(){
		return im;
	}

	public double abs(){
		return Math.hypot(re, im);
	}

	/**
	 * e^(re+i·im) = e^re·(cos(im) + i·sin(im))
	 */
	public Complex exp(){
		double r = Math.exp(re);
		return new Complex(r*Math.cos(im), r*Math.sin(im));
	}

	public Complex times(double d){
		return new Complex(re*d, im*d);
	}

	public Complex times(Complex c){
		return new Complex(re*c.re - im*c.im, re*c.im + im*c.re);
	}

	/**
	 * Adds c to this number in place.
	 */
	public void _add(Complex c){
		re += c.re;
		im += c.im;
	}

}
