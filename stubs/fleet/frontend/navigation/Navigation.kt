// Stand-in for the host editor's API: view types, views and navigation. The host's own editor view
// type opens a document and draws its editor; other view types are registered by plug-ins.
@file:Suppress("UNCHECKED_CAST")

package fleet.frontend.navigation

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Stored
import com.jetbrains.rhizomedb.impl.BaseEntity
import fleet.api.FileAddress
import fleet.common.document.EditorEntity
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.icons.IconKeys
import fleet.frontend.language.openDocument
import fleet.frontend.layout.ShowOpts
import fleet.frontend.ui.editor.EditorSettings
import fleet.frontend.ui.editor.EditorSettingsKey
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Extension
import fleet.kernel.plugins.Host
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.model.ThemeKey
import kotlin.reflect.KClass

data class NavigationParameters(val values: Map<String, String>)

data class EditorLocation(val address: FileAddress) {
  companion object {
    fun fromNavigationParameters(parameters: NavigationParameters): EditorLocation? =
      parameters.values["path"]?.let { EditorLocation(FileAddress(it)) }
  }
}

class ViewTypeId<L>(val id: String)

val editorViewTypeId = ViewTypeId<EditorLocation>("editor")

class RenderOptions

class Renderer(val render: NoriaContext.(RenderOptions) -> Unit)

class ViewHandle<L>

fun interface NavigationSupport {
  suspend fun navigate(parameters: NavigationParameters): Boolean
}

fun interface ActionContext {
  fun data(): Map<String, Any?>
}

class ClosingPolicy(
  val allowClosingByShortcut: Boolean,
  val allowClosingByButton: Boolean,
  val allowClosingByMenuAction: Boolean,
  val canBeAutomaticallyClosed: () -> Boolean,
  val closeFn: () -> Unit,
)

class ClosingPolicyDescriptor(val provider: () -> ClosingPolicy)

class ClosingPolicyBuilder {
  var allowClosingByShortcut = true
  var allowClosingByButton = true
  var allowClosingByMenuAction = true
  private var autoClose: () -> Boolean = { true }
  private var close: () -> Unit = {}

  fun canBeAutomaticallyClosed(f: () -> Boolean) { autoClose = f }
  fun onClose(f: () -> Unit) { close = f }

  fun build() = ClosingPolicy(allowClosingByShortcut, allowClosingByButton, allowClosingByMenuAction, autoClose, close)
}

typealias HeaderRenderer = NoriaContext.(ViewEntity<*>, Any?, Boolean) -> Unit
typealias StatusBarRenderer = NoriaContext.(ViewEntity<*>) -> Unit

class HeaderBuilder {
  var displayName: String = ""
  var icon: ThemeKey<String>? = null
  var renderer: (NoriaContext.(Any?, Boolean, Boolean) -> Unit)? = null

  fun renderer(f: NoriaContext.(Any?, Boolean, Boolean) -> Unit) { renderer = f }
}

class StatusBarBuilder {
  var renderer: (NoriaContext.() -> Unit)? = null

  fun renderer(f: NoriaContext.() -> Unit) { renderer = f }
}

/** Collects what a view type says of its view. */
class ViewBuilder<L> {
  var navigationSupport: NavigationSupport? = null
  var actionContext: ActionContext? = null
  var currentLocation: () -> L? = { null }
  var persistentLocation: () -> L? = { null }
  var closingPolicy: ClosingPolicyBuilder.() -> Unit = {}
  val header = HeaderBuilder()
  val statusBar = StatusBarBuilder()

  fun navigationSupport(support: NavigationSupport) { navigationSupport = support }
  fun actionContext(context: ActionContext) { actionContext = context }
  fun currentLocation(provider: () -> L) { currentLocation = provider }
  fun persistentLocation(getter: () -> L?) { persistentLocation = getter }
  fun closingPolicy(block: ClosingPolicyBuilder.() -> Unit) { closingPolicy = block }
  fun header(block: HeaderBuilder.() -> Unit) = header.block()
  fun statusBar(block: StatusBarBuilder.() -> Unit) = statusBar.block()
}

class View<L>(val userEntity: Entity, val content: (ViewBuilder<L>, ViewHandle<L>) -> Renderer)

class ViewTypeBuilder<L> {
  fun View(userEntity: Entity, content: (ViewBuilder<L>, ViewHandle<L>) -> Renderer): View<L> = View<L>(userEntity, content)
}

/** An open view: what its builder said, stored in the store. */
interface ViewEntity<L> : LegacyEntity {
  var userEntity: Entity
  var builder: ViewBuilder<L>
  var content: Renderer

  val navigationSupport: NavigationSupport? get() = builder.navigationSupport
  val actionContext: ActionContext? get() = builder.actionContext
  val closingPolicyDescriptor: ClosingPolicyDescriptor get() = ClosingPolicyDescriptor { ClosingPolicyBuilder().apply(builder.closingPolicy).build() }

  fun currentLocation(): L? = builder.currentLocation()
  fun persistentStateGetter(): L? = builder.persistentLocation()

  context(context: NoriaContext)
  fun renderer(options: RenderOptions) = content.render(context, options)

  companion object : EntityType<ViewEntity<*>>(ViewEntity::class as KClass<ViewEntity<*>>, ::ViewEntityImpl)
}

private class ViewEntityImpl(eid: Int) : BaseEntity(eid, ViewEntity::class, true), ViewEntity<Any?> {
  override var userEntity: Entity by Stored
  override var builder: ViewBuilder<Any?> by Stored
  override var content: Renderer by Stored
}

fun ViewEntity<*>.displayName(): String = builder.header.displayName
fun ViewEntity<*>.icon(): ThemeKey<String>? = builder.header.icon

class ViewType<L>(val id: ViewTypeId<L>, val opener: suspend (PluginScope, ViewTypeBuilder<L>, L) -> View<L>?)

val ViewTypes = Extension<ViewType<*>>("viewType")

fun <L> ContributionScope.viewType(id: ViewTypeId<L>, opener: suspend (PluginScope, ViewTypeBuilder<L>, L) -> View<L>?) =
  register(ViewTypes, ViewType(id, opener))

/** The host's editor: its header, status bar and file status follow the document. */
private val editorViewType = ViewType(editorViewTypeId) { _, builder, location ->
  val document = openDocument(location.address)
  val layout = change {
    val editor = new<EditorEntity> { this.document = document }
    new<EditorLayoutEntity> { this.editor = editor; editorSettings = EditorSettings() }
  }
  builder.View(layout) { viewBuilder, _ ->
    viewBuilder.navigationSupport { it.values["path"] == location.address.path }
    viewBuilder.actionContext { mapOf("editor" to layout) }
    viewBuilder.currentLocation { location }
    viewBuilder.persistentLocation { location }
    viewBuilder.header { displayName = location.address.file.name; icon = IconKeys.Nodes.annotation }
    viewBuilder.statusBar { renderer { draw("status bar ${location.address.file.name}") } }
    Renderer {
      draw("editor ${location.address.file.name}")
      if (layout.editorSettings[EditorSettingsKey(EditorRenderingSettingsKeys.showFileStatus)]) draw("file status")
    }
  }
}

/** Opens a view of the given type at [location], as the user would. */
suspend fun <L> navigate(id: ViewTypeId<L>, location: L, opts: ShowOpts): ViewEntity<L>? {
  val host = Host.current!!
  val type = (Host.all(ViewTypes) + editorViewType).first { it.id.id == id.id } as ViewType<L>
  val view = type.opener(host.pluginScope, ViewTypeBuilder(), location) ?: return null
  val builder = ViewBuilder<L>()
  val renderer = view.content(builder, ViewHandle())
  return change {
    new(ViewEntity::class as KClass<ViewEntity<L>>) {
      userEntity = view.userEntity
      this.builder = builder
      content = renderer
    }
  }
}
