// Stand-in for the host IDE's UI model: a path of tree nodes.
package noria.model.components

data class TreePath(val nodes: List<Any>)
