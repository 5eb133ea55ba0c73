/*
 * Holds three required settings for a broken-down linear score aggregator: a weight alpha, a name
 * and an output directory. Instances are built through the Builder.
 */
package edu.calvevio.nlp.evaluation;

import java.io.File;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Settings of a linear score aggregator whose results are broken down, written under a name to an
 * output directory. Build one with {@link Builder}; all three attributes are required.
 */
@ParametersAreNonnullByDefault
public abstract class BrokenDownLinearScoreAggregator {

  /**
   * Has no range check; building without it throws IllegalStateException.
   */
  public abstract double alpha();

  public abstract String name();

  public abstract File outputDir();

  public static class Builder extends ImmutableBrokenDownLinearScoreAggregator.Builder {}
}
