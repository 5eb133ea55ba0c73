/*
 * Holds a fixed set of bootstrap-writer settings as a concrete BootstrapWriter: a list of measure
 * names, a list of percentiles to print and a percentile computer. Attributes the caller leaves
 * unset are filled during construction from the superclass's own percentilesToPrint() and
 * percentileComputer(). Those defaults are reached through a short-lived InitShim, which is set to
 * null once every field is assigned. Instances come from of(), from Builder.build() or from the
 * with* methods, which return a new instance instead of changing this one. Each of these paths
 * passes the result through validate(), which runs check() before returning it.
 */
package edu.calvevio.nlp.evaluation;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.primitives.Doubles;

import edu.calvevio.nlp.math.PercentileComputer;

import java.util.ArrayList;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

@ParametersAreNonnullByDefault
@Immutable
final class ImmutableBootstrapWriter extends BootstrapWriter {

  private final ImmutableList<String> measures;

  private final ImmutableList<Double> percentilesToPrint;

  private final PercentileComputer percentileComputer;

  /**
   * Used by of(). Measures are copied, and Guava's copyOf rejects null elements. The other two
   * attributes take their superclass defaults through the shim, which is already set here because
   * field initializers run before the constructor body.
   */
  private ImmutableBootstrapWriter(Iterable<String> measures) {
    this.measures = ImmutableList.copyOf(measures);
    this.percentilesToPrint = initShim.percentilesToPrint();
    this.percentileComputer = initShim.percentileComputer();
    this.initShim = null;
  }

  /**
   * Builder path: each attribute the builder marked as given is pushed into the shim first, so the
   * shim reports it as initialized and its default is never computed.
   */
  private ImmutableBootstrapWriter(ImmutableBootstrapWriter.Builder builder) {
    this.measures = builder.measures.build();
    if (builder.percentilesToPrintIsSet()) {
      initShim.percentilesToPrint(builder.percentilesToPrint.build());
    }
    if (builder.percentileComputer != null) {
      initShim.percentileComputer(builder.percentileComputer);
    }
    // An attribute left unset falls back to the superclass default on this read. A default
    // computed here may itself call the overridden accessors, which still route through the shim
    // and so see values already resolved.
    this.percentilesToPrint = initShim.percentilesToPrint();
    this.percentileComputer = initShim.percentileComputer();
    // Clearing the shim switches percentilesToPrint() and percentileComputer() over to the final
    // fields.
    this.initShim = null;
  }

  /**
   * Used by the with* methods, whose arguments are already immutable and non-null, so no defaults
   * are resolved and the shim is dropped at once.
   */
  private ImmutableBootstrapWriter(
      ImmutableList<String> measures,
      ImmutableList<Double> percentilesToPrint,
      PercentileComputer percentileComputer) {
    this.measures = measures;
    this.percentilesToPrint = percentilesToPrint;
    this.percentileComputer = percentileComputer;
    this.initShim = null;
  }

  /**
   * Per-attribute resolution stages: while a default is being computed its stage is INITIALIZING,
   * so a re-entrant read of that attribute is a cycle.
   */
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;
  /**
   * Non-null only while a constructor runs. Each accessor reads it once into a local, so the null
   * check and the later use see the same reference.
   */
  private transient volatile InitShim initShim = new InitShim();

  // Resolves default attribute values during construction and detects initializer cycles.
  private final class InitShim {
    private ImmutableList<Double> percentilesToPrint;
    private int percentilesToPrintStage = STAGE_UNINITIALIZED;

    /**
     * Returns the set value, or on first read computes the superclass default and rejects a null
     * result. The stage becomes INITIALIZING before the superclass call, so a nested read of this
     * attribute hits the first check and throws instead of recursing.
     */
    ImmutableList<Double> percentilesToPrint() {
      if (percentilesToPrintStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (percentilesToPrintStage == STAGE_UNINITIALIZED) {
        percentilesToPrintStage = STAGE_INITIALIZING;
        this.percentilesToPrint =
            Preconditions.checkNotNull(
                ImmutableBootstrapWriter.super.percentilesToPrint(), "percentilesToPrint");
        percentilesToPrintStage = STAGE_INITIALIZED;
      }
      return this.percentilesToPrint;
    }

    /**
     * Setting a value marks it initialized, so the default is then never computed.
     */
    void percentilesToPrint(ImmutableList<Double> percentilesToPrint) {
      this.percentilesToPrint = percentilesToPrint;
      percentilesToPrintStage = STAGE_INITIALIZED;
    }

    private PercentileComputer percentileComputer;
    private int percentileComputerStage = STAGE_UNINITIALIZED;

    /**
     * Same scheme as percentilesToPrint(). For example, suppose the superclass default for
     * percentileComputer reads percentilesToPrint(), and that default in turn reads
     * percentileComputer(). The second read finds percentileComputer INITIALIZING and throws,
     * naming both attributes.
     */
    PercentileComputer percentileComputer() {
      if (percentileComputerStage == STAGE_INITIALIZING) {
        throw new IllegalStateException(formatInitCycleMessage());
      }
      if (percentileComputerStage == STAGE_UNINITIALIZED) {
        percentileComputerStage = STAGE_INITIALIZING;
        this.percentileComputer =
            Preconditions.checkNotNull(
                ImmutableBootstrapWriter.super.percentileComputer(), "percentileComputer");
        percentileComputerStage = STAGE_INITIALIZED;
      }
      return this.percentileComputer;
    }

    void percentileComputer(PercentileComputer percentileComputer) {
      this.percentileComputer = percentileComputer;
      percentileComputerStage = STAGE_INITIALIZED;
    }

    /**
     * Lists every attribute whose default is mid-computation, so the message shows the whole cycle
     * rather than only the attribute that was re-entered.
     */
    private String formatInitCycleMessage() {
      ArrayList<String> attributes = Lists.newArrayList();
      if (percentilesToPrintStage == STAGE_INITIALIZING) {
        attributes.add("percentilesToPrint");
      }
      if (percentileComputerStage == STAGE_INITIALIZING) {
        attributes.add("percentileComputer");
      }
      return "Cannot build BootstrapWriter, attribute initializers form cycle" + attributes;
    }
  }

  @Override
  public ImmutableList<String> measures() {
    return measures;
  }

  @Override
  public ImmutableList<Double> percentilesToPrint() {
    InitShim shim = this.initShim;
    // While construction is still running, for instance inside a superclass default, reads are
    // served by the shim so that defaults can depend on each other.
    return shim != null ? shim.percentilesToPrint() : this.percentilesToPrint;
  }

  @Override
  public PercentileComputer percentileComputer() {
    InitShim shim = this.initShim;
    return shim != null ? shim.percentileComputer() : this.percentileComputer;
  }

  public final ImmutableBootstrapWriter withMeasures(String... elements) {
    ImmutableList<String> newValue = ImmutableList.copyOf(elements);
    // The varargs form always builds a new instance and copies the array, so later writes to it
    // have no effect.
    return validate(new ImmutableBootstrapWriter(newValue, this.percentilesToPrint, this.percentileComputer));
  }

  public final ImmutableBootstrapWriter withMeasures(Iterable<String> elements) {
    // Returns this only when passed the very same list object; an equal but distinct iterable
    // still yields a new, validated instance.
    if (this.measures == elements) return this;
    ImmutableList<String> newValue = ImmutableList.copyOf(elements);
    return validate(new ImmutableBootstrapWriter(newValue, this.percentilesToPrint, this.percentileComputer));
  }

  public final ImmutableBootstrapWriter withPercentilesToPrint(double... elements) {
    // Doubles.asList gives a boxed view of the array, and copyOf takes a snapshot of that view.
    ImmutableList<Double> newValue = ImmutableList.copyOf(Doubles.asList(elements));
    return validate(new ImmutableBootstrapWriter(this.measures, newValue, this.percentileComputer));
  }

  public final ImmutableBootstrapWriter withPercentilesToPrint(Iterable<Double> elements) {
    if (this.percentilesToPrint == elements) return this;
    ImmutableList<Double> newValue = ImmutableList.copyOf(elements);
    return validate(new ImmutableBootstrapWriter(this.measures, newValue, this.percentileComputer));
  }

  public final ImmutableBootstrapWriter withPercentileComputer(PercentileComputer value) {
    // The field is never null, so a null argument fails the identity test and reaches
    // checkNotNull, which throws.
    if (this.percentileComputer == value) return this;
    PercentileComputer newValue = Preconditions.checkNotNull(value, "percentileComputer");
    return validate(new ImmutableBootstrapWriter(this.measures, this.percentilesToPrint, newValue));
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableBootstrapWriter
        && equalTo((ImmutableBootstrapWriter) another);
  }

  private boolean equalTo(ImmutableBootstrapWriter another) {
    // Compares all three attributes by value; the percentileComputer part follows that type's own
    // equals.
    return measures.equals(another.measures)
        && percentilesToPrint.equals(another.percentilesToPrint)
        && percentileComputer.equals(another.percentileComputer);
  }

  @Override
  public int hashCode() {
    // Folds the three hashes as h = h * 17 + hash, starting from 31, so instances equal under
    // equalTo hash alike.
    int h = 31;
    h = h * 17 + measures.hashCode();
    h = h * 17 + percentilesToPrint.hashCode();
    h = h * 17 + percentileComputer.hashCode();
    return h;
  }

  @Override
  public String toString() {
    // No field is null after construction, so omitNullValues drops nothing here.
    return MoreObjects.toStringHelper("BootstrapWriter")
        .omitNullValues()
        .add("measures", measures)
        .add("percentilesToPrint", percentilesToPrint)
        .add("percentileComputer", percentileComputer)
        .toString();
  }

  public static BootstrapWriter of(ImmutableList<String> measures) {
    // The cast selects the Iterable overload instead of recursing into this method.
    return of((Iterable<String>) measures);
  }

  public static BootstrapWriter of(Iterable<String> measures) {
    return validate(new ImmutableBootstrapWriter(measures));
  }

  /**
   * Every construction path ends here, so check() sees each instance before any caller does.
   */
  private static ImmutableBootstrapWriter validate(ImmutableBootstrapWriter instance) {
    instance.check();
    return instance;
  }

  public static BootstrapWriter copyOf(BootstrapWriter instance) {
    // An instance of this class is returned as is because it cannot change; any other
    // BootstrapWriter is copied attribute by attribute through a builder.
    if (instance instanceof ImmutableBootstrapWriter) {
      return instance;
    }
    return new BootstrapWriter.Builder().from(instance).build();
  }

  @NotThreadSafe
  static class Builder {
    /**
     * Marks percentiles as explicitly given, even when the list is empty, so build() uses them
     * instead of the superclass default. Measures have no such default and stay empty if nothing
     * is added.
     */
    private static final long OPT_BIT_PERCENTILES_TO_PRINT = 0x1L;
    private long optBits;

    private ImmutableList.Builder<String> measures = ImmutableList.builder();
    private ImmutableList.Builder<Double> percentilesToPrint = ImmutableList.builder();
    @Nullable
    private PercentileComputer percentileComputer;

    Builder() {
      // Only a BootstrapWriter.Builder subclass may be created, which is what keeps the casts in
      // every fluent method valid.
      if (!(this instanceof BootstrapWriter.Builder)) {
        throw new UnsupportedOperationException("Use: new BootstrapWriter.Builder()");
      }
    }

    /**
     * Appends to, rather than replaces, any measures and percentiles already added. It also marks
     * percentiles as given, so the copy keeps the source's resolved list instead of recomputing
     * the default.
     */
    public final BootstrapWriter.Builder from(BootstrapWriter instance) {
      Preconditions.checkNotNull(instance, "instance");
      addAllMeasures(instance.measures());
      addAllPercentilesToPrint(instance.percentilesToPrint());
      percentileComputer(instance.percentileComputer());
      return (BootstrapWriter.Builder) this;
    }

    public final BootstrapWriter.Builder addMeasures(String element) {
      measures.add(element);
      return (BootstrapWriter.Builder) this;
    }

    public final BootstrapWriter.Builder addMeasures(String... elements) {
      measures.add(elements);
      return (BootstrapWriter.Builder) this;
    }

    public final BootstrapWriter.Builder measures(Iterable<String> elements) {
      // Replaces the collected measures by starting a fresh list builder and then appending.
      measures = ImmutableList.builder();
      return addAllMeasures(elements);
    }

    public final BootstrapWriter.Builder addAllMeasures(Iterable<String> elements) {
      measures.addAll(elements);
      return (BootstrapWriter.Builder) this;
    }

    public final BootstrapWriter.Builder addPercentilesToPrint(double element) {
      percentilesToPrint.add(element);
      optBits |= OPT_BIT_PERCENTILES_TO_PRINT;
      return (BootstrapWriter.Builder) this;
    }

    public final BootstrapWriter.Builder addPercentilesToPrint(double... elements) {
      percentilesToPrint.addAll(Doubles.asList(elements));
      optBits |= OPT_BIT_PERCENTILES_TO_PRINT;
      return (BootstrapWriter.Builder) this;
    }

    public final BootstrapWriter.Builder percentilesToPrint(Iterable<Double> elements) {
      // Even an empty iterable sets the optional bit, so an explicit empty list overrides the
      // default.
      percentilesToPrint = ImmutableList.builder();
      return addAllPercentilesToPrint(elements);
    }

    public final BootstrapWriter.Builder addAllPercentilesToPrint(Iterable<Double> elements) {
      percentilesToPrint.addAll(elements);
      optBits |= OPT_BIT_PERCENTILES_TO_PRINT;
      return (BootstrapWriter.Builder) this;
    }

    public final BootstrapWriter.Builder percentileComputer(PercentileComputer percentileComputer) {
      // Rejects null. Leaving this field unset (null) makes the constructor use the superclass
      // default.
      this.percentileComputer = Preconditions.checkNotNull(percentileComputer, "percentileComputer");
      return (BootstrapWriter.Builder) this;
    }

    public BootstrapWriter build() {
      return ImmutableBootstrapWriter.validate(new ImmutableBootstrapWriter(this));
    }

    private boolean percentilesToPrintIsSet() {
      return (optBits & OPT_BIT_PERCENTILES_TO_PRINT) != 0;
    }
  }
}
