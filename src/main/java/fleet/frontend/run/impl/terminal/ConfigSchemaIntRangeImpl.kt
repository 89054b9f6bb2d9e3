/*
 * Implements the ConfigSchema.IntRange annotation as a runtime object holding integer bounds. Its
 * equals, hashCode and toString follow the annotation contract, so it matches any other IntRange
 * with the same bounds.
 */
package fleet.frontend.run.impl.terminal

import fleet.schema.protocol.ConfigSchema

internal class ConfigSchemaIntRangeImpl(min: Int, max: Int) : ConfigSchema.IntRange {
  private val min_ = min
  private val max_ = max

  override fun min(): Int {
    return this.min_
  }

  override fun max(): Int {
    return this.max_
  }

  override fun equals(other: Any?): Boolean {
    if (other !is ConfigSchema.IntRange) {
      return false
    }
    // Ints compare by value, so plain != suffices.
    if (this.min() != other.min()) {
      return false
    }
    if (this.max() != other.max()) {
      return false
    }
    return true
  }

  override fun hashCode(): Int {
    // Sum over both members of 127 times the name's hash, xor the value's hash.
    return (127 * "min".hashCode()).xor(this.min_.hashCode()) + (127 * "max".hashCode()).xor(this.max_.hashCode())
  }

  override fun toString(): String {
    return "@fleet.schema.protocol.ConfigSchema.IntRange(min=${this.min_}, max=${this.max_})"
  }

  override fun annotationType(): Class<out Annotation> {
    return ConfigSchema.IntRange::class.java
  }
}
