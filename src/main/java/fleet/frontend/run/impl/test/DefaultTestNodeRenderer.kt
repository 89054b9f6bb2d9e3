package fleet.frontend.run.impl.test

/** Draws a test node with the interface's own steps. */
object DefaultTestNodeRenderer : TestNodeRenderer
