// Stand-in for the host editor's API: registration of code formatters.
package fleet.frontend.code.formatter.api

import fleet.api.workspace.document.LanguageId
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Extension

/** Makes the adapter through which the host runs a formatter of the formatter API. */
class FormatterAdapterFactory {
  override fun toString() = "formatter API adapter"
}

data class FrontendFormatter(val languageId: LanguageId, val useById: Boolean, val adapterFactory: FormatterAdapterFactory)

val FrontendFormatters = Extension<FrontendFormatter>("formatter")

fun fleetFormatterApiFormatterAdapter() = FormatterAdapterFactory()

fun ContributionScope.registerFleetFrontendFormatter(languageId: LanguageId, useById: Boolean, adapterFactory: FormatterAdapterFactory) =
  register(FrontendFormatters, FrontendFormatter(languageId, useById, adapterFactory))
