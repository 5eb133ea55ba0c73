/*
 * Defines the settings that say which bootstrap measures to write and which percentiles of each
 * measure's sample to print. Only the measures are abstract; the percentiles default to the 2.5th,
 * 50th and 97.5th, and the computer defaults to the shared linear-interpolation instance.
 * Instances come from the Builder, which inherits everything from
 * ImmutableBootstrapWriter.Builder, and check() must pass on each one.
 */
package edu.calvevio.nlp.evaluation;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import edu.calvevio.nlp.math.PercentileComputer;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Settings for writing bootstrap results: the measures to write, and which percentiles of each
 * measure's bootstrap sample to print. Build one with {@link Builder}.
 */
@ParametersAreNonnullByDefault
public abstract class BootstrapWriter {

  // The median and the bounds of a 95% interval.
  private static final ImmutableList<Double> DEFAULT_PERCENTILES_TO_PRINT =
      ImmutableList.of(0.025, 0.5, 0.975);

  /**
   * Kept in the order given; the builder's addMeasures appends, and an empty list is accepted.
   */
  public abstract ImmutableList<String> measures();

  public ImmutableList<Double> percentilesToPrint() {
    return DEFAULT_PERCENTILES_TO_PRINT;
  }

  public PercentileComputer percentileComputer() {
    // One shared instance, so that writers built with the defaults are equal.
    return PercentileComputer.linearInterpolation();
  }

  /** Run on every instance made; percentiles are fractions of the sample. */
  protected void check() {
    // An empty list passes because the loop never runs; a value such as 1.5 fails, and its value
    // is put in the message.
    for (double percentile : percentilesToPrint()) {
      Preconditions.checkArgument(
          percentile >= 0.0 && percentile <= 1.0,
          "percentile to print must be in [0, 1]: %s",
          percentile);
    }
  }

  /**
   * Adds nothing, so users can write new BootstrapWriter.Builder().
   */
  public static class Builder extends ImmutableBootstrapWriter.Builder {}
}
