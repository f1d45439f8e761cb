/*
 * Holds the numeric attribute ids resolved by the registrar and serves as the factory that builds
 * code-fence markup entity instances.
 */
package fleet.plugins.markdown.frontend.language

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

public class MarkdownCodeFenceMarkupEntityGeneratedSchema(
    public val documentAttr: Long,
    public val debugNameAttr: Long,
    public val gutterWidgetsAttr: Long,
    public val inlaysAttr: Long,
    public val interlinesAttr: Long,
    public val intervalsAttr: Long,
    public val layerAttr: Long,
    public val postlinesAttr: Long
) : EntityFactory {
    /**
     * Each created instance receives its entity id, the initialized flag and this schema object.
     */
    override fun create(eid: Int, initialized: Boolean): Entity = MarkdownCodeFenceMarkupEntityGeneratedImpl(eid,
        initialized,
        this)
}
