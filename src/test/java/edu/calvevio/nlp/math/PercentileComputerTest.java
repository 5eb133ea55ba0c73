/*
 * Tests the computer a default BootstrapWriter supplies. It checks interpolated values at four
 * percentiles, that the input array keeps its order, and that an empty sample is refused.
 */
package edu.calvevio.nlp.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import com.google.common.collect.ImmutableList;

import edu.calvevio.nlp.evaluation.BootstrapWriter;

import org.junit.Test;

public class PercentileComputerTest {

  @Test
  public void writersDefaultComputerInterpolatesAndRefusesAnEmptySample() {
    PercentileComputer computer =
        new BootstrapWriter.Builder().addMeasures("f1").build().percentileComputer();
    double[] sample = {3, 1, 4, 2};
    assertArrayEquals(
        new double[] {1, 1.75, 2.5, 4},
        computer.compute(sample, ImmutableList.of(0.0, 0.25, 0.5, 1.0)),
        1e-12);
    // Exact comparison confirms the caller's array was not sorted in place.
    assertArrayEquals(new double[] {3, 1, 4, 2}, sample, 0.0);
    assertThrows(
        IllegalArgumentException.class,
        () -> computer.compute(new double[0], ImmutableList.of(0.5)));
  }
}
