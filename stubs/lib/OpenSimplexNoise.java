package lib;

import de.articdive.jnoise.generators.noisegen.opensimplex.FastSimplexNoiseGenerator;

/**
 * Stand-in for the OpenSimplex noise class that welviza.Simulation uses: hands on to the
 * OpenSimplex generator of jnoise-generators.
 */
public class OpenSimplexNoise {
	
	private FastSimplexNoiseGenerator generator = FastSimplexNoiseGenerator.newBuilder().build();
	
	/**
	 * Smooth 2D noise in -1..1.
	 */
	public double eval(double x, double y) {
		return generator.evaluateNoise(x, y);
	}
	
}
