package fleet.frontend.run.impl.test.view

import fleet.util.serialization.defaultJson
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement

public class TestTreeViewKtRenderTestTrees3InvokeInlinedFollowTree1(public val kserializer: KSerializer<Any>) : Function1<Any, JsonElement> {
  /**
   * Encodes with the shared defaultJson configuration through a serializer typed as Any.
   */
  public override operator fun invoke(it: Any): JsonElement = defaultJson.encodeToJsonElement(kserializer, it)
}
