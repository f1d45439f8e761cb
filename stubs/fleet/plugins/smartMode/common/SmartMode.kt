// Stand-in for the host editor's API: configuration of ad hoc projects opened on single files.
package fleet.plugins.smartMode.common

import fleet.api.workspace.document.MediaType
import fleet.common.fs.ConfiguratorId
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Extension

data class AdhocProjectConfiguration(val configuratorId: ConfiguratorId, val runConfigurationFactoryName: String)

/** Configurations of ad hoc projects by the media type of the file they are opened on. */
val AdhocProjectConfigurators = Extension<Pair<MediaType, () -> AdhocProjectConfiguration>>("adhocProjectConfigurator")

fun ContributionScope.adhocProjectConfigurator(mediaType: MediaType, configuration: () -> AdhocProjectConfiguration) =
  register(AdhocProjectConfigurators, mediaType to configuration)
