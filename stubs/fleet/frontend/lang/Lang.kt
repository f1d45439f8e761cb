// Stand-in for the host editor's API: language contributions (parser, highlighter, braces, quotes,
// enter handlers, node aspects) and the host's actions that call them on a document.
@file:Suppress("UNCHECKED_CAST")

package fleet.frontend.lang

import andel.editor.Caret
import andel.editor.CaretPosition
import andel.editor.TransientDocument
import andel.editor.TransientEditor
import andel.editor.moveCarets
import andel.operation.Operation
import andel.text.Text
import andel.text.TextRange
import fleet.api.workspace.document.LanguageId
import fleet.ast.AST
import fleet.ast.NodeAspectId
import fleet.ast.WhitespaceNodeAspect
import fleet.ast.textRange
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.common.document.DocumentEntity
import fleet.frontend.lang.enterHandler.EnterHandler
import fleet.frontend.lang.quoteHandler.LiteralWithQuoteTokensAstQuoteHandler
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Extension
import fleet.kernel.plugins.Host
import fleet.util.CancellationToken
import noria.model.ThemeKey
import noria.model.components.editor.Brace
import noria.model.components.editor.BraceMatcher
import noria.model.components.editor.SuggestClosing
import noria.model.components.editor.TextAttributesKey

interface Parser<T> {
  fun parse(newText: Text, oldTree: AST<T>?, cancellationToken: CancellationToken): AST<T>
}

val Parsers = Extension<Pair<LanguageId, Parser<*>>>("parser")
val NodeHighlighters = Extension<Pair<LanguageId, (SyntaxNode) -> TextAttributesKey?>>("nodeHighlighter")
val BraceMatchers = Extension<Pair<LanguageId, () -> BraceMatcher<AST<*>>>>("braceMatcher")
val QuoteHandlers = Extension<Pair<LanguageId, LiteralWithQuoteTokensAstQuoteHandler>>("quoteHandler")
val EnterHandlers = Extension<Pair<LanguageId, EnterHandler>>("enterHandler")
val NodeAspects = Extension<Pair<NodeAspectKey<*>, () -> Any?>>("nodeAspect")

fun ContributionScope.parser(languageId: LanguageId, parser: Parser<*>) = register(Parsers, languageId to parser)

fun ContributionScope.nodeHighlighter(languageId: LanguageId, highlighter: (SyntaxNode) -> TextAttributesKey?) =
  register(NodeHighlighters, languageId to highlighter)

fun ContributionScope.braceMatcher(languageId: LanguageId, matcher: () -> BraceMatcher<AST<*>>) = register(BraceMatchers, languageId to matcher)

fun ContributionScope.quoteHandlers(languageId: LanguageId, vararg handlers: LiteralWithQuoteTokensAstQuoteHandler) =
  handlers.forEach { register(QuoteHandlers, languageId to it) }

fun ContributionScope.enterHandlers(languageId: LanguageId, vararg handlers: EnterHandler) =
  handlers.forEach { register(EnterHandlers, languageId to it) }

data class NodeAspectKey<T>(val id: NodeAspectId<T>, val type: Any)

class AspectsRegistrar(private val scope: ContributionScope) {
  fun <T> register(key: NodeAspectKey<T>, aspect: () -> T) = scope.register(NodeAspects, key to aspect)
}

fun ContributionScope.nodeAspects(block: AspectsRegistrar.() -> Unit) = AspectsRegistrar(this).block()

interface FoldableNodeAspect {
  fun foldableRegions(node: SyntaxNode): List<TextRange>

  companion object {
    val Id = NodeAspectId<FoldableNodeAspect>("foldable")
  }
}

/** How a node shows in the outline. */
interface PresentableNodeAspect {
  fun id(node: SyntaxNode): Any
  fun presentation(node: SyntaxNode): String?
  fun icon(node: SyntaxNode): ThemeKey<String>

  companion object {
    val Id = NodeAspectId<PresentableNodeAspect>("presentable")
  }
}

object WhitespaceNodeType : WhitespaceNodeAspect

/** A brace token of [nodeType] that pairs with one of [pairedNodeType]. */
interface SimpleBraceNodeAspect {
  val nodeType: Any
  val pairedNodeType: Any
}

/**
 * Pairs each brace leaf with the nearest open brace of its paired type. An opening brace (by its text)
 * suggests closing as its aspect's `shouldSuggestClosing` says, where the aspect has one.
 */
class ASTBraceMatcher(
  private val tokenToBrace: (SyntaxNode?) -> SimpleBraceNodeAspect?,
  private val isOpening: (String) -> Boolean,
) : BraceMatcher<AST<*>> {
  override fun braces(context: AST<*>): List<Brace> {
    val found = context.root()?.let(::nodes).orEmpty().filter { it.firstChild() == null }
      .mapNotNull { leaf -> tokenToBrace(leaf)?.let { leaf to it } }.toList()
    val paired = IntArray(found.size) { -1 }
    val open = mutableListOf<Int>()
    found.forEachIndexed { i, (leaf, brace) ->
      val opener = if (isOpening(leaf.text.toString())) null else open.lastOrNull { found[it].second.nodeType == brace.pairedNodeType }
      if (opener == null) open.add(i) else { open.remove(opener); paired[i] = opener; paired[opener] = i }
    }
    return found.mapIndexed { i, (leaf, brace) ->
      val suggest = brace.javaClass.methods.firstOrNull { it.name == "shouldSuggestClosing" }
        ?.takeIf { isOpening(leaf.text.toString()) }?.invoke(brace, leaf) as SuggestClosing?
      Brace(leaf.textRange, found.getOrNull(paired[i])?.first?.textRange, suggest ?: SuggestClosing.None)
    }
  }
}

fun <T> aspectOf(id: NodeAspectId<T>, type: Any): T? =
  Host.all(NodeAspects).lastOrNull { it.first == NodeAspectKey(id, type) }?.second?.invoke() as T?

fun parserOf(language: LanguageId): Parser<*>? = Host.all(Parsers).lastOrNull { it.first == language }?.second

fun nodeHighlighterOf(language: LanguageId): ((SyntaxNode) -> TextAttributesKey?)? =
  Host.all(NodeHighlighters).lastOrNull { it.first == language }?.second

/** The tree of [text] by the parser registered for [language]. */
fun parse(text: Text, language: LanguageId): AST<*>? = parserOf(language)?.parse(text, null, CancellationToken.NonCancellable)

/** The node and all nodes below it, in document order. */
private fun nodes(root: SyntaxNode): Sequence<SyntaxNode> = sequenceOf(root) + root.descendants()

private fun nodes(document: DocumentEntity): Sequence<SyntaxNode> = document.ast?.root()?.let(::nodes).orEmpty()

data class HighlightedRange(val range: TextRange, val key: TextAttributesKey)

/** The ranges of the nodes under [root] that the highlighter registered for [language] colours. */
fun highlight(root: SyntaxNode, language: LanguageId): List<HighlightedRange> {
  val highlighter = nodeHighlighterOf(language) ?: return emptyList()
  return nodes(root).mapNotNull { node -> highlighter(node)?.let { HighlightedRange(node.textRange, it) } }.toList()
}

fun highlight(document: DocumentEntity): List<HighlightedRange> {
  val root = document.ast?.root() ?: return emptyList()
  return highlight(root, document.language ?: return emptyList())
}

fun foldRegions(document: DocumentEntity): List<TextRange> =
  nodes(document).flatMap { aspectOf(FoldableNodeAspect.Id, it.type)?.foldableRegions(it).orEmpty() }.toList()

data class OutlineItem(val text: String, val icon: ThemeKey<String>)

fun outline(document: DocumentEntity): List<OutlineItem> = nodes(document).mapNotNull { node ->
  val aspect = aspectOf(PresentableNodeAspect.Id, node.type)
  aspect?.presentation(node)?.let { OutlineItem(it, aspect.icon(node)) }
}.toList()

fun braces(document: DocumentEntity): List<Brace> {
  val matcher = Host.all(BraceMatchers).lastOrNull { it.first == document.language }?.second ?: return emptyList()
  return matcher().braces(document.ast ?: return emptyList())
}

data class EnterResult(val text: Text, val caret: Long)

/** Presses Enter at [offset]: inserts a line break between the enter handlers' pre and post steps. */
suspend fun pressEnter(document: DocumentEntity, offset: Long): EnterResult {
  val editor = TransientEditor(TransientDocument(document.text, document.ast), listOf(Caret(offset)))
  val handlers = Host.all(EnterHandlers).filter { it.first == document.language }.map { it.second }
  handlers.forEach { it.preprocessEnter(editor) }
  val caret = editor.currentCaret.offset
  editor.document.edit(Operation.insertAt(caret, "\n", editor.document.text.charsCount()))
  editor.moveCarets(listOf(editor.currentCaret.move(CaretPosition(caret + 1))))
  handlers.forEach { it.postProcessEnter(editor) }
  change {
    document.ast = editor.document.ast
    document.text = editor.document.text
  }
  return EnterResult(editor.document.text, editor.currentCaret.offset)
}
