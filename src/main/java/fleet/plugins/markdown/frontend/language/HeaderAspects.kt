/*
 * Attaches one shared header presentation aspect to all six ATX and both setext header element
 * types, so every header node resolves to the same object. The private overload builds a key from
 * the presentable aspect id and the element type, then hands that key and the factory to the
 * registrar's own register.
 */
package fleet.plugins.markdown.frontend.language

import fleet.frontend.lang.AspectsRegistrar
import fleet.frontend.lang.NodeAspectKey
import fleet.frontend.lang.PresentableNodeAspect
import org.intellij.markdown.IElementType
import org.intellij.markdown.MarkdownElementTypes

public fun AspectsRegistrar.registerHeaderPresentableAspects() {
    // Each factory returns the existing singleton rather than creating a new instance per node.
    register(MarkdownElementTypes.ATX_1) { HeaderPresentableAspect }
    register(MarkdownElementTypes.ATX_2) { HeaderPresentableAspect }
    register(MarkdownElementTypes.ATX_3) { HeaderPresentableAspect }
    register(MarkdownElementTypes.ATX_4) { HeaderPresentableAspect }
    register(MarkdownElementTypes.ATX_5) { HeaderPresentableAspect }
    register(MarkdownElementTypes.ATX_6) { HeaderPresentableAspect }
    register(MarkdownElementTypes.SETEXT_1) { HeaderPresentableAspect }
    register(MarkdownElementTypes.SETEXT_2) { HeaderPresentableAspect }
}

// Registers the aspect factory under the presentable aspect id for the given element type.
private fun AspectsRegistrar.register(type: IElementType, aspect: () -> PresentableNodeAspect) {
    register(NodeAspectKey<PresentableNodeAspect>(PresentableNodeAspect.Id, type), aspect)
}
