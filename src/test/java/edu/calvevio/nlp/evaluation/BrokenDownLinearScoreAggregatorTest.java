/*
 * Tests BrokenDownLinearScoreAggregator through its builder, its with* methods, copyOf and from.
 * It checks that every attribute is required, that copies are independent, when an unchanged copy
 * is the same instance, the text of toString, and that equality and hash codes hold across copies
 * of a hand-written subclass.
 */
package edu.calvevio.nlp.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class BrokenDownLinearScoreAggregatorTest {

  @Test
  public void configureRequiresEveryAttribute() {
    BrokenDownLinearScoreAggregator aggregator =
        new BrokenDownLinearScoreAggregator.Builder()
            .alpha(0.3)
            .name("sum")
            .outputDir(new File("out"))
            .build();
    assertEquals(0.3, aggregator.alpha(), 0.0);
    assertEquals("sum", aggregator.name());
    assertEquals(new File("out"), aggregator.outputDir());

    IllegalStateException missing =
        assertThrows(
            IllegalStateException.class,
            () -> new BrokenDownLinearScoreAggregator.Builder().name("sum").build());
    // Both unset attributes are listed, alpha before outputDir, and name is absent because it was
    // set.
    assertTrue(missing.getMessage(), missing.getMessage().endsWith("[alpha, outputDir]"));
  }

  @Test
  public void changeAndCopy() {
    ImmutableBrokenDownLinearScoreAggregator aggregator =
        (ImmutableBrokenDownLinearScoreAggregator)
            new BrokenDownLinearScoreAggregator.Builder()
                .alpha(0.3)
                .name("sum")
                .outputDir(new File("out"))
                .build();
    ImmutableBrokenDownLinearScoreAggregator changed =
        aggregator.withAlpha(0.7).withName("mix").withOutputDir(new File("other"));
    assertEquals(
        "BrokenDownLinearScoreAggregator{alpha=0.7, name=mix, outputDir=other}", changed.toString());
    assertEquals(0.3, aggregator.alpha(), 0.0);
    assertNotEquals(aggregator, changed);

    // Giving back the same alpha returns the receiver unchanged.
    assertSame(aggregator, aggregator.withAlpha(0.3));
    // An equal but distinct String still returns the receiver, so the name is compared by value.
    assertSame(aggregator, aggregator.withName(new String("sum")));
    // An equal File does not, so the output directory is compared by reference here and a new
    // instance results.
    assertNotSame(aggregator, aggregator.withOutputDir(new File("out")));
    // Equality compares alpha's bits, so 0.0 and -0.0 differ.
    assertNotEquals(aggregator.withAlpha(0.0), aggregator.withAlpha(-0.0));

    assertSame(aggregator, ImmutableBrokenDownLinearScoreAggregator.copyOf(aggregator));
    // A plain subclass with equal values, used to show that copyOf produces an instance equal to a
    // built one.
    BrokenDownLinearScoreAggregator other =
        new BrokenDownLinearScoreAggregator() {
          @Override
          public double alpha() {
            return 0.3;
          }

          @Override
          public String name() {
            return "sum";
          }

          @Override
          public File outputDir() {
            return new File("out");
          }
        };
    BrokenDownLinearScoreAggregator copy = ImmutableBrokenDownLinearScoreAggregator.copyOf(other);
    assertEquals(aggregator, copy);
    assertEquals(aggregator.hashCode(), copy.hashCode());
    // Building from a full copy with no other calls reproduces an equal instance.
    assertEquals(changed, new BrokenDownLinearScoreAggregator.Builder().from(changed).build());
  }
}
