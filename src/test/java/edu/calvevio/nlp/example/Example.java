/*
 * Shows the usual calling sequence: build a writer from measures, compute its default percentiles
 * over a sample with its own computer, then build an aggregator. Each result is printed through
 * toString.
 */
package edu.calvevio.nlp.example;

import edu.calvevio.nlp.evaluation.BootstrapWriter;
import edu.calvevio.nlp.evaluation.BrokenDownLinearScoreAggregator;

import java.io.File;
import java.util.Arrays;

/** The README's example: the library called as a user calls it. */
public final class Example {
  public static void main(String[] args) {
    BootstrapWriter writer = new BootstrapWriter.Builder().addMeasures("precision", "recall").build();
    System.out.println(writer);

    double[] sample = {0.61, 0.58, 0.64, 0.60, 0.57, 0.63};
    // Sorted, the sample is 0.57, 0.58, 0.60, 0.61, 0.63, 0.64. The median sits at position 2.5,
    // giving 0.605. The 0.025 and 0.975 percentiles sit at positions 0.125 and 4.875, giving
    // 0.57125 and 0.63875.
    double[] values = writer.percentileComputer().compute(sample, writer.percentilesToPrint());
    System.out.println("percentiles " + writer.percentilesToPrint() + ": " + Arrays.toString(values));

    BrokenDownLinearScoreAggregator aggregator =
        new BrokenDownLinearScoreAggregator.Builder()
            .alpha(0.5)
            .name("combined")
            .outputDir(new File("out"))
            .build();
    System.out.println(aggregator);
  }
}
