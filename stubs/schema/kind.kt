// Stand-in for the host IDE's schema front end: the file types a path may name.
package fleet.schema.frontend.api.kind

enum class AllowedFileTypes { FILE, DIRECTORY }
