/*
 * Header-generating provider that passes the given tag and a single "setext" entry to its base.
 */
package fleet.plugins.markdown.frontend.preview

class SetextHeaderGeneratingProvider(tag: String) : HeaderGeneratingProvider(tag, listOf("setext"))
