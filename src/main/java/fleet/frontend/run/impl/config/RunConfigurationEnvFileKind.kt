/*
 * ConfigSchemaKind singleton with no members; identity is its only content.
 */
package fleet.frontend.run.impl.config

import fleet.schema.protocol.ConfigSchemaKind

internal object RunConfigurationEnvFileKind : ConfigSchemaKind
