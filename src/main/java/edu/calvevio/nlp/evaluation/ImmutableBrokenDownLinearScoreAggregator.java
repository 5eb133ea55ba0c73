/*
 * Holds a fixed triple of settings for a BrokenDownLinearScoreAggregator: a numeric alpha, a name
 * and an output directory. Values enter either through Builder, which requires all three before
 * build(), or through the with* methods, which return a copy differing in one attribute. Equality,
 * hashing and the shortcut in withAlpha all compare alpha by its bit pattern, so the three agree
 * with one another.
 */
package edu.calvevio.nlp.evaluation;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.primitives.Doubles;

import java.io.File;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

@ParametersAreNonnullByDefault
@Immutable
final class ImmutableBrokenDownLinearScoreAggregator extends BrokenDownLinearScoreAggregator {

  private final double alpha;

  private final String name;

  private final File outputDir;

  /**
   * Performs no checks. Callers pass a non-null name and outputDir, either from a completed
   * Builder or after checkNotNull in a with* method.
   */
  private ImmutableBrokenDownLinearScoreAggregator(double alpha, String name, File outputDir) {
    this.alpha = alpha;
    this.name = name;
    this.outputDir = outputDir;
  }

  @Override
  public double alpha() {
    return alpha;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public File outputDir() {
    return outputDir;
  }

  public final ImmutableBrokenDownLinearScoreAggregator withAlpha(double value) {
    // Bit-pattern comparison: NaN matches NaN and returns this, while 0.0 and -0.0 differ and
    // produce a new instance.
    if (Double.doubleToLongBits(this.alpha) == Double.doubleToLongBits(value)) return this;
    return new ImmutableBrokenDownLinearScoreAggregator(value, this.name, this.outputDir);
  }

  public final ImmutableBrokenDownLinearScoreAggregator withName(String value) {
    // A null argument makes equals return false, so it falls through to checkNotNull and throws.
    if (this.name.equals(value)) return this;
    String newValue = Preconditions.checkNotNull(value, "name");
    return new ImmutableBrokenDownLinearScoreAggregator(this.alpha, newValue, this.outputDir);
  }

  public final ImmutableBrokenDownLinearScoreAggregator withOutputDir(File value) {
    // Only the identical File object short-circuits; an equal path held in a different File still
    // yields a new instance.
    if (this.outputDir == value) return this;
    File newValue = Preconditions.checkNotNull(value, "outputDir");
    return new ImmutableBrokenDownLinearScoreAggregator(this.alpha, this.name, newValue);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableBrokenDownLinearScoreAggregator
        && equalTo((ImmutableBrokenDownLinearScoreAggregator) another);
  }

  private boolean equalTo(ImmutableBrokenDownLinearScoreAggregator another) {
    // Uses the same bit-pattern test as withAlpha, so two NaN alphas compare equal while 0.0 and
    // -0.0 do not.
    return Double.doubleToLongBits(alpha) == Double.doubleToLongBits(another.alpha)
        && name.equals(another.name)
        && outputDir.equals(another.outputDir);
  }

  @Override
  public int hashCode() {
    int h = 31;
    // Doubles.hashCode matches Double.hashCode, which is derived from the same bits, keeping
    // hashCode in step with equalTo.
    h = h * 17 + Doubles.hashCode(alpha);
    h = h * 17 + name.hashCode();
    h = h * 17 + outputDir.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper("BrokenDownLinearScoreAggregator")
        .omitNullValues()
        .add("alpha", alpha)
        .add("name", name)
        .add("outputDir", outputDir)
        .toString();
  }

  public static BrokenDownLinearScoreAggregator copyOf(BrokenDownLinearScoreAggregator instance) {
    // Instances of this class are returned unchanged; any other instance is rebuilt through the
    // builder, which requires every attribute to be present.
    if (instance instanceof ImmutableBrokenDownLinearScoreAggregator) {
      return instance;
    }
    return new BrokenDownLinearScoreAggregator.Builder().from(instance).build();
  }

  @NotThreadSafe
  static class Builder {
    private static final long INIT_BIT_ALPHA = 0x1L;
    private static final long INIT_BIT_NAME = 0x2L;
    private static final long INIT_BIT_OUTPUT_DIR = 0x4L;
    /**
     * Starts with all three required bits set (0x1 | 0x2 | 0x4 = 0x7). Each setter clears its own
     * bit, and build() needs the result to reach zero.
     */
    private long initBits = 0x7L;

    private double alpha;
    @Nullable
    private String name;
    @Nullable
    private File outputDir;

    Builder() {
      if (!(this instanceof BrokenDownLinearScoreAggregator.Builder)) {
        throw new UnsupportedOperationException("Use: new BrokenDownLinearScoreAggregator.Builder()");
      }
    }

    public final BrokenDownLinearScoreAggregator.Builder from(BrokenDownLinearScoreAggregator instance) {
      Preconditions.checkNotNull(instance, "instance");
      // Copies every attribute and so clears all three bits, meaning build() right after from()
      // cannot fail on missing attributes.
      alpha(instance.alpha());
      name(instance.name());
      outputDir(instance.outputDir());
      return (BrokenDownLinearScoreAggregator.Builder) this;
    }

    public final BrokenDownLinearScoreAggregator.Builder alpha(double alpha) {
      this.alpha = alpha;
      // Any value counts, including 0.0, so whether alpha was set is tracked by its bit rather
      // than by inspecting the field.
      initBits &= ~INIT_BIT_ALPHA;
      return (BrokenDownLinearScoreAggregator.Builder) this;
    }

    public final BrokenDownLinearScoreAggregator.Builder name(String name) {
      this.name = Preconditions.checkNotNull(name, "name");
      initBits &= ~INIT_BIT_NAME;
      return (BrokenDownLinearScoreAggregator.Builder) this;
    }

    public final BrokenDownLinearScoreAggregator.Builder outputDir(File outputDir) {
      this.outputDir = Preconditions.checkNotNull(outputDir, "outputDir");
      initBits &= ~INIT_BIT_OUTPUT_DIR;
      return (BrokenDownLinearScoreAggregator.Builder) this;
    }

    public BrokenDownLinearScoreAggregator build() {
      // Example: with only name set, initBits is 0x7 & ~0x2 = 0x5, and the message lists [alpha,
      // outputDir].
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableBrokenDownLinearScoreAggregator(alpha, name, outputDir);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if ((initBits & INIT_BIT_ALPHA) != 0) {
        attributes.add("alpha");
      }
      if ((initBits & INIT_BIT_NAME) != 0) {
        attributes.add("name");
      }
      if ((initBits & INIT_BIT_OUTPUT_DIR) != 0) {
        attributes.add("outputDir");
      }
      return "Cannot build BrokenDownLinearScoreAggregator, some of required attributes are not set "
          + attributes;
    }
  }
}
