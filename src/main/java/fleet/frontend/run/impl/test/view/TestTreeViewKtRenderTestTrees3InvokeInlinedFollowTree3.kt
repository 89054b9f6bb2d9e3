package fleet.frontend.run.impl.test.view

import fleet.common.run.api.output.EntityWithOutput
import fleet.kernel.byUidOrNull
import fleet.util.UID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import noria.model.components.TreePath

public class TestTreeViewKtRenderTestTrees3InvokeInlinedFollowTree3(public val kserializer: KSerializer<UID>) : Function1<JsonElement, TreePath?> {
  public override operator fun invoke(it: JsonElement): TreePath? {
    // Decodes with the default Json instance, not defaultJson.
    val deserialized = Json.decodeFromJsonElement(kserializer, it)
    val resolvedUid = byUidOrNull<EntityWithOutput>(deserialized)
    // Yields null when the UID no longer resolves to an entity, so no tree path is produced.
    return resolvedUid?.let<EntityWithOutput, TreePath>(::toTestTreePath)
  }
}
