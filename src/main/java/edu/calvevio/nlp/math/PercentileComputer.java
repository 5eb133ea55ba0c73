/*
 * Turns a sample and a list of fractions into the sample's values at those percentiles. Callers
 * get the one implementation through linearInterpolation(). That implementation sorts a copy of
 * the sample and reads each percentile off it by interpolating between neighbouring sorted values.
 */
package edu.calvevio.nlp.math;

import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

/** Computes the values at given percentiles of a sample of numbers. */
@ParametersAreNonnullByDefault
public abstract class PercentileComputer {

  /**
   * Returns the value at each of {@code percentiles}, fractions in [0, 1], in the order asked.
   * The sample is left as it was.
   */
  public abstract double[] compute(double[] sample, List<Double> percentiles);

  /**
   * The shared default: for percentile p of n sorted values, interpolates linearly at position
   * (n - 1)p, so 0 gives the least value, 1 the greatest and 0.5 the median.
   */
  public static PercentileComputer linearInterpolation() {
    return LinearInterpolation.INSTANCE;
  }

  @Immutable
  private static final class LinearInterpolation extends PercentileComputer {
    /**
     * Being a single instance lets every default BootstrapWriter hold the same computer, so their
     * equality and hash codes agree.
     */
    private static final LinearInterpolation INSTANCE = new LinearInterpolation();

    @Override
    public double[] compute(double[] sample, List<Double> percentiles) {
      // With no values there is nothing to interpolate between, so an empty sample is refused
      // before any indexing.
      Preconditions.checkArgument(sample.length > 0, "cannot compute percentiles of an empty sample");
      // Sorts a clone so that the caller's array keeps its order.
      double[] sorted = sample.clone();
      Arrays.sort(sorted);
      double[] values = new double[percentiles.size()];
      for (int i = 0; i < values.length; i++) {
        // For the sorted sample {1, 2, 3, 4} and p = 0.25, the position is 3 × 0.25 = 0.75.
        double position = (sorted.length - 1) * percentiles.get(i);
        int below = (int) Math.floor(position);
        int above = (int) Math.ceil(position);
        // Continuing the example, below = 0 and above = 1, giving 1 + 0.75 × (2 − 1) = 1.75. For a
        // whole position such as p = 1 (position 3), below equals above and the value is sorted[3]
        // exactly.
        values[i] = sorted[below] + (position - below) * (sorted[above] - sorted[below]);
      }
      return values;
    }

    @Override
    public String toString() {
      // Appears inside the writers' toString output, so the tests that match that text depend on
      // it.
      return "PercentileComputer.linearInterpolation()";
    }
  }
}
