/*
 * Tests BootstrapWriter through its builder, its of factory, its with* methods and copyOf. It
 * covers the defaults, validation, the cases where an unchanged copy is the same instance,
 * toString, and how from combines with earlier builder calls.
 */
package edu.calvevio.nlp.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;

import edu.calvevio.nlp.math.PercentileComputer;

import java.util.List;

import org.junit.Test;

public class BootstrapWriterTest {

  @Test
  public void configureTakesDefaultsKeepsAnEmptyListAndRejectsOutOfRangePercentiles() {
    // Only the measures are set, so both defaults apply.
    BootstrapWriter built = new BootstrapWriter.Builder().addMeasures("f1", "accuracy").build();
    assertEquals(ImmutableList.of(0.025, 0.5, 0.975), built.percentilesToPrint());
    assertSame(PercentileComputer.linearInterpolation(), built.percentileComputer());
    // The of factory takes only the measures, so it must equal the builder's result in both equals
    // and hashCode.
    BootstrapWriter of = ImmutableBootstrapWriter.of(ImmutableList.of("f1", "accuracy"));
    assertEquals(built, of);
    assertEquals(built.hashCode(), of.hashCode());

    // No measures are set here and the percentile list is empty; both are accepted, since check()
    // only looks at the percentile values.
    BootstrapWriter empty =
        new BootstrapWriter.Builder().percentilesToPrint(ImmutableList.<Double>of()).build();
    assertEquals(ImmutableList.of(), empty.percentilesToPrint());

    IllegalArgumentException refused =
        assertThrows(
            IllegalArgumentException.class,
            () -> new BootstrapWriter.Builder().addPercentilesToPrint(0.5, 1.5).build());
    // The message names the offending value 1.5, not the valid 0.5.
    assertTrue(refused.getMessage(), refused.getMessage().contains("1.5"));
    // The with* copies are checked too.
    assertThrows(
        IllegalArgumentException.class,
        () -> ((ImmutableBootstrapWriter) of).withPercentilesToPrint(-0.1));
  }

  @Test
  public void changeAndCopy() {
    ImmutableBootstrapWriter writer =
        (ImmutableBootstrapWriter) new BootstrapWriter.Builder().addMeasures("f1").build();
    // Each with* call returns a new instance and leaves the receiver unchanged, as the next
    // assertions confirm.
    ImmutableBootstrapWriter changed = writer.withMeasures("bleu").withPercentilesToPrint(0.5);
    assertEquals(ImmutableList.of("bleu"), changed.measures());
    assertEquals(ImmutableList.of(0.5), changed.percentilesToPrint());
    assertEquals(ImmutableList.of("f1"), writer.measures());
    assertNotEquals(writer, changed);
    // Passing the current value back returns the same instance rather than a copy.
    assertSame(writer, writer.withMeasures(writer.measures()));
    assertSame(writer, writer.withPercentileComputer(writer.percentileComputer()));
    assertEquals(
        "BootstrapWriter{measures=[bleu], percentilesToPrint=[0.5], "
            + "percentileComputer=PercentileComputer.linearInterpolation()}",
        changed.toString());

    // copyOf returns an instance that is already immutable as it is.
    assertSame(writer, ImmutableBootstrapWriter.copyOf(writer));
    // A hand-written subclass supplies only the measures, so copyOf has to take the defaults from
    // the subclass's own methods.
    BootstrapWriter other =
        new BootstrapWriter() {
          @Override
          public ImmutableList<String> measures() {
            return ImmutableList.of("f1");
          }
        };
    BootstrapWriter copy = ImmutableBootstrapWriter.copyOf(other);
    assertTrue(copy instanceof ImmutableBootstrapWriter);
    // The copy equals the built writer because the defaults and the measure list both match.
    assertEquals(writer, copy);

    // from appends to the builder's measures rather than replacing them.
    BootstrapWriter appended =
        new BootstrapWriter.Builder().addMeasures("rouge").from(changed).build();
    // The builder already held "rouge", and from added "bleu" after it.
    assertEquals(ImmutableList.of("rouge", "bleu"), appended.measures());
    assertEquals(changed.percentilesToPrint(), appended.percentilesToPrint());
  }
}
