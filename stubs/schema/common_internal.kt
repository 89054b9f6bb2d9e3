// Stand-in for the host IDE's schema registry: which descriptor serves a file.
package fleet.schema.common.api.internal

import fleet.api.FileAddress
import fleet.kernel.plugins.ContributionScope
import kotlinx.serialization.descriptors.SerialDescriptor

class DescriptorHolder(val descriptor: SerialDescriptor?)

fun ContributionScope.descriptorByFile(provider: (FileAddress) -> DescriptorHolder?) = contribute(DescriptorHolder::class, provider)
