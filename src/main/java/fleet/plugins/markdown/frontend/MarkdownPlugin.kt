/*
 * Registers Markdown language support with the Fleet frontend when the plugin loads. This covers
 * parsing, highlighting, brace and quote handling, Enter in lists, node aspects, formatting, file
 * matching, the preview split view, settings, an ad hoc project configuration and code fence
 * highlighting. All of it happens in one pass of load inside the contribution scope. The
 * whitespace helper below is called from the nodeAspects block.
 */
package fleet.plugins.markdown.frontend

import fleet.ast.WhitespaceNodeAspect
import fleet.common.fs.ConfiguratorId
import fleet.common.language.FileNameMatcher
import fleet.frontend.code.formatter.api.fleetFormatterApiFormatterAdapter
import fleet.frontend.code.formatter.api.registerFleetFrontendFormatter
import fleet.frontend.editor.defaultLinesLayout
import fleet.frontend.lang.AspectsRegistrar
import fleet.frontend.lang.NodeAspectKey
import fleet.frontend.lang.WhitespaceNodeType
import fleet.frontend.lang.braceMatcher
import fleet.frontend.lang.enterHandlers
import fleet.frontend.lang.nodeAspects
import fleet.frontend.lang.nodeHighlighter
import fleet.frontend.lang.parser
import fleet.frontend.language.registerMediaType
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope
import fleet.plugins.markdown.frontend.language.FleetMarkdownParser
import fleet.plugins.markdown.frontend.language.MarkdownListEnterHandler
import fleet.plugins.markdown.frontend.language.markdownBraceMatcher
import fleet.plugins.markdown.frontend.language.markdownLanguageId
import fleet.plugins.markdown.frontend.language.markdownMediaType
import fleet.plugins.markdown.frontend.language.markdownNodeHighlighter
import fleet.plugins.markdown.frontend.language.markdownQuoteHandlers
import fleet.plugins.markdown.frontend.language.registerCodeFenceHighlightingWorker
import fleet.plugins.markdown.frontend.language.registerFoldableAspects
import fleet.plugins.markdown.frontend.language.registerHeaderPresentableAspects
import fleet.plugins.markdown.frontend.preview.registerMarkdownSplitView
import fleet.plugins.smartMode.common.AdhocProjectConfiguration
import fleet.plugins.smartMode.common.adhocProjectConfigurator
import org.intellij.markdown.MarkdownTokenTypes

/**
 * The type argument Unit is also used by the plugin's key.
 */
class MarkdownPlugin : Plugin<Unit> {
  /**
   * Returns the single private Key object, so every instance of this plugin reports the same key.
   */
  override val key: Plugin.Key<Unit>
    get() = Key

  override fun ContributionScope.load(pluginScope: PluginScope) {
    // Every language feature below is registered under markdownLanguageId, so it applies only to
    // documents that resolve to this language.
    parser(markdownLanguageId, FleetMarkdownParser)
    nodeHighlighter(markdownLanguageId, ::markdownNodeHighlighter)
    braceMatcher(markdownLanguageId, ::markdownBraceMatcher)
    markdownQuoteHandlers()
    enterHandlers(markdownLanguageId, MarkdownListEnterHandler())
    // These three helpers run inside one nodeAspects block, so they all register on the same
    // AspectsRegistrar receiver.
    nodeAspects {
      registerFoldableAspects()
      registerHeaderPresentableAspects()
      registerWhitespaceAspects()
    }
    // useById = true is passed with the language id, and the adapter comes from the shared Fleet
    // formatter API.
    registerFleetFrontendFormatter(
      markdownLanguageId,
      useById = true,
      adapterFactory = fleetFormatterApiFormatterAdapter())
    // Files ending in md or markdown map to markdownMediaType and the Markdown language, shown
    // with the display name Markdown. The priority value is passed through unchanged.
    registerMediaType(
      matchers = arrayOf(
        FileNameMatcher.Extension("md"),
        FileNameMatcher.Extension("markdown"),
      ),
      mediaType = markdownMediaType,
      language = markdownLanguageId,
      displayName = "Markdown",
      priority = 101,
    )
    // isTextFile = true makes Markdown documents use the default line layout as text files.
    defaultLinesLayout(langId = markdownLanguageId, isTextFile = true)
    registerMarkdownSplitView()
    registerMarkdownSettings()
    // The lambda builds a new configuration with configurator id Markdown and run configuration
    // factory name intellij for the Markdown media type.
    adhocProjectConfigurator(markdownMediaType) {AdhocProjectConfiguration(configuratorId = ConfiguratorId("Markdown"), runConfigurationFactoryName = "intellij")}
    registerCodeFenceHighlightingWorker()
  }

  /**
   * Private, so no code outside this class can use or create this key.
   */
  private object Key : Plugin.Key<Unit>
}

/**
 * Both registrations map the whitespace aspect for a Markdown token type to WhitespaceNodeType. As
 * a result, line ends (EOL) and runs of spaces (WHITE_SPACE) are treated as whitespace nodes.
 */
internal fun AspectsRegistrar.registerWhitespaceAspects() {
  register(NodeAspectKey(WhitespaceNodeAspect.Id, MarkdownTokenTypes.EOL)) {
    WhitespaceNodeType
  }
  register(NodeAspectKey(WhitespaceNodeAspect.Id, MarkdownTokenTypes.WHITE_SPACE)) {
    WhitespaceNodeType
  }
}
