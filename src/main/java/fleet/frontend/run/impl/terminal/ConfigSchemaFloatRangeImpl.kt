/*
 * Implements the ConfigSchema.FloatRange annotation as a plain object holding a lower and upper
 * bound, so the annotation can be created at runtime. Its equals, hashCode and toString follow the
 * annotation contract, so it matches any other FloatRange with the same bounds.
 */
package fleet.frontend.run.impl.terminal

import fleet.schema.protocol.ConfigSchema

internal class ConfigSchemaFloatRangeImpl(min: Float, max: Float) : ConfigSchema.FloatRange {
  private val min_ = min
  private val max_ = max

  override fun min(): Float {
    return this.min_
  }

  override fun max(): Float {
    return this.max_
  }

  override fun equals(other: Any?): Boolean {
    if (other !is ConfigSchema.FloatRange) {
      return false
    }
    // compareTo treats NaN as equal to itself and 0.0 as different from -0.0.
    if (this.min().compareTo(other.min()) != 0) {
      return false
    }
    if (this.max().compareTo(other.max()) != 0) {
      return false
    }
    return true
  }

  override fun hashCode(): Int {
    // Each member adds 127 times its name's hash, xor its value's hash, as annotation hashing
    // requires.
    return (127 * "min".hashCode()).xor(this.min_.hashCode()) + (127 * "max".hashCode()).xor(this.max_.hashCode())
  }

  override fun toString(): String {
    return "@fleet.schema.protocol.ConfigSchema.FloatRange(min=${this.min_}, max=${this.max_})"
  }

  override fun annotationType(): Class<out Annotation> {
    return ConfigSchema.FloatRange::class.java
  }
}
