/*
 * Implements the ConfigSchema annotation as a runtime object wrapping a schema kind class. It
 * compares equal to any ConfigSchema whose type names the same class.
 */
package fleet.frontend.run.impl.terminal

import fleet.schema.protocol.ConfigSchema
import fleet.schema.protocol.ConfigSchemaKind
import kotlin.reflect.KClass

internal class ConfigSchemaImpl(type: KClass<out ConfigSchemaKind>) : ConfigSchema {
  private val javaType = type.java

  override fun type(): Class<out ConfigSchemaKind> {
    return this.javaType
  }

  override fun equals(other: Any?): Boolean {
    if (other !is ConfigSchema) {
      return false
    }
    // Both sides are converted to KClass before comparing.
    if (this.type().kotlin != other.type().kotlin) {
      return false
    }
    return true
  }

  override fun hashCode(): Int {
    // For the single member, 127 times the hash of its name, xor the class's hash, per annotation
    // hashing.
    return (127 * "type".hashCode()).xor(this.javaType.hashCode())
  }

  override fun toString(): String {
    return "@fleet.schema.protocol.ConfigSchema(type=${this.javaType})"
  }

  override fun annotationType(): Class<out Annotation> {
    return ConfigSchema::class.java
  }
}
